/*
 * Handles chrome-level WebView events: it reports load progress and console output, opens popup
 * windows in short-lived WebViews, decides microphone capture requests, and tracks fullscreen
 * custom views. Progress and console text go out through the two lambdas. Each popup gets a
 * PopupWebViewClient, which sends its http(s) target to the main WebView. Permission requests are
 * checked through WebClientPermissionHelper, then granted at once or parked in
 * pendingPermissionRequest while recordAudioLauncher asks for RECORD_AUDIO. The fullscreen view
 * and its callback sit in shared MutableState for the composable side to show and dismiss.
 */
package com.example.ui.webclient

import android.Manifest
import android.content.Context
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.example.data.ClientPreferences

class MainWebChromeClient(
    private val onLoadProgress: (url: String?, title: String?, progress: Int) -> Unit,
    private val onConsoleLog: (String) -> Unit,
    private val context: Context,
    private val preferences: ClientPreferences,
    private val recordAudioLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val pendingPermissionRequest: MutableState<PermissionRequest?>,
    private val customFullscreenView: MutableState<View?>,
    private val customViewCallback: MutableState<WebChromeClient.CustomViewCallback?>,
) : WebChromeClient() {
    override fun onProgressChanged(webView: WebView?, newProgress: Int) {
        onLoadProgress(webView?.url, webView?.title, newProgress)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        consoleMessage?.let {
            onConsoleLog("[${it.messageLevel().name}] ${it.message()}")
        }
        // Returning true marks the message as handled by the app, so WebView does not log it again
        // itself.
        return true
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        if (view == null) return false
        val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
        val popup = WebView(context)
        popup.webViewClient = PopupWebViewClient(mainWebView = view, popup = popup)
        transport.webView = popup
        // Sending the message hands the new WebView back to the opener; returning true tells
        // WebView that a window was created.
        resultMsg.sendToTarget()
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        if (request == null) return

        val trustedOrigin = WebClientPermissionHelper.isTrustedOrigin(request.origin, preferences.clientUrl)
        val grantableResources = WebClientPermissionHelper.filterGrantableAudioResources(request.resources ?: emptyArray())
        if (!trustedOrigin || grantableResources.isEmpty()) {
            request.deny()
            return
        }

        if (WebClientPermissionHelper.hasRecordAudioPermission(context)) {
            request.grant(grantableResources)
        } else {
            // Only one request is parked at a time: an older waiting request is denied before it
            // is replaced, so it is never left unanswered.
            pendingPermissionRequest.value?.deny()
            pendingPermissionRequest.value = request
            recordAudioLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        customFullscreenView.value = view
        customViewCallback.value = callback
    }

    override fun onHideCustomView() {
        customFullscreenView.value = null
        customViewCallback.value?.onCustomViewHidden()
        customViewCallback.value = null
    }
}
