/*
 * Builds the settings screen from a single ClientPreferences snapshot and reports every change
 * through the caller's callbacks, so the screen never changes preferences itself. The screen keeps
 * only four pieces of local UI state: a draft client URL, two dialog flags and whether the
 * advanced panel is open. It draws an animated backdrop, an optional garland and a width-capped
 * scrolling list of cards, with the two confirmation or log dialogs layered on top. The private
 * helpers SectionCard and SettingSwitchRow give the cards and toggle rows a shared layout, and
 * every interactive control carries a test tag.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.AtmosphereMode
import com.example.data.ClientPreferences
import com.example.data.OrientationMode
import com.example.ui.components.CryoAuroraBackdrop
import com.example.ui.components.CryoGlassCard
import com.example.ui.components.HolidayLightsGarland
import com.example.ui.theme.ArcticCyan
import com.example.ui.theme.MistSlate
import com.example.ui.theme.EmberCoral
import com.example.ui.theme.EmeraldOnline
import com.example.ui.theme.GlacialVoid
import com.example.ui.theme.NeonIceGlow
import kotlin.math.roundToInt

/**
 * Every control reflects a field of preferences and calls the matching callback with the new
 * value. A switch, chip or slider therefore only changes position once the caller supplies an
 * updated preferences object. mode drives only the backdrop and garland, while the selected
 * atmosphere chip follows preferences.atmosphereMode, so the two can differ.
 */
@Composable
fun SettingsScreen(
    preferences: ClientPreferences,
    consoleLogs: List<String>,
    mode: AtmosphereMode = AtmosphereMode.CRYO,
    onSelectAtmosphere: (AtmosphereMode) -> Unit = {},
    onSaveClientUrl: (String) -> Unit,
    onToggleDesktopUa: (Boolean) -> Unit,
    onToggleKeepAwake: (Boolean) -> Unit,
    onSelectOrientation: (OrientationMode) -> Unit,
    onToggleVirtualControls: (Boolean) -> Unit,
    onChangeOverlayOpacity: (Float) -> Unit,
    onToggleAutoLaunch: (Boolean) -> Unit,
    onToggleImmersiveDefault: (Boolean) -> Unit,
    onToggleAutoReconnect: (Boolean) -> Unit,
    onToggleHaptics: (Boolean) -> Unit,
    onClearWebSession: () -> Unit,
    onClearConsoleLogs: () -> Unit,
    onResetRecommended: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Draft of the URL field, seeded once from preferences.clientUrl. Typing changes only this
    // draft until Apply or a preset chip sends a value through onSaveClientUrl.
    var urlInput by remember { mutableStateOf(preferences.clientUrl) }
    // True while the sign-out confirmation is open; onClearWebSession runs only from that dialog's
    // confirm button, never from the card button directly.
    var showClearCacheDialog by remember { mutableStateOf(false) }
    var showConsoleDialog by remember { mutableStateOf(false) }
    // Starts collapsed on each entry to composition, so the URL field, desktop toggle and console
    // button are hidden until the header row is tapped.
    var showAdvanced by remember { mutableStateOf(false) }

    // remember reads its initial value only once, so without this effect a URL changed elsewhere
    // (by Reapply or a preset) would never reach the text field. Whenever preferences.clientUrl
    // changes, the draft is replaced, and any unsaved typing is lost.
    LaunchedEffect(preferences.clientUrl) {
        // Skips the write when the draft already matches, for example after Apply sent the draft,
        // so the field's state is left untouched.
        if (urlInput != preferences.clientUrl) {
            urlInput = preferences.clientUrl
        }
    }

    // Children stack in order, so the backdrop drawn first sits behind the content column.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
    ) {
        CryoAuroraBackdrop(animated = true, mode = mode)
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The garland sits above the list rather than inside it, so it stays fixed while the
            // settings scroll.
            if (mode == AtmosphereMode.HOLIDAY) HolidayLightsGarland()
            // widthIn(max = 680.dp) is applied before fillMaxSize, so on wide screens the list
            // stops at 680dp and the parent Column centres it. On narrow screens it fills the
            // width. Items are spaced 14dp apart, with padding around the whole list.
            LazyColumn(
                modifier = Modifier
                    .widthIn(max = 680.dp)
                    .fillMaxSize()
                    .testTag("settings_lazy_column"),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
            item {
                CryoScreenHeader(
                    title = "Settings",
                    subtitle = "The recommended setup is already active. Use advanced options only for troubleshooting.",
                )
            }

            item {
                CryoGlassCard(
                    modifier = Modifier.fillMaxWidth(),
                    brush = Brush.linearGradient(
                        listOf(
                            EmeraldOnline.copy(alpha = 0.65f),
                            NeonIceGlow.copy(alpha = 0.4f),
                        ),
                    ),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = EmeraldOnline)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Auto-Setup Active", color = EmeraldOnline, style = MaterialTheme.typography.titleMedium)
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        "Opens on your PolarQuest Hub first, fits upright portrait cleanly and switches to widescreen fullscreen when you rotate sideways.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // Sends no arguments; what "recommended" means is decided by the caller's
                    // onResetRecommended. A changed clientUrl that comes back is copied into the
                    // draft by the effect above.
                    OutlinedButton(
                        onClick = onResetRecommended,
                        modifier = Modifier
                            .height(48.dp)
                            .testTag("settings_reset_defaults_button"),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Text("Reapply Recommended Setup")
                    }
                }
            }

            item {
                SectionCard(
                    title = "Visual Atmosphere & Seasonal FX",
                    modifier = Modifier.testTag("settings_atmosphere_section"),
                ) {
                    Text(
                        text = "Auto turns on twinkling Christmas lights & snowfall in Dec–Jan, Eclipse in Oct, and Cryo Frost year-round.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // horizontalScroll lets the chips keep their natural widths and scroll
                    // sideways when all AtmosphereMode entries do not fit, unlike the orientation
                    // row below, which divides the width evenly.
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // One chip per enum entry, in declaration order. The test tag comes from
                        // the lowercased entry name, so HOLIDAY yields "atmosphere_holiday".
                        AtmosphereMode.entries.forEach { am ->
                            FilterChip(
                                selected = preferences.atmosphereMode == am,
                                onClick = { onSelectAtmosphere(am) },
                                label = { Text(am.label) },
                                modifier = Modifier.testTag("atmosphere_${am.name.lowercase()}"),
                                colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = NeonIceGlow.copy(alpha = 0.2f),
                                    selectedLabelColor = NeonIceGlow,
                                ),
                            )
                        }
                    }
                }
            }

            item {
                SectionCard(title = "Gameplay & Screen") {
                    SettingSwitchRow(
                        title = "Auto-Open Game on Launch",
                        subtitle = "Go straight into PolarQuest when opening the app",
                        checked = preferences.autoLaunchClient,
                        onCheckedChange = onToggleAutoLaunch,
                        testTag = "switch_auto_launch",
                    )
                    SettingSwitchRow(
                        title = "Full-Screen Mode",
                        subtitle = "Hide phone status and navigation bars while playing",
                        checked = preferences.immersiveByDefault,
                        onCheckedChange = onToggleImmersiveDefault,
                        testTag = "switch_immersive_default",
                    )
                    SettingSwitchRow(
                        title = "Keep Screen On",
                        subtitle = "Stop your screen from sleeping while playing",
                        checked = preferences.keepScreenAwake,
                        onCheckedChange = onToggleKeepAwake,
                        testTag = "switch_keep_awake",
                    )
                    SettingSwitchRow(
                        title = "Auto-Reconnect",
                        subtitle = "Automatically reload if Wi-Fi or mobile data drops",
                        checked = preferences.autoReconnectOnDrop,
                        onCheckedChange = onToggleAutoReconnect,
                        testTag = "switch_auto_reconnect",
                    )
                    SettingSwitchRow(
                        title = "Tactile Haptics",
                        subtitle = "Subtle vibration when tapping HUD buttons",
                        checked = preferences.hapticsEnabled,
                        onCheckedChange = onToggleHaptics,
                        testTag = "switch_haptics",
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = "Screen Rotation",
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // weight(1f) gives each orientation chip an equal share of the row, so the
                        // chips shrink rather than scroll as the number of entries grows. Their
                        // tags follow the same "orientation_" plus lowercased name pattern.
                        OrientationMode.entries.forEach { orientationMode ->
                            FilterChip(
                                selected = preferences.orientationMode == orientationMode,
                                onClick = { onSelectOrientation(orientationMode) },
                                modifier = Modifier
                                    .weight(1f)
                                    .testTag("orientation_${orientationMode.name.lowercase()}"),
                                label = { Text(orientationMode.label) },
                                colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = NeonIceGlow.copy(alpha = 0.2f),
                                    selectedLabelColor = NeonIceGlow,
                                ),
                            )
                        }
                    }
                }
            }

            item {
                SectionCard(title = "Touch Controls") {
                    SettingSwitchRow(
                        title = "Corner Game Controls",
                        subtitle = "Small corner button for Shift, Ctrl, Right-Click & F-Keys",
                        checked = preferences.showVirtualControls,
                        onCheckedChange = onToggleVirtualControls,
                        testTag = "switch_virtual_controls",
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // Shows the opacity as a whole percentage: a value of 0.357 becomes 35.7,
                    // which roundToInt turns into "36%".
                    Text(
                        text = "Controls Opacity: ${(preferences.virtualControlsOpacity * 100).roundToInt()}%",
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // Dragging calls onChangeOverlayOpacity with each intermediate float inside
                    // 0.35 to 1. The thumb moves only as the caller feeds the new value back
                    // through preferences, and the label above updates in step.
                    Slider(
                        value = preferences.virtualControlsOpacity,
                        onValueChange = onChangeOverlayOpacity,
                        valueRange = 0.35f..1f,
                        modifier = Modifier.testTag("slider_hud_opacity"),
                        colors = SliderDefaults.colors(
                            thumbColor = NeonIceGlow,
                            activeTrackColor = NeonIceGlow,
                        ),
                    )
                }
            }

            item {
                SectionCard(title = "Account & Storage") {
                    // Only opens the confirmation dialog; the destructive callback is deferred to
                    // its confirm button.
                    OutlinedButton(
                        onClick = { showClearCacheDialog = true },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp)
                            .testTag("settings_clear_cache_button"),
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, EmberCoral.copy(alpha = 0.7f)),
                    ) {
                        Text("Sign Out & Clear Cache")
                    }
                }
            }

            item {
                CryoGlassCard(modifier = Modifier.fillMaxWidth()) {
                    // Zero content padding lets the title and chevron row line up with the card's
                    // edges instead of the button's default inset. Tapping anywhere on the row
                    // flips showAdvanced.
                    TextButton(
                        onClick = { showAdvanced = !showAdvanced },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("settings_advanced_toggle"),
                        contentPadding = androidx.compose.foundation.layout.PaddingValues(0.dp),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "Advanced Options",
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // The chevron and its accessibility description both follow
                            // showAdvanced, so screen readers announce the action the next tap
                            // will perform.
                            Icon(
                                imageVector = if (showAdvanced) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                                contentDescription = if (showAdvanced) "Hide advanced options" else "Show advanced options",
                            )
                        }
                    }
                    // When collapsed, this content leaves composition, but urlInput is held above
                    // it and so survives collapsing and expanding again.
                    AnimatedVisibility(visible = showAdvanced) {
                        Column(modifier = Modifier.padding(top = 8.dp)) {
                            // Edits only the local draft; nothing is sent until Apply is pressed.
                            OutlinedTextField(
                                value = urlInput,
                                onValueChange = { urlInput = it },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("settings_url_input"),
                                label = { Text("Client URL") },
                                singleLine = true,
                                shape = RoundedCornerShape(14.dp),
                            )
                            Spacer(modifier = Modifier.height(10.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Each preset chip writes the same string to the draft and to
                                // onSaveClientUrl in one tap, so the field and the saved value
                                // agree without a separate Apply.
                                AssistChip(
                                    onClick = {
                                        urlInput = "https://polarquest.example/webclient"
                                        onSaveClientUrl("https://polarquest.example/webclient")
                                    },
                                    label = { Text("Set WebClient") },
                                    modifier = Modifier.testTag("preset_webclient_chip"),
                                )
                                AssistChip(
                                    onClick = {
                                        urlInput = "https://polarquest.example"
                                        onSaveClientUrl("https://polarquest.example")
                                    },
                                    label = { Text("Use WebHub") },
                                    modifier = Modifier.testTag("preset_home_chip"),
                                )
                                // The weighted spacer pushes Apply to the row's end, after the
                                // chips take their natural widths.
                                Spacer(modifier = Modifier.weight(1f))
                                // Sends the draft exactly as typed; this screen does no trimming
                                // or checking before the callback.
                                Button(
                                    onClick = { onSaveClientUrl(urlInput) },
                                    modifier = Modifier
                                        .height(48.dp)
                                        .testTag("settings_apply_url_button"),
                                    shape = RoundedCornerShape(12.dp),
                                    colors = ButtonDefaults.buttonColors(
                                        containerColor = ArcticCyan,
                                        contentColor = GlacialVoid,
                                    ),
                                ) {
                                    Text("Apply")
                                }
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                            SettingSwitchRow(
                                title = "Desktop Browser Mode",
                                subtitle = "Only enable if you prefer desktop layout scaling",
                                checked = preferences.desktopUserAgent,
                                onCheckedChange = onToggleDesktopUa,
                                testTag = "switch_desktop_ua",
                            )
                            Spacer(modifier = Modifier.height(6.dp))
                            // Opens the log dialog; the count in the label comes from the size of
                            // the consoleLogs list passed in for this composition.
                            OutlinedButton(
                                onClick = { showConsoleDialog = true },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp)
                                    .testTag("settings_view_console_button"),
                                shape = RoundedCornerShape(12.dp),
                            ) {
                                Icon(Icons.Filled.BugReport, contentDescription = null)
                                Spacer(modifier = Modifier.width(6.dp))
                                Text("View Console Logs (${consoleLogs.size})")
                            }
                        }
                    }
                }
            }

            item {
                // The footer is its own list item, so it appears only after scrolling past the
                // advanced card.
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = "Settings are saved automatically.",
                    color = MistSlate,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        }
    }

    // Each dialog is declared outside the Box. AlertDialog opens in its own window above the
    // screen, so its position here does not affect the layout. Only its flag decides whether it
    // shows.
    if (showClearCacheDialog) {
        // Tapping outside or pressing back only closes the dialog. Confirming closes it first and
        // then calls onClearWebSession, so the dialog is gone even if the callback changes the
        // screen.
        AlertDialog(
            onDismissRequest = { showClearCacheDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearCacheDialog = false
                        onClearWebSession()
                    },
                    modifier = Modifier.testTag("confirm_clear_cache_button"),
                ) {
                    Text("Clear & Sign Out")
                }
            },
            dismissButton = {
                TextButton(onClick = { showClearCacheDialog = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Clear Cache?") },
            text = { Text("This removes web cache, cookies, and saved session for your game account.") },
        )
    }

    // Both dialog flags are independent, but each is opened from a different button, so in
    // practice one dialog shows at a time.
    if (showConsoleDialog) {
        AlertDialog(
            onDismissRequest = { showConsoleDialog = false },
            confirmButton = {
                TextButton(onClick = { showConsoleDialog = false }) {
                    Text("Close")
                }
            },
            dismissButton = {
                if (consoleLogs.isNotEmpty()) {
                    // Clearing leaves the dialog open. Once the caller passes an empty list, the
                    // text area switches to the empty message and this button disappears.
                    TextButton(onClick = onClearConsoleLogs) {
                        Text("Clear")
                    }
                }
            },
            title = { Text("Browser Console Logs") },
            text = {
                if (consoleLogs.isEmpty()) {
                    // Shown when the list is empty, in place of the scrolling log list.
                    Text(
                        text = "No console logs captured yet. Open Play to view runtime messages.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    // A fixed 260dp height bounds the dialog body, so a long log scrolls inside
                    // the dialog rather than stretching it.
                    LazyColumn(
                        modifier = Modifier.height(260.dp),
                    ) {
                        // Items are addressed by position with no keys, so rows are matched by
                        // index when the list changes.
                        items(consoleLogs.size) { idx ->
                            Text(
                                text = consoleLogs[idx],
                                modifier = Modifier.padding(vertical = 3.dp),
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            },
        )
    }
}

/** Section card with a neon heading above its content. */
@Composable
private fun SectionCard(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The caller's modifier, often just a test tag, comes first and fillMaxWidth is added after
    // it, so every section spans the list's width whatever the caller passes.
    CryoGlassCard(modifier = modifier.fillMaxWidth()) {
        Text(
            text = title,
            color = NeonIceGlow,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(modifier = Modifier.height(10.dp))
        content()
    }
}

/**
 * A title and subtitle on the left and a Switch on the right. The switch is fully controlled by
 * checked, and each toggle hands the new value straight to onCheckedChange. The test tag goes on
 * the Switch itself, so tests toggle the control rather than the row.
 */
@Composable
private fun SettingSwitchRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    testTag: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted text column takes all width the Switch does not need, so a long subtitle
        // wraps instead of pushing the Switch off screen. The 12dp end padding keeps the text from
        // touching it.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 12.dp),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.testTag(testTag),
        )
    }
}
