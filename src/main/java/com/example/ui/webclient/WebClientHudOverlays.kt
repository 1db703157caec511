/*
 * Draws the heads-up overlays that sit over the game's WebView: a top bar with connection status
 * and action buttons, a quick-command drawer, a horizontally scrolling control dock and a floating
 * camera pad. Every composable here is stateless except the drawer's text field: it reads
 * WebClientRuntimeState, ClientPreferences and server status from its caller and reports taps
 * through callbacks. The caller owns and changes the shared state. Key presses skip that loop and
 * go straight to WebClientBridge with the possibly null WebView. Each action calls onTapHaptic
 * before its own work. A Send with a blank field is the exception, because it does nothing at all.
 */
package com.example.ui.webclient

import android.webkit.WebView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Gamepad
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.OpenWith
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material.icons.filled.ZoomOutMap
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.AtmosphereMode
import com.example.data.ClientPreferences
import com.example.data.ServerStatusUiState
import com.example.data.SnowCommand
import com.example.ui.components.PulsingStatusDot
import com.example.ui.theme.*
import com.example.viewmodel.WebClientRuntimeState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Builds the top bar from the state passed in. Each button calls onTapHaptic and then its own
 * callback. The bar only asks the caller to change state and never changes it itself. The back
 * button appears only when webState.canGoBack is true. The controls toggle appears only when
 * preferences.showVirtualControls is true. A progress line shows under the row while the page
 * loads.
 */
@Composable
fun WebClientTopGlassBar(
    webState: WebClientRuntimeState,
    serverStatus: ServerStatusUiState,
    preferences: ClientPreferences,
    effectiveAtmosphere: AtmosphereMode,
    onTapHaptic: () -> Unit,
    onGoBack: () -> Unit,
    onReload: () -> Unit,
    onCycleOrientation: () -> Unit,
    onToggleCommandDrawer: () -> Unit,
    onToggleControlsPanel: () -> Unit,
    onToggleImmersive: () -> Unit
) {
    // Maps the sealed server status to a short label. For example, Online with latencyMs 42
    // becomes "42ms" and is shown as "• 42ms". Checking is matched as a single object, while
    // Online and Offline are matched by type. A new status subtype would make this `when` fail to
    // compile until it is handled here.
    val liveStatus = when (serverStatus) {
        is ServerStatusUiState.Online -> "${serverStatus.latencyMs}ms"
        ServerStatusUiState.Checking -> "..."
        is ServerStatusUiState.Offline -> "Offline"
    }
    // Uses a nearly opaque surface at 0.94 alpha so the page behind shows faintly. The border is a
    // three-colour gradient stroke rather than a flat colour.
    Surface(
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.94f),
        shape = RoundedCornerShape(14.dp),
        tonalElevation = 2.dp,
        border = BorderStroke(
            1.dp,
            Brush.linearGradient(
                listOf(NeonIceGlow.copy(alpha = 0.45f), FrostBorder, GlacierTeal.copy(alpha = 0.35f))
            )
        ),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shown only while the WebView reports history to go back to. When it is hidden,
                // the status dot moves to the start of the row.
                if (webState.canGoBack) {
                    IconButton(
                        onClick = {
                            onTapHaptic()
                            onGoBack()
                        },
                        modifier = Modifier
                            .minimumInteractiveComponentSize()
                            .testTag("web_back_button")
                    ) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Go back")
                    }
                }
                // The dot pulses green only when there is no lastError and the network is
                // connected. If either check fails, the dot turns coral and stops pulsing. The
                // same condition is written twice, so any change must be made to both.
                PulsingStatusDot(
                    pulsing = webState.lastError == null && webState.isNetworkConnected,
                    color = if (webState.lastError == null && webState.isNetworkConnected) EmeraldOnline else EmberCoral,
                    modifier = Modifier.padding(start = 6.dp)
                )
                // weight(1f) gives this row only the width left after the fixed-size icon buttons.
                // On narrow screens the title and latency ellipsize, so the buttons are never
                // squeezed.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Text(
                        "SnowRSPS",
                        style = MaterialTheme.typography.titleSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        "• $liveStatus",
                        style = MaterialTheme.typography.labelSmall,
                        color = ArcticCyan,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                IconButton(
                    onClick = {
                        onTapHaptic()
                        onReload()
                    },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("web_reload_button")
                ) {
                    Icon(Icons.Filled.Refresh, contentDescription = "Reload page")
                }
                IconButton(
                    onClick = {
                        onTapHaptic()
                        onToggleCommandDrawer()
                    },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("web_commands_button")
                ) {
                    // The tint shows whether the drawer is open, so the icon reflects state the
                    // caller owns rather than any local flag.
                    Icon(
                        imageVector = Icons.Filled.Terminal,
                        contentDescription = stringResource(R.string.cd_command_bar),
                        tint = if (webState.isCommandDrawerOpen) NeonIceGlow else MaterialTheme.colorScheme.onSurface
                    )
                }
                // The gamepad toggle exists only when virtual controls are enabled in preferences.
                // Otherwise no control in this bar can open the controls panel.
                if (preferences.showVirtualControls) {
                    IconButton(
                        onClick = {
                            onTapHaptic()
                            onToggleControlsPanel()
                        },
                        modifier = Modifier
                            .minimumInteractiveComponentSize()
                            .testTag("web_controls_toggle_button")
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Gamepad,
                            contentDescription = stringResource(R.string.cd_controls_toggle),
                            tint = if (webState.isControlsPanelOpen) NeonIceGlow else MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
                IconButton(
                    onClick = {
                        onTapHaptic()
                        onToggleImmersive()
                    },
                    modifier = Modifier
                        .minimumInteractiveComponentSize()
                        .testTag("web_fullscreen_button")
                ) {
                    Icon(Icons.Filled.Fullscreen, contentDescription = "Enter fullscreen mode")
                }
            }
            // loadProgress is divided by 100, so it is read as a 0–100 percentage; 65 gives a bar
            // at 0.65 of full width. The lambda form of progress reads the value when the bar
            // draws. The transparent track leaves only the filled part visible on the glass.
            if (webState.isLoading) {
                LinearProgressIndicator(
                    progress = { webState.loadProgress / 100f },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp),
                    color = NeonIceGlow,
                    trackColor = Color.Transparent
                )
            }
        }
    }
}

/**
 * Shows the quick-command drawer: a scrolling row of preset chips above a free-text field with a
 * Send button. Both paths copy the command, inject it and then close the drawer through the
 * callbacks. The drawer itself never touches the WebView.
 */
@Composable
fun QuickCommandDrawerOverlay(
    quickCommands: List<SnowCommand>,
    onTapHaptic: () -> Unit,
    onCopyCommand: (String) -> Unit,
    onInjectCommand: (String, Boolean) -> Unit,
    onCloseDrawer: () -> Unit
) {
    // Holds the typed text with remember, not rememberSaveable. It keeps its value through
    // recomposition, but it is lost when the drawer leaves composition or the activity is
    // recreated.
    var customCommand by remember { mutableStateOf("") }
    Surface(
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.96f),
        shape = RoundedCornerShape(18.dp),
        border = BorderStroke(1.dp, NeonIceGlow.copy(alpha = 0.55f)),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Quick ::Command Injector", style = MaterialTheme.typography.titleSmall, color = NeonIceGlow)
                Text(
                    "Tap chip or type custom ::cmd",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 2.dp)
            ) {
                // Items are keyed by the command string, so quickCommands must not hold two
                // entries with the same command text. A lazy list rejects duplicate keys.
                items(quickCommands, key = { it.command }) { command ->
                    QuickCommandChip(
                        command = command,
                        onTapHaptic = onTapHaptic,
                        onCopyCommand = onCopyCommand,
                        onInjectCommand = onInjectCommand,
                        onCloseDrawer = onCloseDrawer
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The placeholder shows the "::" form, but Send also accepts text typed without
                // the prefix.
                OutlinedTextField(
                    value = customCommand,
                    onValueChange = { customCommand = it },
                    modifier = Modifier
                        .weight(1f)
                        .testTag("hud_custom_command_input"),
                    placeholder = { Text("::dm_default") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
                // A blank or whitespace-only entry does nothing, not even the haptic. Otherwise
                // the order is: copy, inject, clear the field, then close.
                Button(
                    onClick = {
                        val trimmed = customCommand.trim()
                        if (trimmed.isNotEmpty()) {
                            onTapHaptic()
                            // Adds the "::" prefix only when it is missing. Typing "dm_default"
                            // sends "::dm_default", and typing "::dm_default" is sent unchanged.
                            val finalCommand = if (trimmed.startsWith("::")) trimmed else "::$trimmed"
                            onCopyCommand(finalCommand)
                            // Always passes true as the flag the chips set from !acceptsArgument.
                            // Typed commands are submitted whole, even when they take an argument.
                            onInjectCommand(finalCommand, true)
                            // The field is cleared after the command is handed off, so the same
                            // text cannot be sent twice by a second tap.
                            customCommand = ""
                            onCloseDrawer()
                        }
                    },
                    modifier = Modifier
                        .height(50.dp)
                        .testTag("hud_send_command_button"),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = NeonIceGlow,
                        contentColor = GlacialVoid
                    ),
                    shape = RoundedCornerShape(12.dp),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp)
                ) {
                    Text("Send", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Builds the single-row control dock. Sticky SHIFT and CTRL both flip the caller's state and send
 * the modifier to the page. The function keys send taps that carry the current lock state. The
 * other buttons only call back, apart from the keyboard request. onRotate defaults to a no-op, so
 * the rotate button does nothing unless the caller supplies one.
 */
@Composable
fun VirtualGamingDock(
    view: WebView?,
    webState: WebClientRuntimeState,
    preferences: ClientPreferences,
    onTapHaptic: () -> Unit,
    onCollapseDock: () -> Unit,
    onToggleShift: () -> Unit,
    onToggleCtrl: () -> Unit,
    onToggleRightClick: () -> Unit,
    onToggleCameraPad: () -> Unit,
    onToggleMuted: () -> Unit,
    onToggleCommandDrawer: () -> Unit,
    onFitViewport: () -> Unit,
    onRotate: () -> Unit = {},
    onStatusMessage: (String) -> Unit
) {
    // virtualControlsOpacity is applied twice, once to the surface colour and once as a layer
    // alpha. The two multiply: at 0.8 the background ends near 0.64 while icons and text show at
    // 0.8.
    Surface(
        color = MaterialTheme.colorScheme.surface.copy(alpha = preferences.virtualControlsOpacity),
        shape = RoundedCornerShape(20.dp),
        border = BorderStroke(
            1.dp,
            Brush.linearGradient(
                listOf(NeonIceGlow.copy(alpha = 0.5f), FrostBorder, GlacierTeal.copy(alpha = 0.45f))
            )
        ),
        modifier = Modifier.alpha(preferences.virtualControlsOpacity)
    ) {
        // The content sits inside a horizontal scroll, so the dock can hold more buttons than the
        // screen width without wrapping.
        Column(modifier = Modifier.padding(8.dp)) {
            // Horizontally scrollable single-row dock.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.horizontalScroll(rememberScrollState())
            ) {
                    // Only asks the caller to collapse the dock; nothing is sent to the page.
                    FilledTonalIconButton(
                        onClick = {
                            onTapHaptic()
                            onCollapseDock()
                        },
                        colors = IconButtonDefaults.filledTonalIconButtonColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        ),
                        modifier = Modifier
                            .minimumInteractiveComponentSize()
                            .testTag("virtual_controls_collapse_button")
                    ) {
                        Icon(Icons.Filled.ExpandMore, contentDescription = "Collapse game controls")
                    }
                    // Updates the local state and the sticky shift modifier in the WebView.
                    ModifierTogglePill(
                        label = "SHIFT",
                        active = webState.isShiftLocked,
                        accent = RelicGold,
                        onClick = {
                            onTapHaptic()
                            val newState = !webState.isShiftLocked
                            onToggleShift()
                            WebClientBridge.setStickyModifier(webView = view, isShift = true, pressed = newState)
                        },
                        tag = "virtual_shift_toggle"
                    )
                    // Updates the local state and the sticky ctrl modifier in the WebView.
                    ModifierTogglePill(
                        label = "CTRL",
                        active = webState.isCtrlLocked,
                        accent = RelicGold,
                        onClick = {
                            onTapHaptic()
                            val newState = !webState.isCtrlLocked
                            onToggleCtrl()
                            WebClientBridge.setStickyModifier(webView = view, isShift = false, pressed = newState)
                        },
                        tag = "virtual_ctrl_toggle"
                    )
                    // Only flips the caller's next-tap-right-click flag. No event goes to the
                    // WebView from here, so the flag takes effect wherever the caller reads it.
                    ModifierTogglePill(
                        label = "RIGHT CLICK",
                        active = webState.isNextTapRightClick,
                        accent = NeonIceGlow,
                        onClick = {
                            onTapHaptic()
                            onToggleRightClick()
                        },
                        tag = "virtual_right_click_toggle"
                    )
                    // Toggles whether the caller shows the camera pad. The dock does not draw the
                    // pad itself.
                    ModifierTogglePill(
                        label = "CAM PAD",
                        active = webState.isCameraPadOpen,
                        accent = ArcticCyan,
                        onClick = {
                            onTapHaptic()
                            onToggleCameraPad()
                        },
                        tag = "virtual_dpad_toggle"
                    )
                    // When muted, the button fill, icon, tint and spoken description all switch
                    // together. All four read the same webState.isMuted.
                    FilledTonalIconButton(
                        onClick = {
                            onTapHaptic()
                            onToggleMuted()
                        },
                        colors = IconButtonDefaults.filledTonalIconButtonColors(
                            containerColor = if (webState.isMuted) EmberCoral.copy(alpha = 0.22f) else MaterialTheme.colorScheme.surfaceVariant
                        ),
                        modifier = Modifier
                            .minimumInteractiveComponentSize()
                            .testTag("virtual_mute_toggle")
                    ) {
                        Icon(
                            imageVector = if (webState.isMuted) Icons.AutoMirrored.Filled.VolumeOff else Icons.AutoMirrored.Filled.VolumeUp,
                            contentDescription = if (webState.isMuted) "Unmute client audio" else "Mute client audio",
                            tint = if (webState.isMuted) EmberCoral else MaterialTheme.colorScheme.onSurface
                        )
                    }
                    // Opens the same drawer as the top-bar terminal button and uses the same
                    // open-state tint.
                    FilledTonalIconButton(
                        onClick = {
                            onTapHaptic()
                            onToggleCommandDrawer()
                        },
                        colors = IconButtonDefaults.filledTonalIconButtonColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        ),
                        modifier = Modifier
                            .minimumInteractiveComponentSize()
                            .testTag("virtual_commands_button")
                    ) {
                        Icon(
                            Icons.Filled.Terminal,
                            contentDescription = "Quick commands",
                            tint = if (webState.isCommandDrawerOpen) NeonIceGlow else MaterialTheme.colorScheme.onSurface
                        )
                    }
                    // Goes straight to WebClientBridge with the current view, which may be null.
                    // No state change is reported to the caller.
                    FilledTonalIconButton(
                        onClick = {
                            onTapHaptic()
                            WebClientBridge.requestSoftKeyboard(view)
                        },
                        colors = IconButtonDefaults.filledTonalIconButtonColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        ),
                        modifier = Modifier
                            .minimumInteractiveComponentSize()
                            .testTag("virtual_keyboard_button")
                    ) {
                        Icon(Icons.Filled.Keyboard, contentDescription = "Open keyboard")
                    }
                    // The "Screen zoom reset" message is posted right after onFitViewport returns,
                    // whatever that call did.
                    FilledTonalIconButton(
                        onClick = {
                            onTapHaptic()
                            onFitViewport()
                            onStatusMessage("Screen zoom reset")
                        },
                        colors = IconButtonDefaults.filledTonalIconButtonColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        ),
                        modifier = Modifier
                            .minimumInteractiveComponentSize()
                            .testTag("virtual_fit_screen_button")
                    ) {
                        Icon(Icons.Filled.ZoomOutMap, contentDescription = "Fit canvas to screen")
                    }
                    // With the default onRotate this tap gives only the haptic.
                    FilledTonalIconButton(
                        onClick = {
                            onTapHaptic()
                            onRotate()
                        },
                        colors = IconButtonDefaults.filledTonalIconButtonColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        ),
                        modifier = Modifier
                            .minimumInteractiveComponentSize()
                            .testTag("virtual_rotate_button")
                    ) {
                        Icon(Icons.Filled.ScreenRotation, contentDescription = "Rotate game")
                    }
                    // One button per entry in WebClientBridge.quickFunctionKeys. The shift and
                    // ctrl flags are read from webState when the click happens, so a tap uses the
                    // lock state from the last composition. Test tags lowercase the label, so two
                    // labels that differ only in case would share a tag.
                    WebClientBridge.quickFunctionKeys.forEach { keySpec ->
                        Surface(
                            onClick = {
                                onTapHaptic()
                                WebClientBridge.dispatchKeyTap(
                                    webView = view,
                                    spec = keySpec,
                                    shiftKey = webState.isShiftLocked,
                                    ctrlKey = webState.isCtrlLocked
                                )
                            },
                            shape = RoundedCornerShape(12.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant,
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                            modifier = Modifier
                                .minimumInteractiveComponentSize()
                                .testTag("virtual_key_${keySpec.label.lowercase()}")
                        ) {
                            Box(
                                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = keySpec.label,
                                    style = MaterialTheme.typography.labelMedium,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                    }
            }
        }
    }
}

/**
 * Lays the four arrows out as a cross: up, then left, a decorative centre icon and right, then
 * down. Each arrow holds its key while pressed. The caller's alpha is given two floors, 0.75 for
 * the fill and 0.8 for the layer. An alpha of 0.5 therefore draws at 0.75 and 0.8, while 0.9 draws
 * at 0.9 for both.
 */
@Composable
fun FloatingCameraDPad(
    view: WebView?,
    alpha: Float,
    onTapHaptic: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        color = MaterialTheme.colorScheme.surface.copy(alpha = alpha.coerceAtLeast(0.75f)),
        shape = RoundedCornerShape(22.dp),
        border = BorderStroke(1.dp, NeonIceGlow.copy(alpha = 0.55f)),
        modifier = modifier
            .alpha(alpha.coerceAtLeast(0.8f))
            .testTag("floating_camera_dpad")
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            HoldableDirectionButton(
                vector = Icons.Filled.KeyboardArrowUp,
                contentDescription = "Rotate camera up",
                spec = WebClientBridge.arrowUp,
                view = view,
                onTapHaptic = onTapHaptic,
                tag = "dpad_up"
            )
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                HoldableDirectionButton(
                    vector = Icons.Filled.KeyboardArrowLeft,
                    contentDescription = "Rotate camera left",
                    spec = WebClientBridge.arrowLeft,
                    view = view,
                    onTapHaptic = onTapHaptic,
                    tag = "dpad_left"
                )
                // A null content description keeps this decorative icon out of accessibility
                // services, leaving only the four arrows to be announced.
                Icon(
                    imageVector = Icons.Filled.OpenWith,
                    contentDescription = null,
                    tint = NeonIceGlow.copy(alpha = 0.7f),
                    modifier = Modifier.size(20.dp)
                )
                HoldableDirectionButton(
                    vector = Icons.Filled.KeyboardArrowRight,
                    contentDescription = "Rotate camera right",
                    spec = WebClientBridge.arrowRight,
                    view = view,
                    onTapHaptic = onTapHaptic,
                    tag = "dpad_right"
                )
            }
            HoldableDirectionButton(
                vector = Icons.Filled.KeyboardArrowDown,
                contentDescription = "Rotate camera down",
                spec = WebClientBridge.arrowDown,
                view = view,
                onTapHaptic = onTapHaptic,
                tag = "dpad_down"
            )
        }
    }
}

/**
 * Draws one 48 dp arrow button. It uses a raw press gesture instead of a click, so the key can
 * stay down for the whole touch. The coroutine scope is tied to this composition, so any repeat
 * job started from it is cancelled when the button leaves the screen.
 */
@Composable
private fun HoldableDirectionButton(
    vector: ImageVector,
    contentDescription: String,
    spec: VirtualKeySpec,
    view: WebView?,
    onTapHaptic: () -> Unit,
    tag: String
) {
    val scope = rememberCoroutineScope()
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
        border = BorderStroke(1.dp, FrostBorder),
        modifier = Modifier
            .size(48.dp)
            .pointerInput(view, spec) {
                // pointerInput is keyed on view and spec, so the gesture handler restarts if
                // either changes. Without those keys it would keep dispatching to the first view
                // and key it captured. onPress runs when the finger lands and suspends until
                // release, which is what lets holdDirectionPress pair keydown with keyup.
                detectTapGestures(onPress = { holdDirectionPress(onTapHaptic, scope, view, spec) })
            }
            .testTag(tag)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(imageVector = vector, contentDescription = contentDescription, tint = NeonIceGlow)
        }
    }
}

/** Styled toggle pill for modifier keys in the virtual controls dock. */
@Composable
private fun ModifierTogglePill(
    label: String,
    active: Boolean,
    accent: Color,
    onClick: () -> Unit,
    tag: String
) {
    // When active, the pill uses the accent colour for a 0.2-alpha fill, the border and the label.
    // When inactive, it falls back to theme surfaceVariant, outline and onSurface. The whole look
    // is driven by the active flag the caller passes in.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        color = if (active) accent.copy(alpha = 0.2f) else MaterialTheme.colorScheme.surfaceVariant,
        border = androidx.compose.foundation.BorderStroke(1.dp, if (active) accent else MaterialTheme.colorScheme.outline),
        modifier = Modifier
            .minimumInteractiveComponentSize()
            .testTag(tag)
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = if (active) accent else MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

/**
 * One Quick HUD command as a chip. A tap copies the trimmed command and injects it, pressing Enter
 * only when the command takes no argument, then closes the drawer.
 */
@Composable
private fun QuickCommandChip(
    command: SnowCommand,
    onTapHaptic: () -> Unit,
    onCopyCommand: (String) -> Unit,
    onInjectCommand: (String, Boolean) -> Unit,
    onCloseDrawer: () -> Unit
) {
    // Copies and injects the trimmed string, but the label and test tag use command.command as
    // stored, including any surrounding spaces. Unlike the drawer's Send button, no "::" prefix is
    // added here.
    AssistChip(
        onClick = {
            onTapHaptic()
            val trimmed = command.command.trim()
            onCopyCommand(trimmed)
            onInjectCommand(trimmed, !command.acceptsArgument)
            onCloseDrawer()
        },
        label = { Text(command.command, fontWeight = FontWeight.SemiBold) },
        border = BorderStroke(1.dp, NeonIceGlow.copy(alpha = 0.55f)),
        modifier = Modifier.testTag("hud_quick_command_${command.command}")
    )
}

/**
 * Sends keydown at once and again from scope every 100 ms after a 400 ms hold, then keyup when the
 * press is released or cancelled.
 */
private suspend fun PressGestureScope.holdDirectionPress(
    onTapHaptic: () -> Unit,
    scope: CoroutineScope,
    view: WebView?,
    spec: VirtualKeySpec
) {
    // The first keydown goes out at once, on touch, not after any delay.
    onTapHaptic()
    WebClientBridge.dispatchKeyState(view, spec, isPressed = true)
    // The repeat loop runs in the composition scope because this gesture coroutine stays suspended
    // in tryAwaitRelease. A second coroutine is needed to keep firing while it waits. Holding for
    // 650 ms sends keydowns at 0, 400, 500 and 600 ms, then one keyup on release.
    val repeatJob = scope.launch {
        delay(400)
        // isActive ends the loop once the job is cancelled. delay also throws on cancellation, so
        // no extra repeat slips through.
        while (isActive) {
            WebClientBridge.dispatchKeyState(view, spec, isPressed = true)
            delay(100)
        }
    }
    try {
        // The result is ignored: release and cancellation are handled alike, and both send the
        // keyup below.
        tryAwaitRelease()
    } finally {
        // The repeat job is cancelled before the keyup is sent, so no repeated keydown follows it.
        // The finally block also runs if the gesture coroutine itself is cancelled, so a key is
        // never left pressed.
        repeatJob.cancel()
        WebClientBridge.dispatchKeyState(view, spec, isPressed = false)
    }
}
