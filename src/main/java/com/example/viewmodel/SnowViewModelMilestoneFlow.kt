package com.example.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SnowViewModelMilestoneFlow(
    private val sourceFlow: Flow<List<MilestoneBadge>>
) : Flow<List<MilestoneBadge>> {

    /**
     * Each collect call re-collects sourceFlow from its start; lists reach the collector unchanged
     * and in source order.
     */
    override suspend fun collect(collector: FlowCollector<List<MilestoneBadge>>) {
        // Forwards each badge list from the source flow to the collector
        sourceFlow.collect { badges ->
            collector.emit(badges)
        }
    }
}
