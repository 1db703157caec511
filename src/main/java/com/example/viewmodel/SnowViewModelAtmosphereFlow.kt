/*
 * Atmosphere-mode flow in which each collect call re-collects the preferences source through a
 * wrapping collector that turns every preferences value into one resolved mode.
 */
package com.example.viewmodel

import com.example.data.AtmosphereMode
import com.example.data.ClientPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SnowViewModelAtmosphereFlow(
    private val source: Flow<ClientPreferences>,
) : Flow<AtmosphereMode> {
    override suspend fun collect(collector: FlowCollector<AtmosphereMode>) {
        source.collect(SnowViewModelAtmosphereCollector(collector))
    }
}
