/*
 * Drives the codex tab of the launched app: search and category filters, the copy, run and pin
 * buttons, custom commands, and the rules and progression links. Helpers scroll the codex lazy
 * list to a node before each check. A run is checked through the web view's last evaluated
 * JavaScript, so tests that run commands visit Play first to create the web view. Pins and custom
 * commands are confirmed by reading the stored preferences.
 */
package com.example.ui

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.appContext
import com.example.data.ClientPreferencesRepository
import com.example.data.SnowKnowledgeData
import com.example.launchApp
import com.example.webView
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class CodexScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Reads the stored preferences once, blocking, to check what the UI actions wrote.
     */
    private fun prefs() = runBlocking { ClientPreferencesRepository(appContext).preferencesFlow.first() }
    private fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().size
    /**
     * waitFor polls until a node matching the matcher exists, and gone polls until no node carries
     * the tag. Each fails after 5 seconds.
     */
    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(5_000) { count(matcher) > 0 }
    private fun gone(tag: String) = compose.waitUntil(5_000) { count(hasTestTag(tag)) == 0 }

    /** Scrolls the codex list to [matcher], waiting for the list to hold it. */
    private fun codex(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        compose.waitUntil(5_000) {
            // performScrollToNode throws while the list holds no match yet. runCatching turns each
            // failed try into another poll, until the 5-second limit.
            runCatching { compose.onNodeWithTag("codex_lazy_column").performScrollToNode(matcher) }.isSuccess
        }
        return compose.onNode(matcher)
    }

    private fun codex(tag: String) = codex(hasTestTag(tag))

    private fun openCodex() = compose.onNodeWithTag("nav_tab_codex").performClick()

    /** Visits Play once, so the web view exists before commands run from the codex. */
    private fun startWithWebView(): ActivityScenario<MainActivity> {
        val scenario = launchApp()
        compose.onNodeWithTag("nav_tab_play").performClick()
        compose.waitUntil(5_000) { scenario.webView() != null }
        openCodex()
        return scenario
    }

    /** Waits for the JavaScript that types [command] into the client and returns it. */
    private fun injected(scenario: ActivityScenario<MainActivity>, command: String): String {
        val web = shadowOf(scenario.webView())
        // The wait keys on the var cmd line that holds the command string. The whole script is
        // returned so callers can check its other parts.
        compose.waitUntil(5_000) { web.lastEvaluatedJavascript?.contains("var cmd = \"$command\";") == true }
        compose.onNodeWithTag("nav_tab_play").assertIsSelected()
        return web.lastEvaluatedJavascript
    }

    @Test
    fun queryAndCategoryFilterThenResetFilters() {
        launchApp()
        openCodex()
        // "portals" is only in ::home's description; ::daily, listed next, drops out.
        compose.onNodeWithTag("codex_search_field").performTextInput("portals")
        codex("codex_command_::home")
        gone("codex_command_::daily")
        codex("codex_clear_search").performClick()
        codex("codex_command_::daily")

        // With the search cleared, the combat category alone filters the list, so ::home is
        // hidden.
        codex("codex_category_combat").performScrollTo().performClick()
        codex("codex_command_::nubraid")
        gone("codex_command_::home")

        // A query and a category are both active here, so the reset button must clear both.
        // Afterwards All is selected again.
        compose.onNodeWithTag("codex_search_field").performTextInput("portals")
        codex("codex_reset_filters").performClick()
        codex("codex_command_::home")
        codex("codex_command_::daily")
        codex("codex_category_all").assertIsSelected()
    }

    @Test
    fun copyRunAndPinReachClipboardClientAndQuickHud() {
        val scenario = startWithWebView()
        codex("codex_copy_::bank").performClick()
        val clipboard = appContext.getSystemService(ClipboardManager::class.java)
        // On a null text, toString gives the string null, so a missing clip fails the comparison
        // instead of throwing.
        assertEquals("::bank", clipboard?.primaryClip?.getItemAt(0)?.text.toString())
        waitFor(hasText("Copied ::bank to clipboard"))

        codex("codex_run_::bank").performClick()
        // A command sent whole is expected to carry if (true) in the injected script.
        assertTrue(injected(scenario, "::bank").contains("if (true)"))
        // Running a command leaves Play selected, so the codex tab is reopened before the next
        // button.
        openCodex()
        // ::ref takes an argument, so the command is typed without Enter.
        codex("codex_run_::ref").performClick()
        assertTrue(injected(scenario, "::ref ").contains("if (false)"))

        openCodex()
        // Pinning ::train changes its button description to Unpin. The Quick HUD on Play then
        // lists it once the command bar is opened.
        codex("codex_pin_::train").performClick()
        codex(hasContentDescription("Unpin ::train from Quick HUD"))
        compose.onNodeWithTag("nav_tab_play").performClick()
        compose.onNodeWithContentDescription("Command bar").performClick()
        waitFor(hasTestTag("hud_quick_command_::train"))
    }

    @Test
    fun customCommandIsListedFirstPinnedBlankIgnoredAndRemoved() {
        launchApp()
        openCodex()
        codex("codex_add_custom_button").performClick()
        compose.onNodeWithTag("codex_custom_input").performTextInput("dz")
        compose.onNodeWithTag("codex_custom_save").performClick()
        waitFor(hasText("Saved ::dz to Quick HUD"))
        codex(hasContentDescription("Unpin ::dz from Quick HUD"))
        // IndexForKey maps a lazy item key to its position, so ::dz must come before the catalog's
        // ::home.
        val indexOf = compose.onNodeWithTag("codex_lazy_column").fetchSemanticsNode().config[SemanticsProperties.IndexForKey]
        assertTrue(indexOf("::dz") < indexOf("::home"))
        assertTrue("::dz" in prefs().pinnedCommands)

        codex("codex_add_custom_button").performClick()
        // A blank entry can be saved without error but leaves the stored custom list unchanged.
        compose.onNodeWithTag("codex_custom_input").performTextInput("   ")
        compose.onNodeWithTag("codex_custom_save").performClick()
        compose.waitForIdle()
        assertEquals(listOf("::dz"), prefs().customCommands)

        // Removing the custom command also drops it from the stored pins.
        codex("codex_remove_::dz").performClick()
        gone("codex_command_::dz")
        assertTrue(prefs().customCommands.isEmpty())
        assertTrue("::dz" !in prefs().pinnedCommands)
    }

    @Test
    fun fullRulesOpensTheRulesPageAndStepAndWarpRunTheirCommands() {
        val scenario = startWithWebView()
        codex(hasText(SnowKnowledgeData.serverRules.last().title))
        codex("codex_full_rules").performClick()
        // Started intents that are not ACTION_VIEW are skipped. first throws if the sequence runs
        // out, which is when nextStartedActivity returns null.
        val started = generateSequence { shadowOf(appContext as Application).nextStartedActivity }
            .first { it.action == Intent.ACTION_VIEW }
        assertEquals(SnowKnowledgeData.URL_RULES, started.dataString)

        compose.onNodeWithTag("codex_tab_progression").performClick()
        // Step 3 of the progression tab is expected to run ::claimvote as a whole command, with if
        // (true).
        codex("codex_step_3").performClick()
        assertTrue(injected(scenario, "::claimvote").contains("if (true)"))
        openCodex()
        compose.onNodeWithTag("codex_tab_progression").performClick()
        codex("codex_warp_::ragnarok").performClick()
        injected(scenario, "::ragnarok")
    }

    @Test
    fun catalogCommandUnpinsButHasNoRemoveAndCancelStoresNothing() {
        launchApp()
        openCodex()
        codex("codex_command_::home")
        // A catalog command has no remove button, and the clear-search button is absent while the
        // query is empty.
        assertEquals(0, count(hasTestTag("codex_remove_::home")) + count(hasTestTag("codex_clear_search")))
        // One click leaves ::home unpinned, with a Pin description and no entry in the stored
        // pins.
        codex("codex_pin_::home").performClick()
        codex(hasContentDescription("Pin ::home to Quick HUD"))
        assertTrue("::home" !in prefs().pinnedCommands)

        codex("codex_add_custom_button").performClick()
        compose.onNodeWithTag("codex_custom_input").performTextInput("dz")
        // Cancel closes the input, and the typed dz is not saved.
        compose.onNodeWithTag("codex_custom_cancel").performClick()
        compose.waitForIdle()
        assertEquals(0, count(hasTestTag("codex_custom_input")))
        assertTrue(prefs().customCommands.isEmpty())
    }
}
