/*
 * Adapts a preferences stream into an atmosphere stream: each received preferences value is
 * resolved to its effective atmosphere mode and emitted downstream, one for one.
 */
package com.example.viewmodel

import com.example.data.AtmosphereMode
import com.example.data.ClientPreferences
import com.example.ui.components.SeasonalAtmosphereResolver
import kotlinx.coroutines.flow.FlowCollector

internal class SnowViewModelAtmosphereCollector(
    private val downstream: FlowCollector<AtmosphereMode>,
) : FlowCollector<ClientPreferences> {
    override suspend fun emit(value: ClientPreferences) {
        downstream.emit(
            SeasonalAtmosphereResolver.resolveEffective(value.atmosphereMode),
        )
    }
}
