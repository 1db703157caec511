/*
 * Hosts a single WebView for the game client. It configures the WebView once, attaches a page
 * client and a chrome client, and registers it with the controller, which then drives loading and
 * navigation. Several MutableState slots are shared by reference with the two clients: error
 * flags, a pending permission request and a fullscreen view. This lets the clients be rebuilt
 * without losing state. Lifecycle events, mute changes and disposal are sent to the WebView
 * through effects. The HUD overlays are composed only on Play and drawn above the page. A custom
 * Layout always measures its content but places it only on Play.
 */
package com.example.ui.webclient

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.data.AtmosphereMode
import com.example.data.ClientPreferences
import com.example.data.ReconnectState
import com.example.data.ServerStatusUiState
import com.example.data.SnowCommand
import com.example.ui.theme.EmberCoral
import com.example.ui.theme.NeonIceGlow
import com.example.viewmodel.WebClientRuntimeState

/**
 * The web client: one WebView that lives as long as this host, with the HUD overlays above it.
 * Off Play the host stays composed but is not placed, so it is neither drawn nor touched.
 */
@Composable
fun WebClientHost(
    isOnPlay: Boolean,
    controller: WebClientController,
    preferences: ClientPreferences,
    webState: WebClientRuntimeState,
    serverStatus: ServerStatusUiState,
    quickHudCommands: List<SnowCommand>,
    atmosphereMode: AtmosphereMode,
    onProgress: (String?, String?, Int) -> Unit,
    onNavigationAvailable: (Boolean, Boolean) -> Unit,
    onError: (String?) -> Unit,
    onPageFinished: () -> Unit,
    onConsoleEntry: (String) -> Unit,
    onMessage: (String) -> Unit,
    onToggleImmersive: () -> Unit,
    onCycleOrientation: () -> Unit,
    onToggleControlsPanel: () -> Unit,
    onToggleCommandDrawer: () -> Unit,
    onToggleShiftLock: () -> Unit,
    onToggleCtrlLock: () -> Unit,
    onToggleNextTapRightClick: () -> Unit,
    onConsumeNextTapRightClick: () -> Unit,
    onToggleCameraPad: () -> Unit,
    onToggleMute: () -> Unit,
    onCopyFeedback: (String) -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val haptic = LocalHapticFeedback.current
    // This flag and hasFinishedFirstLoad are remembered outside the page client, so they survive
    // each rebuild of that client.
    val mainFrameErrorOccurred = remember { mutableStateOf(false) }
    val hasFinishedFirstLoad = remember { mutableStateOf(false) }
    // This holds one permission request at a time. It is passed to the chrome client, and the
    // launcher callback below reads it and then clears it.
    val pendingPermissionRequest = remember { mutableStateOf<PermissionRequest?>(null) }
    // This and the callback below it are handed to the chrome client. When the view is set, it is
    // drawn full screen over every overlay.
    val customFullscreenView = remember { mutableStateOf<View?>(null) }
    val customViewCallback = remember { mutableStateOf<WebChromeClient.CustomViewCallback?>(null) }
    // On grant, only the audio resources the helper lets through are granted. A request with null
    // resources passes an empty array. On refusal the request is denied. In both cases the slot is
    // cleared afterwards, even if it was already empty.
    val recordAudioLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val request = pendingPermissionRequest.value
        if (granted) {
            request?.grant(WebClientPermissionHelper.filterGrantableAudioResources(request.resources ?: emptyArray()))
        } else {
            request?.deny()
        }
        pendingPermissionRequest.value = null
    }
    // The WebView is created once for the host's lifetime, with JavaScript, DOM storage, media
    // autoplay without a gesture, multiple windows and pinch zoom with no on-screen zoom buttons.
    // The cookie setting goes to the shared CookieManager instance.
    val webView = remember {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            settings.setSupportMultipleWindows(true)
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            CookieManager.getInstance().setAcceptCookie(true)
        }
    }
    // The lambda is rebuilt on each composition, so it checks the current haptics preference at
    // the moment of the tap.
    val onTapHaptic: () -> Unit = {
        if (preferences.hapticsEnabled) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }

    // The clients are rebuilt only when what they read changes (the page client reads isMuted,
    // the chrome client the preferences), not on every recomposition, such as the play timer's
    // tick each second.
    val pageClient = remember(webState.isMuted, onError, onProgress, onNavigationAvailable, onPageFinished, controller, context) {
        // The shared states are passed in as objects rather than values, so a rebuilt client keeps
        // updating the same flags as the previous one.
        WebPageClient(
            onWebError = onError,
            onLoadProgress = onProgress,
            onNavigationChanged = onNavigationAvailable,
            mainFrameErrorOccurred = mainFrameErrorOccurred,
            webState = webState,
            onWebPageReady = onPageFinished,
            controller = controller,
            hasFinishedFirstLoad = hasFinishedFirstLoad,
            context = context,
        )
    }
    // Keying on preferences lets the chrome client see new settings. The permission and fullscreen
    // slots are shared, so a rebuild does not drop a request or a fullscreen view that is in
    // progress.
    val chromeClient = remember(preferences, onProgress, onConsoleEntry, context, recordAudioLauncher) {
        MainWebChromeClient(
            onLoadProgress = onProgress,
            onConsoleLog = onConsoleEntry,
            context = context,
            preferences = preferences,
            recordAudioLauncher = recordAudioLauncher,
            pendingPermissionRequest = pendingPermissionRequest,
            customFullscreenView = customFullscreenView,
            customViewCallback = customViewCallback,
        )
    }
    // SideEffect runs after every successful composition, so the user agent and both clients are
    // reapplied each time. A null user agent string puts the WebView back to its default.
    SideEffect {
        webView.settings.userAgentString = if (preferences.desktopUserAgent) WebClientBridge.DESKTOP_USER_AGENT else null
        webView.webViewClient = pageClient
        webView.webChromeClient = chromeClient
        // The client URL is loaded once, when the controller first takes this WebView.
        if (controller.webView !== webView) {
            // The reference check uses !==, so the URL is loaded again only if the controller is
            // holding a different WebView.
            controller.webView = webView
            webView.loadUrl(preferences.clientUrl)
        }
    }

    // Resume and pause are forwarded to the WebView. The effect is keyed on the lifecycle owner,
    // so a new owner registers a new observer. The returned disposable is given the owner and the
    // observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> webView.onResume()
                Lifecycle.Event.ON_PAUSE -> webView.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // The key is the remembered WebView, so this effect starts once. Its disposable receives the
    // controller, the WebView and the pending request slot.
    DisposableEffect(webView) {
        WebViewDisposable(controller, webView, pendingPermissionRequest)
    }
    // This runs on first composition and again every time isMuted changes, so the page's mute
    // state follows webState.
    LaunchedEffect(webState.isMuted) {
        WebClientBridge.setAudioMuted(webView, webState.isMuted)
    }

    Layout(
        content = {
            Box(modifier = Modifier.fillMaxSize()) {
                // The factory hands back the same remembered WebView, so the page stays alive when
                // the tab changes. It is composed even off Play.
                AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize())
                // Every overlay after this point is composed only on Play.
                if (isOnPlay) {
                    // This layer covers the WebView while right-click mode is on.
                    if (webState.isNextTapRightClick) {
                        // Takes the next tap instead of the page; the layer covers the WebView
                        // exactly, so its offsets are the WebView's pixels.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .pointerInput(webView) {
                                    // Each tap sends a right click at the tap position, then calls
                                    // back to end the mode, so one tap is used per activation.
                                    detectTapGestures { offset ->
                                        WebClientBridge.dispatchRightClickAtViewPixels(webView, offset.x, offset.y)
                                        onConsumeNextTapRightClick()
                                    }
                                }
                                .testTag("right_click_tap_layer"),
                        )
                        // This cancels right-click mode without sending any click.
                        IconButton(
                            onClick = onConsumeNextTapRightClick,
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .testTag("right_click_cancel_button"),
                            content = WebClientHostSlots.cancelRightClickIcon,
                        )
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The top bar is hidden in immersive mode. The exit button further down is
                        // then the way back out.
                        if (!webState.isImmersive) {
                            WebClientTopGlassBar(
                                webState = webState,
                                serverStatus = serverStatus,
                                preferences = preferences,
                                effectiveAtmosphere = atmosphereMode,
                                onTapHaptic = onTapHaptic,
                                onGoBack = { controller.goBack() },
                                onReload = { controller.reload(preferences.clientUrl) },
                                onCycleOrientation = onCycleOrientation,
                                onToggleCommandDrawer = onToggleCommandDrawer,
                                onToggleControlsPanel = onToggleControlsPanel,
                                onToggleImmersive = onToggleImmersive,
                            )
                        }
                        // The drawer sends commands through the controller and closes by toggling
                        // the same flag that opens it.
                        if (webState.isCommandDrawerOpen) {
                            QuickCommandDrawerOverlay(
                                quickCommands = quickHudCommands,
                                onTapHaptic = onTapHaptic,
                                onCopyCommand = onCopyFeedback,
                                onInjectCommand = controller::injectCommand,
                                onCloseDrawer = onToggleCommandDrawer,
                            )
                        }
                    }
                    // This is shown only in immersive mode, pinned to the top end corner, and it
                    // toggles immersive mode back off.
                    if (webState.isImmersive) {
                        FilledTonalIconButton(
                            onClick = {
                                onTapHaptic()
                                onToggleImmersive()
                            },
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(8.dp)
                                .testTag("web_exit_fullscreen_button"),
                            content = WebClientHostSlots.exitFullscreenIcon,
                        )
                    }
                    // The error panel shows whenever lastError is set. Hide clears the error by
                    // calling onError with null.
                    webState.lastError?.let { error ->
                        Surface(
                            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.96f),
                            shape = RoundedCornerShape(18.dp),
                            border = BorderStroke(1.dp, EmberCoral.copy(alpha = 0.6f)),
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(24.dp)
                                .testTag("web_error_panel"),
                        ) {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text("WebClient unavailable", style = MaterialTheme.typography.titleSmall, color = EmberCoral)
                                Text(error, style = MaterialTheme.typography.bodySmall)
                                // Connected adds no line. The two other states describe how
                                // reconnection is going.
                                when (val reconnect = webState.reconnectState) {
                                    ReconnectState.OfflineWaiting -> Text("Waiting for network…", color = NeonIceGlow)
                                    is ReconnectState.Reconnecting -> Text("Reconnecting (attempt ${reconnect.attempt})…", color = NeonIceGlow)
                                    ReconnectState.Connected -> Unit
                                }
                                // Retry loads the client URL again through the controller.
                                Button(
                                    onClick = {
                                        onTapHaptic()
                                        controller.loadUrl(preferences.clientUrl)
                                    },
                                    colors = ButtonDefaults.buttonColors(containerColor = NeonIceGlow),
                                    modifier = Modifier.fillMaxWidth(),
                                    content = WebClientHostSlots.retryButtonText,
                                )
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // This opens the client URL in an outside app instead of the
                                    // WebView.
                                    OutlinedButton(
                                        onClick = {
                                            onTapHaptic()
                                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(preferences.clientUrl)))
                                        },
                                        content = WebClientHostSlots.openBrowserButtonText,
                                    )
                                    TextButton(onClick = { onError(null) }, content = WebClientHostSlots.hideButtonText)
                                }
                            }
                        }
                    }
                    // The camera pad is composed only while the pad flag is on, with its opacity
                    // taken from the preferences.
                    if (webState.isCameraPadOpen) {
                        FloatingCameraDPad(
                            view = webView,
                            alpha = preferences.virtualControlsOpacity,
                            onTapHaptic = onTapHaptic,
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .padding(12.dp),
                        )
                    }
                    // The dock needs both the virtual controls preference and the open panel flag.
                    if (preferences.showVirtualControls && webState.isControlsPanelOpen) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(8.dp),
                        ) {
                            VirtualGamingDock(
                                view = webView,
                                webState = webState,
                                preferences = preferences,
                                onTapHaptic = onTapHaptic,
                                onCollapseDock = onToggleControlsPanel,
                                onToggleShift = onToggleShiftLock,
                                onToggleCtrl = onToggleCtrlLock,
                                onToggleRightClick = onToggleNextTapRightClick,
                                onToggleCameraPad = onToggleCameraPad,
                                onToggleMuted = onToggleMute,
                                onToggleCommandDrawer = onToggleCommandDrawer,
                                onFitViewport = controller::fitViewport,
                                onRotate = onCycleOrientation,
                                onStatusMessage = onMessage,
                            )
                        }
                    }
                    // This view is declared last in the Box, so it draws over the WebView and
                    // every other overlay.
                    customFullscreenView.value?.let { fullscreenView ->
                        AndroidView(factory = { fullscreenView }, modifier = Modifier.fillMaxSize())
                    }
                }
            }
        },
        modifier = Modifier.fillMaxSize(),
    ) { measurables, constraints ->
        val placeables = measurables.map { it.measure(constraints) }
        // Every child is measured on each pass, even off Play, so the WebView keeps its size. The
        // layout always takes the full maximum size.
        layout(constraints.maxWidth, constraints.maxHeight) {
            // Unplaced content is skipped for drawing and hit testing, so the tabs below get the touches.
            if (isOnPlay) placeables.forEach { it.place(0, 0) }
        }
    }
}
