/*
 * Forwards every connectivity boolean it receives straight to the view model's connectivity change
 * handler.
 */
package com.example.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class SnowViewModelConnectivityCollector(
    private val model: SnowViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        model.handleConnectivityChange(value)
    }
}
