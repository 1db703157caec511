/*
 * The three states of a reconnect flow, with the attempt count.
 */
package com.example.data

sealed interface ReconnectState {
    data object OfflineWaiting : ReconnectState
    data class Reconnecting(val attempt: Int) : ReconnectState
    data object Connected : ReconnectState
}
