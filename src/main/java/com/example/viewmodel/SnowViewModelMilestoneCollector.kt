/*
 * Turns each preferences emission into a recomputed milestone badge list and forwards it
 * downstream, one list per preferences value.
 */
package com.example.viewmodel

import com.example.data.ClientPreferences
import kotlinx.coroutines.flow.FlowCollector

internal class SnowViewModelMilestoneCollector(
    private val downstream: FlowCollector<List<MilestoneBadge>>,
) : FlowCollector<ClientPreferences> {
    override suspend fun emit(value: ClientPreferences) {
        downstream.emit(SnowViewModel.computeMilestones(value))
    }
}
