/*
 * Tests, run under Robolectric, for the Play tab's WebView wrapper. They call the WebViewClient
 * and WebChromeClient callbacks the app installed directly, through the view's shadow, and then
 * check the Compose UI and the shadow state: loaded URL, reload and back counts, the last
 * evaluated JavaScript, haptic feedback and started activities. The small fakes for requests, load
 * errors and permission requests let each test pick the main frame, the error text or the origin.
 * idle drains the main looper and then waits for Compose, so state posted by these callbacks shows
 * up before the asserts run.
 */
package com.example.ui.webclient

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.HapticFeedbackConstants
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.appContext
import com.example.data.ClientPreferences.Companion.DEFAULT_WEBCLIENT_URL
import com.example.launchApp
import com.example.setNetworkConnected
import com.example.webView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class PlayScreenTest {
    /**
     * The rule is empty because the activity is launched by launchApp; the rule only queries and
     * drives its composition.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun ActivityScenario<MainActivity>.openPlay(): WebView {
        compose.onNodeWithTag("nav_tab_play").performClick()
        // The wait lasts until the chrome client is attached as well as the view, because tests
        // call its callbacks right away.
        compose.waitUntil(5_000) { webView()?.let { shadowOf(it).webChromeClient } != null }
        return webView()!!
    }

    private val WebView.page get() = shadowOf(this).webViewClient
    private val WebView.chrome get() = shadowOf(this).webChromeClient
    /**
     * Empty when no script has run yet, so contains checks simply fail rather than throw.
     */
    private val WebView.js get() = shadowOf(this).lastEvaluatedJavascript.orEmpty()

    /**
     * mainFrame decides whether the app treats an error as a page failure or ignores it as a
     * subresource error.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * The error code is always host lookup; only the description varies, and that is the text the
     * panel shows.
     */
    private fun error(text: String) = object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = text
    }

    /**
     * Records the app's answer. The request asks for audio and video, so the tests can check that
     * only audio is granted.
     */
    private class MicRequest(private val from: String) : PermissionRequest() {
        var granted: Array<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse(from)
        override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE)
        override fun grant(resources: Array<String>) { granted = resources }
        override fun deny() { denied = true }
    }

    /**
     * The main looper runs first so posted callbacks deliver their state, and then Compose settles
     * the UI that state changes.
     */
    private fun idle() {
        ShadowLooper.idleMainLooper()
        compose.waitForIdle()
    }

    private fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().size

    private fun waitForText(text: String) = compose.waitUntil(5_000) { count(hasText(text, substring = true)) > 0 }

    private fun waitForLoad(wv: WebView, url: String) = compose.waitUntil(5_000) { shadowOf(wv).lastLoadedUrl == url }

    /** Seeded settings have loaded once the controls toggle (seeded off) is gone. */
    private fun waitForControlsOff() = compose.waitUntil(5_000) { count(hasTestTag("web_controls_toggle_button")) == 0 }

    /**
     * Reads the haptic recorded on the first child of the Compose view inside the content frame;
     * with haptics off the test expects -1.
     */
    private fun ActivityScenario<MainActivity>.lastHaptic(): Int {
        var haptic = 0
        onActivity {
            val composeView = it.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
            haptic = shadowOf(composeView.getChildAt(0)).lastHapticFeedbackPerformed()
        }
        return haptic
    }

    @Test
    fun pageLifecycleAndErrorPanel() {
        val wv = launchApp().openPlay()
        // Progress 45 is shown as 0.45 on a 0 to 1 bar.
        wv.chrome.onProgressChanged(wv, 45)
        idle()
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.45f, 0f..1f))).assertExists()
        compose.onNodeWithTag("web_back_button").assertDoesNotExist()
        // The back button appears only once the view can go back and a page start has refreshed
        // the state.
        shadowOf(wv).setCanGoBack(true)
        wv.page.onPageStarted(wv, "https://game.example/map", null)
        idle()
        compose.onNodeWithTag("web_back_button").performClick()
        assertEquals(1, shadowOf(wv).goBackInvocations)

        wv.page.onReceivedError(wv, request(DEFAULT_WEBCLIENT_URL), error("net::ERR_NAME_NOT_RESOLVED"))
        idle()
        compose.onNodeWithText("net::ERR_NAME_NOT_RESOLVED").assertExists()
        // Loading a blank page first means the URL checked next can only have come from the retry
        // click.
        wv.loadUrl("about:blank")
        compose.onNodeWithText("Retry WebClient").performClick()
        assertEquals(DEFAULT_WEBCLIENT_URL, shadowOf(wv).lastLoadedUrl)
        // The failed page finishing is not "ready": the panel stays until a clean load finishes.
        wv.page.onPageFinished(wv, DEFAULT_WEBCLIENT_URL)
        idle()
        compose.onNodeWithTag("web_error_panel").assertExists()
        wv.page.onPageStarted(wv, DEFAULT_WEBCLIENT_URL, null)
        wv.page.onPageFinished(wv, DEFAULT_WEBCLIENT_URL)
        idle()
        compose.onNodeWithTag("web_error_panel").assertDoesNotExist()
    }

    @Test
    fun errorPanelIgnoresSubresourcesOpensBrowserHidesAndShowsRetryAttempt() {
        val wv = launchApp().openPlay()
        // An error on a subresource, not the main frame, must not raise the error panel.
        wv.page.onReceivedError(wv, request("https://game.example/ad.js", mainFrame = false), error("blocked"))
        idle()
        compose.onNodeWithTag("web_error_panel").assertDoesNotExist()

        wv.page.onReceivedError(wv, request(DEFAULT_WEBCLIENT_URL), error("net::ERR_TIMED_OUT"))
        idle()
        compose.onNodeWithText("Open Browser").performClick()
        // Open Browser hands the failing URL to another app as an ACTION_VIEW intent.
        val browser = shadowOf(appContext as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(DEFAULT_WEBCLIENT_URL, browser.dataString)
        compose.onNodeWithText("Hide").performClick()
        compose.onNodeWithTag("web_error_panel").assertDoesNotExist()

        // Auto-reconnect retries after 2 s; a failed retry shows its attempt number.
        wv.page.onReceivedError(wv, request(DEFAULT_WEBCLIENT_URL), error("net::ERR_TIMED_OUT"))
        wv.loadUrl("about:blank")
        // Auto-reconnect waits 2 s before retrying, so the looper is advanced by exactly that much
        // to trigger the retry load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitForLoad(wv, DEFAULT_WEBCLIENT_URL)
        wv.page.onReceivedError(wv, request(DEFAULT_WEBCLIENT_URL), error("net::ERR_TIMED_OUT"))
        idle()
        // When the retry fails, the panel shows the attempt number, here 1.
        compose.onNodeWithText("Reconnecting (attempt 1)…").assertExists()
    }

    @Test
    fun networkDropAndRestoreReloadsClient() {
        val scenario = launchApp()
        val wv = scenario.openPlay()
        // Waits up to 10 s until no node shows this text, before the network is cut.
        compose.waitUntil(10_000) { count(hasText("• ...")) == 0 }
        setNetworkConnected(false)
        wv.page.onReceivedError(wv, request(DEFAULT_WEBCLIENT_URL), error("net::ERR_INTERNET_DISCONNECTED"))
        idle()
        // A disconnect error together with lost connectivity shows the waiting text instead of an
        // ordinary error.
        compose.onNodeWithText("Waiting for network…").assertExists()
        compose.onNodeWithTag("nav_tab_hub").performClick()
        waitForText("No network")
        compose.onNodeWithTag("nav_tab_play").performClick()
        wv.loadUrl("about:blank")
        setNetworkConnected(true)
        // With auto-reconnect on by default, restored connectivity reloads the client URL on its
        // own and clears the panel.
        waitForLoad(wv, DEFAULT_WEBCLIENT_URL)
        compose.onNodeWithTag("web_error_panel").assertDoesNotExist()
    }

    @Test
    fun restoreWithoutAutoReconnectDoesNotReload() {
        // Auto-reconnect is off here, so when the network comes back the blank page must stay
        // loaded.
        val wv = launchApp { setAutoReconnectOnDrop(false); setShowVirtualControls(false) }.openPlay()
        waitForControlsOff()
        setNetworkConnected(false)
        idle()
        wv.loadUrl("about:blank")
        setNetworkConnected(true)
        idle()
        assertEquals("about:blank", shadowOf(wv).lastLoadedUrl)
    }

    @Test
    fun topBarReloadFullscreenAndControlsToggle() {
        val wv = launchApp { setShowVirtualControls(false) }.openPlay()
        waitForControlsOff()
        compose.onNodeWithTag("web_reload_button").performClick()
        assertEquals(1, shadowOf(wv).reloadInvocations)
        // Fullscreen hides both the top bar and the bottom navigation; leaving it brings both
        // back.
        compose.onNodeWithTag("web_fullscreen_button").performClick()
        idle()
        compose.onNodeWithTag("web_reload_button").assertDoesNotExist()
        compose.onNodeWithTag("nav_tab_hub").assertDoesNotExist()
        compose.onNodeWithTag("web_exit_fullscreen_button").performClick()
        idle()
        compose.onNodeWithTag("web_reload_button").assertExists()
        compose.onNodeWithTag("nav_tab_hub").assertExists()
    }

    @Test
    fun quickCommandDrawer() {
        val wv = launchApp().openPlay()
        compose.onNodeWithTag("web_commands_button").performClick()
        compose.onNodeWithText("::home").performClick()
        idle()
        // A preset command is sent into the page as a quoted JavaScript string and also copied to
        // the clipboard; the drawer then closes.
        assertTrue(wv.js.contains("\"::home\""))
        val clipboard = appContext.getSystemService(ClipboardManager::class.java)!!
        assertEquals("::home", clipboard.primaryClip!!.getItemAt(0).text.toString())
        compose.onNodeWithTag("hud_custom_command_input").assertDoesNotExist()

        compose.onNodeWithTag("web_commands_button").performClick()
        // Typed text without the prefix is sent as "::bank".
        compose.onNodeWithTag("hud_custom_command_input").performTextInput("bank")
        compose.onNodeWithTag("hud_send_command_button").performClick()
        assertTrue(wv.js.contains("\"::bank\""))

        compose.onNodeWithTag("web_commands_button").performClick()
        val before = wv.js
        // Blank input sends nothing and leaves the drawer open.
        compose.onNodeWithTag("hud_custom_command_input").performTextInput("   ")
        compose.onNodeWithTag("hud_send_command_button").performClick()
        assertEquals(before, wv.js)
        compose.onNodeWithTag("hud_custom_command_input").assertExists()
    }

    @Test
    fun virtualGamingDock() {
        val scenario = launchApp()
        val wv = scenario.openPlay()
        compose.onNodeWithTag("web_controls_toggle_button").performClick()
        // Controls in the dock can sit off-screen, so each one is scrolled into view before it is
        // clicked.
        fun dock(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()
        dock("virtual_shift_toggle")
        assertTrue(wv.js.contains("'Shift'") && wv.js.contains("keydown"))
        dock("virtual_key_f1")
        // Shift stays latched after its toggle, so the F1 key event carries shiftKey true.
        assertTrue(wv.js.contains("\"F1\"") && wv.js.contains("shiftKey: true"))

        dock("virtual_right_click_toggle")
        compose.onNodeWithTag("right_click_tap_layer").performTouchInput { click(Offset(120f, 150f)) }
        idle()
        val density = wv.resources.displayMetrics.density.coerceAtLeast(1f)
        // Tap coordinates are divided by the display density, which is held at 1 or more, so a tap
        // at x 120 reaches the page as 120 / density CSS pixels. One tap ends right-click mode.
        assertTrue(wv.js.contains("contextmenu") && wv.js.contains("var x = ${120f / density};"))
        compose.onNodeWithTag("right_click_tap_layer").assertDoesNotExist()
        dock("virtual_right_click_toggle")
        val beforeCancel = wv.js
        compose.onNodeWithTag("right_click_cancel_button").performClick()
        compose.onNodeWithTag("right_click_tap_layer").assertDoesNotExist()
        // Cancel closes right-click mode without running any script.
        assertEquals(beforeCancel, wv.js)

        dock("virtual_dpad_toggle")
        // Pressing and releasing the pad send separate keydown and keyup events for the same arrow
        // key.
        compose.onNodeWithTag("dpad_up").performTouchInput { down(center) }
        assertTrue(wv.js.contains("'keydown'") && wv.js.contains("ArrowUp"))
        compose.onNodeWithTag("dpad_up").performTouchInput { up() }
        assertTrue(wv.js.contains("'keyup'") && wv.js.contains("ArrowUp"))

        dock("virtual_mute_toggle")
        waitForText("Client audio muted")
        assertTrue(wv.js.contains("muted = true"))
        dock("virtual_fit_screen_button")
        waitForText("Screen zoom reset")
        assertTrue(wv.js.contains("window.scrollTo(0, 0)"))
        // The dock's buttons give a TEXT_HANDLE_MOVE haptic by default.
        assertEquals(HapticFeedbackConstants.TEXT_HANDLE_MOVE, scenario.lastHaptic())
    }

    @Test
    fun offPlayTheClientStaysComposedButShowsAndTakesNothing() {
        val scenario = launchApp()
        val wv = scenario.openPlay()
        compose.onNodeWithTag("nav_tab_hub").performClick()
        compose.onNodeWithTag("web_reload_button").assertDoesNotExist()
        // Leaving Play keeps the same WebView instance and hides its top bar.
        assertSame(wv, scenario.webView())
        // The Hub below the composed client still takes its taps.
        compose.onNodeWithTag("hub_lazy_column").performScrollToNode(hasTestTag("hub_play_button"))
        compose.onNodeWithTag("hub_play_button").performClick()
        compose.onNodeWithTag("web_reload_button").assertExists()
    }

    @Test
    fun noHapticWithHapticsOff() {
        val scenario = launchApp { setHapticsEnabled(false); setShowVirtualControls(false) }
        val wv = scenario.openPlay()
        waitForControlsOff()
        compose.onNodeWithTag("web_reload_button").performClick()
        assertEquals(1, shadowOf(wv).reloadInvocations)
        assertEquals(-1, scenario.lastHaptic())
    }

    @Test
    fun permissionsPopupsAndIntentLinks() {
        val scenario = launchApp()
        val wv = scenario.openPlay()
        val trusted = MicRequest("https://game.example")
        wv.chrome.onPermissionRequest(trusted)
        scenario.onActivity { activity ->
            val asked = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions)
            shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        }
        // The trusted origin gets audio capture only after the runtime permission is granted, and
        // never video.
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE), trusted.granted)
        val other = MicRequest("https://other.example")
        wv.chrome.onPermissionRequest(other)
        // An origin outside the allowed set is denied straight away.
        assertTrue(other.denied)

        val transport = wv.WebViewTransport()
        // The popup gets a new WebView through the transport message; its first page start is
        // loaded in the main view.
        wv.chrome.onCreateWindow(wv, false, true, Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport })
        shadowOf(transport.webView).webViewClient.onPageStarted(transport.webView, "https://game.example/hiscores", null)
        idle()
        assertEquals("https://game.example/hiscores", shadowOf(wv).lastLoadedUrl)

        // An intent link with a percent-encoded https fallback is consumed, and the decoded
        // fallback loads in the WebView.
        val link = "intent://store#Intent;scheme=snow;S.browser_fallback_url=https%3A%2F%2Fgame.example%2Fstore;end"
        assertTrue(wv.page.shouldOverrideUrlLoading(wv, request(link)))
        assertEquals("https://game.example/store", shadowOf(wv).lastLoadedUrl)
    }

    @Test
    fun refusedOrUntrustedMicrophoneIsDeniedAndOtherSchemesGoToAnotherApp() {
        val scenario = launchApp()
        val wv = scenario.openPlay()
        // A plain-http origin is denied even though its host matches the trusted one.
        val plainHttp = MicRequest("http://game.example")
        wv.chrome.onPermissionRequest(plainHttp)
        assertTrue(plainHttp.denied)
        // This origin reaches the runtime prompt; refusing it denies the request and grants
        // nothing.
        val refused = MicRequest("https://play.northgame.example")
        wv.chrome.onPermissionRequest(refused)
        scenario.onActivity { activity ->
            val asked = shadowOf(activity).lastRequestedPermission
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        assertTrue(refused.denied && refused.granted == null)

        // Schemes the WebView does not load are handed to another app as ACTION_VIEW intents.
        assertTrue(wv.page.shouldOverrideUrlLoading(wv, request("market://details?id=game")))
        val handedOff = shadowOf(appContext as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, handedOff.action)
        assertEquals("market://details?id=game", handedOff.dataString)
        // An intent link naming a package, with no fallback, starts an activity for its scheme and
        // path.
        assertTrue(wv.page.shouldOverrideUrlLoading(wv, request("intent://store#Intent;scheme=snow;package=game.app;end")))
        assertEquals("snow://store", shadowOf(appContext as Application).nextStartedActivity.dataString)
        val localFallback = "intent://store#Intent;scheme=snow;S.browser_fallback_url=file%3A%2F%2F%2Fdata%2Fprefs.xml;end"
        assertTrue(wv.page.shouldOverrideUrlLoading(wv, request(localFallback)))
        // A file: fallback is not loaded into the WebView, though the link is still consumed.
        assertTrue(shadowOf(wv).lastLoadedUrl?.startsWith("file:") != true)
        // Ordinary https navigation is left for the WebView to load.
        assertTrue(!wv.page.shouldOverrideUrlLoading(wv, request("https://game.example/news")))
    }
}
