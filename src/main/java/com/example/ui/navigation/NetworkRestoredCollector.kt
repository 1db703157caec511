/*
 * Each network-restored event collected from a flow reloads the web client at the current client
 * URL, then shows a reconnect banner through the viewmodel.
 */
package com.example.ui.navigation

import androidx.compose.runtime.State
import com.example.data.ClientPreferences
import com.example.ui.webclient.WebClientController
import com.example.viewmodel.SnowViewModel
import kotlinx.coroutines.flow.FlowCollector

/** Collects network-restored events, reloads the client URL and shows a banner. */
private class NetworkRestoredCollector(
    private val webController: WebClientController,
    private val viewModel: SnowViewModel,
    private val preferences: State<ClientPreferences>,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        // The URL is read at emit time, so a preference change is picked up.
        webController.reload(preferences.value.clientUrl)
        viewModel.showBanner("Network restored — reconnecting to SnowRSPS")
    }
}
