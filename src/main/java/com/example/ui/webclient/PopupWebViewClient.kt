package com.example.ui.webclient

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Takes the first http(s) URL a new window navigates to, loads it in the main WebView, then
 * discards the popup.
 */
internal class PopupWebViewClient(
    private val mainWebView: WebView,
    private val popup: WebView,
) : WebViewClient() {
    private var handled = false

    private fun forwardAndDestroy(url: String?) {
        // handled keeps the main WebView from loading the URL twice when both callbacks fire.
        if (handled) return
        if (!url.isNullOrBlank() && (url.startsWith("http://") || url.startsWith("https://"))) {
            handled = true
            mainWebView.post { mainWebView.loadUrl(url) }
            // Non-http(s) URLs are dropped and the popup waits for its http(s) target. Destroy is
            // posted so the popup is not torn down inside its own callback.
            popup.post { popup.destroy() }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        forwardAndDestroy(request?.url?.toString())
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        forwardAndDestroy(url)
    }
}
