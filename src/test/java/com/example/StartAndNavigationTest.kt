/*
 * Launches the whole app through launchApp and checks which tab it starts on, how the stored start
 * options change that, and how tabs switch, finding Compose nodes by test tag. Each test starts
 * from the preferences it seeds. The auto-launch case waits until scenario.webView() finds a
 * WebView before it checks the Play tab.
 */
package com.example

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.ClientPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StartAndNavigationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun startsOnHubAndAutoOpensPlayWhenStored() {
        // With no seed, Hub must be the selected tab. The use block closes this scenario before
        // the second launch.
        launchApp().use {
            compose.waitForIdle()
            compose.onNodeWithTag("nav_tab_hub").assertIsSelected()
        }

        // Seeding autoLaunchClient makes the app start on Play, with the default webclient URL
        // loaded into the composed WebView.
        val scenario = launchApp { setAutoLaunchClient(true) }
        compose.waitUntil(5_000) { scenario.webView() != null }
        compose.onNodeWithTag("nav_tab_play").assertIsSelected()
        assertEquals(ClientPreferences.DEFAULT_WEBCLIENT_URL, shadowOf(scenario.webView()).lastLoadedUrl)
    }

    @Test
    fun fullScreenModeStoredStartsImmersiveOnPlay() {
        launchApp { setAutoLaunchClient(true); setImmersiveByDefault(true) }
        compose.waitForIdle()
        // Immersive hides the system bars and with them the tab bar.
        compose.onNodeWithTag("nav_tab_hub").assertDoesNotExist()
    }

    @Test
    fun bottomBarSwitchesTabsAndEachKeepsItsState() {
        launchApp()
        compose.waitForIdle()
        compose.onNodeWithTag("nav_tab_codex").performClick()
        compose.onNodeWithTag("codex_tab_progression").performClick()
        // The loop visits all four tabs and ends on codex, so the check after it shows that the
        // codex sub-tab picked earlier survives leaving and re-entering the tab.
        for (tab in listOf("settings", "play", "hub", "codex")) {
            compose.onNodeWithTag("nav_tab_$tab").performClick()
            compose.onNodeWithTag("nav_tab_$tab").assertIsSelected()
        }
        compose.onNodeWithTag("codex_tab_progression").assertIsSelected()
    }

    @Test
    fun wideLayoutUsesTheRail() {
        // 800dp of width selects the wide layout. The qualifiers are set before launchApp so the
        // activity starts with them.
        RuntimeEnvironment.setQualifiers("w800dp-h600dp")
        launchApp()
        compose.waitForIdle()
        val hub = compose.onNodeWithTag("nav_tab_hub").fetchSemanticsNode().boundsInRoot
        val settings = compose.onNodeWithTag("nav_tab_settings").fetchSemanticsNode().boundsInRoot
        // A rail stacks the tabs down the left edge; a bottom bar would line them up side by side.
        assertTrue(settings.top > hub.top && settings.left == hub.left)
        compose.onNodeWithTag("nav_tab_settings").performClick()
        compose.onNodeWithTag("nav_tab_settings").assertIsSelected()
    }
}
