/*
 * Wraps one WebView, set only from inside the module, and forwards navigation, zoom, session and
 * command calls to it or to WebClientBridge. A command sent while no view is set is held and later
 * sent by flushPendingCommand once webView is non-null.
 */
package com.example.ui.webclient

import android.webkit.WebView

class WebClientController {
    var webView: WebView? = null
        internal set
    /**
     * Holds at most one command with its submitEnter flag; a newer queued command replaces an
     * older one.
     */
    private var queuedCommand: Pair<String, Boolean>? = null

    /**
     * Loads fallbackUrl only when the view has no current URL and a non-blank fallback is given;
     * otherwise it reloads the current page.
     */
    fun reload(fallbackUrl: String? = null) {
        val target = webView ?: return
        if (target.url.isNullOrBlank() && !fallbackUrl.isNullOrBlank()) {
            target.loadUrl(fallbackUrl)
        } else {
            target.reload()
        }
    }

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    /**
     * Returns true only when the view had history and went back, so false means nothing happened.
     */
    fun goBack(): Boolean {
        val target = webView ?: return false
        return if (target.canGoBack()) {
            target.goBack()
            true
        } else {
            false
        }
    }

    fun fitViewport() {
        WebClientBridge.resetZoomAndFit(webView)
    }

    /**
     * The reload comes after the wipe so the page restarts without its old storage and cookies.
     */
    fun clearSession() {
        WebClientBridge.clearSessionData(webView)
        webView?.reload()
    }

    /**
     * With no view, the command is queued instead of dropped. With a view, any queued command is
     * discarded and only this one is sent.
     */
    fun injectCommand(command: String, submitEnter: Boolean = true) {
        val target = webView
        if (target == null) {
            queuedCommand = command to submitEnter
            return
        }
        queuedCommand = null
        WebClientBridge.injectCommand(target, command, submitEnter)
    }

    /**
     * Clears the queue before sending so a command runs only once; if the view is still null, the
     * command stays queued.
     */
    internal fun flushPendingCommand() {
        val queued = queuedCommand ?: return
        val target = webView ?: return
        queuedCommand = null
        WebClientBridge.injectCommand(target, queued.first, queued.second)
    }
}
