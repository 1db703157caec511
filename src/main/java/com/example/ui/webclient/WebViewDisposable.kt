/*
 * Tears down the WebView when its Compose effect is disposed. It denies any parked permission
 * request so none stays pending, flushes cookies, and detaches the view from the controller. Then
 * it stops loading and destroys the view.
 */
package com.example.ui.webclient

import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class WebViewDisposable(
    private val controller: WebClientController,
    private val webView: WebView,
    private val pendingPermissionRequest: MutableState<PermissionRequest?>,
) : DisposableEffectResult {
    override fun dispose() {
        pendingPermissionRequest.value?.deny()
        pendingPermissionRequest.value = null
        CookieManager.getInstance().flush()
        controller.webView = null
        webView.stopLoading()
        webView.destroy()
    }
}
