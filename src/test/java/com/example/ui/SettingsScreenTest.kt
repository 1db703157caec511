/*
 * Compose UI tests, run under Robolectric, for the settings tab of MainActivity. Each test starts
 * the app with launchApp, moves between tabs by their test tags, then checks two things: what
 * ClientPreferencesRepository holds, and what the UI, WebView or window shows afterwards. Store
 * writes and probes resume on the main looper, so checks on the store go through await, which runs
 * that looper between polls. The setting helper has to scroll a node into view before it is used,
 * because the settings list is lazy and its off-screen rows are not composed.
 */
package com.example.ui

import android.content.pm.ActivityInfo
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.appContext
import com.example.data.AtmosphereMode
import com.example.data.ClientPreferences
import com.example.data.ClientPreferencesRepository
import com.example.data.OrientationMode
import com.example.launchApp
import com.example.ui.components.SeasonalAtmosphereResolver
import com.example.webView
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

/** Generous, for a busy machine. */
private const val WAIT = 20_000L

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    /**
     * The rule is empty because launchApp starts the activity through ActivityScenario, so the
     * rule only finds and drives the composed nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Builds a fresh repository on each call and takes the first value of its flow, so each call
     * reads the store as it is at that moment.
     */
    private fun stored() = runBlocking { ClientPreferencesRepository(appContext).preferencesFlow.first() }

    /** Scrolls the settings list (and a sideways chip row) to the node with [tag]. */
    private fun setting(tag: String): SemanticsNodeInteraction {
        // The lazy column scrolls first so the target row gets composed; the node-level scroll
        // then brings it fully into view inside a sideways row.
        compose.onNodeWithTag("settings_lazy_column").performScrollToNode(hasTestTag(tag))
        return compose.onNodeWithTag(tag).performScrollTo()
    }

    private fun openSettings(advanced: Boolean = false) {
        compose.onNodeWithTag("nav_tab_settings").performClick()
        // The advanced toggle reveals the extra switches and controls that several tests use.
        if (advanced) setting("settings_advanced_toggle").performClick()
    }

    private fun openPlay(scenario: ActivityScenario<MainActivity>) {
        compose.onNodeWithTag("nav_tab_play").performClick()
        // Play builds its WebView only after the tab is shown, so the wait stops tests from
        // touching a null view.
        compose.waitUntil(WAIT) { scenario.webView() != null }
    }

    /** Waits for [done], running the main looper between checks: the app's store writes and probes resume there. */
    private fun await(done: () -> Boolean) = compose.waitUntil(WAIT) { ShadowLooper.idleMainLooper(); done() }

    /** Waits for the store to hold [check]. */
    private fun awaitStored(check: (ClientPreferences) -> Boolean) = await { check(stored()) }

    /**
     * Polls for at least one node with exactly this text, for messages that appear after an
     * asynchronous step.
     */
    private fun waitForText(text: String) = compose.waitUntil(WAIT) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * An empty node list means the garland is not composed at all.
     */
    private fun garlandShown() = compose.onAllNodesWithTag("holiday_lights_garland").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun settingsPersistAndShowAfterRecreate() {
        // Each value in the map is the state its switch must show after one click, checked again
        // after the activity is recreated.
        val scenario = launchApp()
        openSettings(advanced = true)
        val switches = mapOf(
            "switch_auto_launch" to true, "switch_immersive_default" to true, "switch_keep_awake" to false,
            "switch_auto_reconnect" to false, "switch_haptics" to false, "switch_virtual_controls" to false,
            "switch_desktop_ua" to true,
        )
        switches.keys.forEach { setting(it).performClick() }
        setting("orientation_portrait").performClick()
        setting("atmosphere_spooky").performClick()
        // Waiting for this label confirms the atmosphere pick has taken effect before the slider
        // is moved.
        waitForText("Atmosphere: Eclipse")
        // SetProgress at 0.5 is shown later as "Controls Opacity: 50%", which confirms the stored
        // value and the label agree.
        setting("slider_hud_opacity").performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        awaitStored { it.virtualControlsOpacity == 0.5f }
        val expected = ClientPreferences(
            desktopUserAgent = true, keepScreenAwake = false, orientationMode = OrientationMode.PORTRAIT,
            showVirtualControls = false, virtualControlsOpacity = 0.5f, autoLaunchClient = true,
            immersiveByDefault = true, autoReconnectOnDrop = false, hapticsEnabled = false,
            atmosphereMode = AtmosphereMode.SPOOKY,
        )
        // Every field left out of the constructor takes its default, so this also proves that no
        // other preference changed.
        assertEquals(expected, stored())

        // Recreating the activity discards all composed state, so anything still shown afterwards
        // must have come back from the store.
        scenario.recreate()
        // Robolectric delivers no touch input to the recreated window, so this one tap goes through semantics.
        setting("settings_advanced_toggle").performSemanticsAction(SemanticsActions.OnClick)
        switches.forEach { (tag, on) -> setting(tag).apply { if (on) assertIsOn() else assertIsOff() } }
        setting("orientation_portrait").assertIsSelected()
        setting("atmosphere_spooky").assertIsSelected()
        // The call only scrolls the slider into view so that its percentage label gets composed.
        setting("slider_hud_opacity")
        compose.onNodeWithText("Controls Opacity: 50%").assertExists()
        // The slider stops at 0.35, and the store clamps whatever reaches it to 0.35..1.
        runBlocking { ClientPreferencesRepository(appContext).setVirtualControlsOpacity(0.1f) }
        assertEquals(0.35f, stored().virtualControlsOpacity)
    }

    @Test
    fun applyTypedBlankAndPresetClientUrls() {
        // The server has one empty response queued and is started before its URL is read, so the
        // probe in the last step has something to answer it.
        val server = MockWebServer().apply { enqueue(MockResponse()); start() }
        launchApp()
        openSettings(advanced = true)
        fun apply(text: String) {
            setting("settings_url_input").performTextReplacement(text)
            setting("settings_apply_url_button").performClick()
        }
        apply("play.example/webclient")
        awaitStored { it.clientUrl == "https://play.example/webclient" }
        waitForText("Client endpoint updated")

        // Input made only of spaces falls back to the default endpoint, and the text field is
        // reset to show it.
        apply("   ")
        awaitStored { it.clientUrl == ClientPreferences.DEFAULT_WEBCLIENT_URL }
        setting("settings_url_input").assertTextContains(ClientPreferences.DEFAULT_WEBCLIENT_URL)

        // The chip writes its preset URL straight to the store, with no use of the input field.
        setting("preset_home_chip").performClick()
        awaitStored { it.clientUrl == "https://polarquest.example" }

        // The status is probed again, at the URL just applied.
        apply(server.url("/client").toString())
        // Applying the mock server's URL makes the app probe it; the request's path must match the
        // one applied.
        await { server.requestCount > 0 }
        assertEquals("/client", server.takeRequest().path)
        server.shutdown()
    }

    @Test
    fun clearCacheAsksFirstThenClearsAndReloads() {
        val scenario = launchApp()
        openPlay(scenario)
        val web = shadowOf(scenario.webView())
        val cookies = CookieManager.getInstance()
        val url = ClientPreferences.DEFAULT_WEBCLIENT_URL
        cookies.setCookie(url, "session=abc")
        // The reload count is taken before any action, so the later checks can tell that exactly
        // one reload happened.
        val reloads = web.reloadInvocations
        openSettings()

        setting("settings_clear_cache_button").performClick()
        // Cancelling the confirm dialog must leave the cache, the history, the reload count and
        // the cookie all unchanged.
        compose.onNodeWithText("Cancel").performClick()
        compose.waitForIdle()
        assertFalse(web.wasClearCacheCalled() || web.wasClearHistoryCalled())
        assertEquals(reloads, web.reloadInvocations)
        assertNotNull(cookies.getCookie(url))

        setting("settings_clear_cache_button").performClick()
        compose.onNodeWithTag("confirm_clear_cache_button").performClick()
        waitForText("Login cookies & cache cleared")
        // A confirmed clear wipes the disk cache as well as history and cookies, and reloads the
        // page once.
        assertTrue(web.wasClearCacheCalled() && web.didClearCacheIncludeDiskFiles() && web.wasClearHistoryCalled())
        assertEquals(reloads + 1, web.reloadInvocations)
        assertNull(cookies.getCookie(url))
    }

    @Test
    fun consoleMessagesListedThenCleared() {
        val scenario = launchApp()
        openPlay(scenario)
        val chrome = shadowOf(scenario.webView()).webChromeClient
        repeat(81) { chrome.onConsoleMessage(ConsoleMessage("line $it", "app.js", it, ConsoleMessage.MessageLevel.LOG)) }
        openSettings(advanced = true)

        // Only the last 80 messages are kept.
        setting("settings_view_console_button").assertTextContains("View Console Logs (80)").performClick()
        compose.onNodeWithText("[LOG] line 1").assertExists()
        compose.onNodeWithText("[LOG] line 0").assertDoesNotExist()

        // Clear empties the captured list at once, so the dialog shows the empty-state text and
        // the button count goes back to 0.
        compose.onNodeWithText("Clear").performClick()
        waitForText("No console logs captured yet. Open Play to view runtime messages.")
        compose.onNodeWithText("Close").performClick()
        setting("settings_view_console_button").assertTextContains("View Console Logs (0)")
    }

    @Test
    fun resetRestoresDefaultsAndKeepsProgress() {
        // The block sets every preference away from its default and also records progress: a
        // session, play time, a custom command and a pin.
        launchApp {
            setClientUrl("https://old.example/client"); setDesktopUserAgent(true); setKeepScreenAwake(false)
            setOrientationMode(OrientationMode.LANDSCAPE); setShowVirtualControls(false); setVirtualControlsOpacity(0.5f)
            setImmersiveByDefault(true); setAutoReconnectOnDrop(false); setHapticsEnabled(false)
            setAtmosphereMode(AtmosphereMode.MINIMAL)
            incrementSessionCount(); addPlaySeconds(90); addCustomCommand("raid"); togglePinnedCommand("::home")
        }
        val before = stored()
        openSettings()
        setting("settings_reset_defaults_button").performClick()
        waitForText("Restored automatic SnowRSPS setup")
        // After a reset, only the progress fields (sessions, play seconds, pinned and custom
        // commands) keep their seeded values; everything else is back to default.
        val expected = ClientPreferences(
            totalSessions = before.totalSessions, totalPlaySeconds = before.totalPlaySeconds,
            pinnedCommands = before.pinnedCommands, customCommands = before.customCommands,
        )
        assertEquals(expected, stored())
        // The custom command seeded as "raid" is stored with the "::" prefix.
        assertEquals(listOf("::raid"), expected.customCommands)
    }

    @Test
    fun orientationLockAndKeepScreenOnOnlyOnPlay() {
        val scenario = launchApp { setOrientationMode(OrientationMode.LANDSCAPE); setKeepScreenAwake(true) }
        // Reads the requested orientation and the keep-screen-on flag on the activity's thread,
        // after Compose has gone idle.
        fun screen(): Pair<Int, Boolean> {
            var state = 0 to false
            compose.waitForIdle()
            scenario.onActivity {
                state = it.requestedOrientation to
                    (it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
            }
            return state
        }
        openPlay(scenario)
        // The landscape lock and keep-awake apply only while Play is shown; the settings tab
        // clears both.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE to true, screen())
        openSettings()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED to false, screen())

        // With AUTO, turning the device to landscape on Play collapses the open controls panel.
        setting("orientation_auto").performClick()
        compose.onNodeWithTag("nav_tab_play").performClick()
        compose.onNodeWithTag("web_controls_toggle_button").performClick()
        compose.onNodeWithTag("virtual_controls_collapse_button").assertExists()
        // AUTO sets no orientation lock, but keep-awake still holds while on Play.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED to true, screen())
        // Adding the land qualifier changes the configuration, and the open controls panel must
        // then close by itself.
        RuntimeEnvironment.setQualifiers("+land")
        compose.waitUntil(WAIT) {
            compose.onAllNodesWithTag("virtual_controls_collapse_button").fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun effectiveAtmosphereByMonthOrPinned() {
        // Day 15 of each month keeps the check away from month edges.
        fun inMonth(month: Int) = Calendar.getInstance().apply { set(2025, month, 15) }
        val byMonth = mapOf(
            Calendar.OCTOBER to AtmosphereMode.SPOOKY, Calendar.DECEMBER to AtmosphereMode.HOLIDAY,
            Calendar.JANUARY to AtmosphereMode.HOLIDAY, Calendar.NOVEMBER to AtmosphereMode.CRYO,
            Calendar.FEBRUARY to AtmosphereMode.CRYO, Calendar.SEPTEMBER to AtmosphereMode.CRYO,
        )
        byMonth.forEach { (month, mode) ->
            assertEquals(mode, SeasonalAtmosphereResolver.resolveEffective(AtmosphereMode.AUTO, inMonth(month)))
        }
        // A pinned mode is returned unchanged even in December, when AUTO would give HOLIDAY.
        AtmosphereMode.entries.filter { it != AtmosphereMode.AUTO }.forEach {
            assertEquals(it, SeasonalAtmosphereResolver.resolveEffective(it, inMonth(Calendar.DECEMBER)))
        }

        launchApp { setAtmosphereMode(AtmosphereMode.HOLIDAY) }
        openSettings()
        compose.waitUntil(WAIT) { garlandShown() }
        setting("atmosphere_minimal").performClick()
        compose.waitUntil(WAIT) { !garlandShown() }
        setting("atmosphere_auto").performClick()
        waitForText("Atmosphere: Auto")
        // The expected garland state is worked out from today's date, so the assertion holds in
        // any month.
        val today = SeasonalAtmosphereResolver.resolveEffective(AtmosphereMode.AUTO)
        assertEquals(today == AtmosphereMode.HOLIDAY, garlandShown())
    }
}
