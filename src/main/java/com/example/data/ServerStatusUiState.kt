/*
 * The result of a server probe: still checking, reachable with its latency and HTTP code, or
 * unreachable with a reason.
 */
package com.example.data

sealed interface ServerStatusUiState {
    data object Checking : ServerStatusUiState
    data class Online(
        val latencyMs: Long,
        val httpCode: Int,
        val targetUrl: String
    ) : ServerStatusUiState
    data class Offline(
        val reason: String,
        val targetUrl: String
    ) : ServerStatusUiState
}
