/*
 * Handles main-frame loading: it drives progress, back/forward state and error reporting, and
 * decides which URLs stay in the WebView. onPageStarted clears the error flag and reports 10.
 * onReceivedError sets that flag for main-frame failures. onPageFinished reports 100 and reapplies
 * the bridge tweaks and mute state. Only when no main-frame error occurred does it signal
 * readiness and flush the controller's pending command.
 */
package com.example.ui.webclient

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import com.example.viewmodel.WebClientRuntimeState
import java.util.Locale

class WebPageClient(
    private val onWebError: (String?) -> Unit,
    private val onLoadProgress: (url: String?, title: String?, progress: Int) -> Unit,
    private val onNavigationChanged: (Boolean, Boolean) -> Unit,
    private val mainFrameErrorOccurred: MutableState<Boolean>,
    private val webState: WebClientRuntimeState,
    private val onWebPageReady: () -> Unit,
    private val controller: WebClientController,
    private val hasFinishedFirstLoad: MutableState<Boolean>,
    private val context: Context,
) : WebViewClient() {
    override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
        // This is reset at each page start so an error from an earlier load cannot block readiness
        // for this one; onWebError(null) clears the shown message.
        mainFrameErrorOccurred.value = false
        onWebError(null)
        onLoadProgress(url, webView?.title, 10)
        onNavigationChanged(webView?.canGoBack() == true, webView?.canGoForward() == true)
    }

    override fun onPageFinished(webView: WebView?, url: String?) {
        // Writes the current cookies to persistent storage after every finished page.
        CookieManager.getInstance().flush()
        hasFinishedFirstLoad.value = true
        onLoadProgress(url, webView?.title, 100)
        onNavigationChanged(webView?.canGoBack() == true, webView?.canGoForward() == true)
        WebClientBridge.applyMobileCanvasPolish(webView)
        WebClientBridge.setAudioMuted(webView, webState.isMuted)
        // onPageFinished still fires after a main-frame error, so this flag keeps a failed load
        // from counting as ready.
        if (!mainFrameErrorOccurred.value) {
            onWebPageReady()
            controller.flushPendingCommand()
        }
    }

    override fun onReceivedError(webView: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Subresource failures are ignored; only a main-frame failure marks the page as failed and
        // shows a message.
        if (request?.isForMainFrame == true) {
            mainFrameErrorOccurred.value = true
            onWebError(error?.description?.toString() ?: "Unable to reach NorthGame")
        }
    }

    override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {
        // Returning false lets the WebView load the URL itself; returning true means this client
        // has taken it over.
        val rawUrl = request?.url ?: return false
        val scheme = rawUrl.scheme?.lowercase(Locale.ROOT) ?: return false
        return when (scheme) {
            "http", "https", "about", "javascript", "data", "blob" -> false
            "intent" -> {
                // An intent: link with an http(s) browser fallback URL stays in the WebView
                val fallback = Regex("S\\.browser_fallback_url=([^;]+)")
                    .find(rawUrl.toString())
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.let(Uri::decode)
                // An http(s) fallback replaces the intent URL and loads inside this WebView.
                if (fallback != null && Uri.parse(fallback).scheme?.lowercase(Locale.ROOT) in setOf("http", "https")) {
                    webView?.loadUrl(fallback)
                    true
                } else {
                    // Otherwise the intent URI is launched as a browsable intent with component
                    // and selector cleared, so it resolves only through normal intent matching.
                    // Parse or launch failures are swallowed, and the URL still counts as handled.
                    runCatching {
                        context.startActivity(Intent.parseUri(rawUrl.toString(), Intent.URI_INTENT_SCHEME).apply {
                            addCategory(Intent.CATEGORY_BROWSABLE)
                            component = null
                            selector = null
                        })
                        true
                    }.getOrDefault(true)
                }
            }
            else -> runCatching {
                // Any other scheme, for example mailto: or tel:, goes to an ACTION_VIEW intent.
                // The WebView never loads it, even when no app can open it.
                context.startActivity(Intent(Intent.ACTION_VIEW, rawUrl))
                true
            }.getOrDefault(true)
        }
    }
}
