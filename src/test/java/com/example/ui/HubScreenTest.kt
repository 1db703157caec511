/*
 * Drives the hub tab of the launched app: the client status check against a local MockWebServer,
 * the portal links, the vote streak and daily key claim, the milestone badges and the share
 * button. Helpers scroll the hub lazy list to a control, pump the main looper while waiting, and
 * read back the stored preferences. Date keys come from SeasonalAtmosphereResolver.todayDateKey
 * with the calendar shifted by whole days, so seeded votes and claims line up with the app's
 * today.
 */
package com.example.ui

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.appContext
import com.example.data.ClientPreferences
import com.example.data.ClientPreferencesRepository
import com.example.data.SnowKnowledgeData
import com.example.launchApp
import com.example.ui.components.SeasonalAtmosphereResolver
import com.example.webView
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(AndroidJUnit4::class)
class HubScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val repo get() = ClientPreferencesRepository(appContext)
    private fun prefs() = runBlocking { repo.preferencesFlow.first() }
    /**
     * dayKey(0) is today's key and dayKey(-1) yesterday's. The shift goes through Calendar, so
     * month ends roll over.
     */
    private fun dayKey(offset: Int) =
        SeasonalAtmosphereResolver.todayDateKey(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) })

    private fun hub(tag: String): SemanticsNodeInteraction {
        compose.onNodeWithTag("hub_lazy_column").performScrollToNode(hasTestTag(tag))
        // A tall card can leave the control below the fold after the list reaches its item.
        return compose.onNodeWithTag(tag).performScrollTo()
    }

    // Results land through main-looper messages, which waitUntil alone does not run under Robolectric.
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }

    private fun waitForText(text: String) = waitFor { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForBadge(id: String, unlocked: Boolean) {
        // Scrolls to the badge first, then waits until one of its children carries the Locked or
        // Unlocked description.
        hub("milestone_$id")
        val look = hasAnyChild(hasContentDescription(if (unlocked) "Unlocked" else "Locked"))
        waitFor { compose.onAllNodes(hasTestTag("milestone_$id") and look).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Every request gets an empty response with the given status code, whatever its path.
     */
    private fun serverAnswering(code: Int) = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(code)
        }
        start()
    }

    /**
     * Takes only the next started activity. It returns that activity's data string if it is a VIEW
     * intent, and null otherwise.
     */
    private fun startedUrl() = shadowOf(appContext as Application).nextStartedActivity
        ?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun statusIsOnlineForTheClientUrlThenOfflineAfterRefresh() {
        // A 200 from the client URL shows Online with the code. After the server shuts down, a
        // refresh must turn the status Offline.
        val server = serverAnswering(200)
        val url = server.url("/webclient").toString()
        launchApp { setClientUrl(url) }
        waitForText("Online")
        hub("hub_status_text").assertTextContains("HTTP 200", substring = true)
        waitForText(url)
        server.shutdown()
        hub("hub_refresh_status_button").performClick()
        waitForText("Offline")
    }

    @Test
    fun codesUpTo405CountAsOnlineOthersAsOffline() {
        // Each pair is a response code and the status text it should produce. Each launch is
        // closed before its server shuts down.
        for ((code, shown) in listOf(404 to "Online • ", 503 to "Offline • HTTP 503")) {
            val server = serverAnswering(code)
            launchApp { setClientUrl(server.url("/").toString()) }.use {
                waitForText("HTTP $code")
                hub("hub_status_text").assertTextContains(shown, substring = true)
            }
            server.shutdown()
        }
    }

    @Test
    fun playAndInClientLinkLoadInPlayAndOutsideLinksOpenTheBrowser() {
        val scenario = launchApp()
        hub("hub_play_button").performClick()
        waitFor { scenario.webView() != null }
        compose.onNodeWithTag("nav_tab_play").assertIsSelected()
        assertEquals(ClientPreferences.DEFAULT_WEBCLIENT_URL, shadowOf(scenario.webView()).lastLoadedUrl)

        compose.onNodeWithTag("nav_tab_hub").performClick()
        // The webclient portal link loads inside Play. The hiscores link starts a VIEW intent
        // instead, and Hub stays selected.
        hub("portal_link_webclient").performClick()
        compose.onNodeWithTag("nav_tab_play").assertIsSelected()
        assertEquals(SnowKnowledgeData.URL_WEBCLIENT, shadowOf(scenario.webView()).lastLoadedUrl)

        compose.onNodeWithTag("nav_tab_hub").performClick()
        hub("portal_link_hiscores").performClick()
        assertEquals(SnowKnowledgeData.URL_HISCORES, startedUrl())
        compose.onNodeWithTag("nav_tab_hub").assertIsSelected()
    }

    @Test
    fun voteStoresStreakAndOpensVotePageDailyClaimRunsDaily() {
        // A claim seeded for yesterday makes today's claim the second one, so dailyClaimCount
        // reaches 2.
        val scenario = launchApp { markDailyClaimed(dayKey(-1)) }
        hub("portal_link_vote").performClick()
        assertEquals(SnowKnowledgeData.URL_VOTE, startedUrl())
        // The vote click stores a streak of 1 keyed to today and starts the vote cooldown.
        waitFor { prefs().voteStreakDays == 1 }
        assertEquals(dayKey(0), prefs().lastVoteDateKey)
        hub("hub_daily_claim_button")
        waitForText("Vote streak: 1 days")
        waitForText("Vote cooldown running")

        hub("hub_daily_claim_button").assertTextContains("Claim Daily Key").performClick()
        waitFor { prefs().dailyClaimCount == 2 }
        assertEquals(dayKey(0), prefs().lastDailyDateKey)
        waitForText("Daily Best Key logged — running ::daily")
        waitFor { scenario.webView() != null }
        val webView = scenario.webView()!!
        // Robolectric's WebView loads no real page, so onPageFinished is called by hand on the
        // activity. The script evaluated after it must name ::daily.
        scenario.onActivity { shadowOf(webView).webViewClient.onPageFinished(webView, webView.url) }
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"::daily\""))
    }

    @Test
    fun cooldownStreakByTodaysDateAndSameDayClaimCountsOnce() {
        // oldVoteMs is one millisecond past the cooldown. The seeded vote is a minute later, so it
        // is still inside the cooldown.
        val oldVoteMs = System.currentTimeMillis() - ClientPreferences.VOTE_COOLDOWN_MS - 1
        launchApp {
            recordVoteWithStreak(oldVoteMs + 60_000, dayKey(-1), dayKey(-2))
            markDailyClaimed(dayKey(0))
        }
        hub("hub_daily_claim_button")
        waitForText("Vote cooldown running")
        // Storing the older time moves the last vote out of the cooldown, so the hub switches to
        // Vote ready now.
        runBlocking { repo.recordVoteWithStreak(oldVoteMs, dayKey(-1), dayKey(-2)) }
        waitForText("Vote ready now")
        // Clicks vote and waits for a new stored timestamp, because the streak alone may not
        // change.
        fun voteNow(): Int {
            val before = prefs().lastVoteTimestampMs
            hub("portal_link_vote").performClick()
            waitFor { prefs().lastVoteTimestampMs != before }
            return prefs().voteStreakDays
        }
        // Yesterday's seeded vote makes today's vote the second day. A second vote today leaves
        // the streak at 2.
        assertEquals(2, voteNow())
        assertEquals(2, voteNow())

        // Today was seeded as claimed, so the button reads Claimed Today and a click keeps the
        // count at 1.
        hub("hub_daily_claim_button").assertTextContains("Claimed Today", substring = true).performClick()
        waitForText("Daily Best Key logged")
        assertEquals(1, prefs().dailyClaimCount)
    }

    @Test
    fun badgesUnlockFromStoredCountersAndShareCopiesStats() {
        launchApp {
            incrementSessionCount()
            // One session and 1800 seconds unlock first_frost and frozen_grinder but not
            // citadel_veteran.
            addPlaySeconds(1800)
        }
        waitForBadge("first_frost", true)
        waitForBadge("frozen_grinder", true)
        waitForBadge("citadel_veteran", false)

        hub("hub_share_button").performClick()
        val clip = appContext.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text.toString()
        // The share text must end with this stats summary, in which 1800 s shows as 30m. The
        // confirmation text repeats it.
        val stats = "(${SeasonalAtmosphereResolver.yearsOnline()}+ Yrs Never Wiped) • 1 Sessions (30m) • 0d Vote Streak • 2/6 Milestones"
        assertTrue(clip, clip.endsWith(stats))
        waitForText("$stats to clipboard")
    }

    @Test
    fun eachBadgeUnlocksExactlyAtItsThreshold() {
        launchApp {
            // 1799 s is one second under the 1800 that unlocked frozen_grinder in the test above,
            // and 9 sessions leave citadel_veteran locked. The loop stores three consecutive voted
            // and claimed days, and one custom command is added.
            repeat(9) { incrementSessionCount() }
            addPlaySeconds(1799)
            for (day in -3..-1) {
                recordVoteWithStreak(0L, dayKey(day), dayKey(day - 1))
                markDailyClaimed(dayKey(day))
            }
            addCustomCommand("x")
        }
        val unlocked = mapOf(
            "first_frost" to true, "frozen_grinder" to false, "citadel_veteran" to false,
            "streak_keeper" to true, "daily_grinder" to true, "macro_architect" to true,
        )
        // first_frost comes first, so the stored counters are shown before any locked badge is checked.
        unlocked.forEach { (id, open) -> waitForBadge(id, open) }
    }
}
