/*
 * Exposes whether the default network can reach the internet, as a cold flow of booleans. Each
 * collection first sends the current state from isCurrentlyConnected, then registers a
 * default-network callback that pushes later changes, and unregisters it when collection ends.
 * distinctUntilChanged drops repeated values, so collectors see only changes.
 */
package com.example.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Observes default-route connectivity using
 * [ConnectivityManager.registerDefaultNetworkCallback].
 */
class NetworkMonitor(context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val isConnectedFlow: Flow<Boolean> = callbackFlow {
        // Uses trySend because the callbacks run outside the coroutine and cannot suspend.
        fun emit() { trySend(isCurrentlyConnected()) }

        // Sending once before registering gives a new collector a value even if no callback ever
        // fires.
        emit()
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { trySend(true) }
            // Losing one network rechecks the active network instead of sending false, since
            // another network may still provide internet.
            override fun onLost(network: Network) = emit()
            override fun onUnavailable() { trySend(false) }
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities,
            ) {
                // A network that stays up but loses internet capability reports false here.
                trySend(
                    networkCapabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET,
                    ),
                )
            }
        }

        // If registration throws, the error is swallowed and the flow carries only the initial
        // value until cancelled.
        runCatching {
            connectivityManager.registerDefaultNetworkCallback(callback)
        }

        // Suspends until the collector cancels, then removes the callback so it does not outlive
        // the collection.
        awaitClose {
            runCatching { connectivityManager.unregisterNetworkCallback(callback) }
        }
    }.distinctUntilChanged()

    fun isCurrentlyConnected(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
