/*
 * Wraps a preferences flow so that each collection maps every upstream snapshot through
 * PreferencesMappingCollector. Values are not buffered or deduplicated, and the mapping runs in
 * the collector's coroutine.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps raw [Preferences] into typed [ClientPreferences].
 */
internal class PreferencesMappingFlow(
    private val source: Flow<Preferences>,
) : Flow<ClientPreferences> {
    override suspend fun collect(collector: FlowCollector<ClientPreferences>) = source
        .collect(
            PreferencesMappingCollector(
                collector
            ),
        )
}
