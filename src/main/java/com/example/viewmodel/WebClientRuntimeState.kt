/*
 * Holds one immutable snapshot of the web client's runtime state: navigation, load progress,
 * modifier locks, panel visibility, console output, connection status and session time. The
 * defaults describe a fresh session that is still loading and connected.
 */
package com.example.viewmodel

import com.example.data.ReconnectState

/**
 * Changes go through the generated copy(), which keeps every field not named. The read-only List
 * type of consoleLogs has no add, so appending a log means passing a new list to copy().
 */
data class WebClientRuntimeState(
    val currentUrl: String = "https://client.example/webclient",
    val pageTitle: String = "Example WebClient",
    val loadProgress: Int = 0,
    val isLoading: Boolean = true,
    val canGoBack: Boolean = false,
    val canGoForward: Boolean = false,
    val isImmersive: Boolean = false,
    val isControlsPanelOpen: Boolean = false,
    val isCommandDrawerOpen: Boolean = false,
    val isShiftLocked: Boolean = false,
    val isCtrlLocked: Boolean = false,
    val isNextTapRightClick: Boolean = false,
    val isCameraPadOpen: Boolean = false,
    val isMuted: Boolean = false,
    val consoleLogs: List<String> = emptyList(),
    val lastError: String? = null,
    val reconnectState: ReconnectState = ReconnectState.Connected,
    val isNetworkConnected: Boolean = true,
    val sessionElapsedSeconds: Long = 0L
)
