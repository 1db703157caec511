package com.example.viewmodel

import kotlinx.coroutines.delay

/**
 * Fires a reconnect attempt after [delayMs], but only if the network is still
 * connected and the last error has not been cleared.
 */
internal suspend fun SnowViewModel.scheduleBackoffReconnect(delayMs: Long) {
    delay(delayMs)
    // Rechecked after the delay because the state may have changed while waiting.
    if (_webState.value.isNetworkConnected && _webState.value.lastError != null) {
        triggerReconnectAttempt(false)
    }
}
