/*
 * Tests the preferences repository directly and reads the result back through the first value of
 * preferencesFlow after each change. The tests cover the vote streak and daily claim counters, the
 * pinned and custom command lists, clamping of the controls opacity, URL normalizing, and what a
 * reset keeps.
 */
package com.example.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.appContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ClientPreferencesRepositoryTest {
    private val repo = ClientPreferencesRepository(appContext)
    private val defaultPins = ClientPreferences.DEFAULT_PINNED_COMMANDS

    private suspend fun stored() = repo.preferencesFlow.first()

    @Test
    fun voteStreakFollowsConsecutiveDaysUpToTenAndDailyClaimsCountDistinctDays() = runBlocking {
        // Each call passes the vote time, today's key and yesterday's key. The test expects a vote
        // whose yesterday key matches the stored last vote to extend the streak, and a second vote
        // on d2 to leave it at 2.
        repo.recordVoteWithStreak(10L, "d1", "d0")
        repo.recordVoteWithStreak(20L, "d2", "d1")
        repo.recordVoteWithStreak(30L, "d2", "d1")
        assertEquals(2, stored().voteStreakDays)
        // Days 3 to 12 would make 12 consecutive days, yet the streak stops at 10. The last vote's
        // key and time are still stored.
        for (day in 3..12) repo.recordVoteWithStreak(day * 10L, "d$day", "d${day - 1}")
        stored().let {
            assertEquals(10, it.voteStreakDays)
            assertEquals("d12", it.lastVoteDateKey)
            assertEquals(120L, it.lastVoteTimestampMs)
        }
        // d20 does not follow d12, so the streak restarts at 1.
        repo.recordVoteWithStreak(200L, "d20", "d19")
        assertEquals(1, stored().voteStreakDays)

        // Claiming d1 twice counts once, so three calls give a count of 2.
        repo.markDailyClaimed("d1")
        repo.markDailyClaimed("d1")
        repo.markDailyClaimed("d2")
        stored().let {
            assertEquals(2, it.dailyClaimCount)
            assertEquals("d2", it.lastDailyDateKey)
        }
    }

    @Test
    fun pinsStartFromDefaultsAndFollowCustomCommands() = runBlocking {
        // Surrounding spaces are trimmed, so toggling " ::bank " unpins the default ::bank.
        repo.togglePinnedCommand(" ::bank ")
        assertEquals(defaultPins - "::bank", stored().pinnedCommands)

        // A bare word gets the :: prefix and is pinned when added. An all-blank entry is dropped.
        repo.addCustomCommand("  raid ")
        repo.addCustomCommand("   ")
        stored().let {
            assertEquals(listOf("::raid"), it.customCommands)
            assertEquals(defaultPins - "::bank" + "::raid", it.pinnedCommands)
        }
        repo.removeCustomCommand(" ::raid")
        stored().let {
            assertEquals(emptyList<String>(), it.customCommands)
            assertEquals(defaultPins - "::bank", it.pinnedCommands)
        }
        repo.togglePinnedCommand("::bank")
        assertEquals(defaultPins, stored().pinnedCommands)
    }

    @Test
    fun opacityIsClampedAndClientUrlNormalized() = runBlocking {
        // The expected values show a lower bound of 0.35 and an upper bound of 1.
        repo.setVirtualControlsOpacity(0.1f)
        assertEquals(0.35f, stored().virtualControlsOpacity)
        repo.setVirtualControlsOpacity(1.5f)
        assertEquals(1f, stored().virtualControlsOpacity)
        repo.setVirtualControlsOpacity(0.6f)
        assertEquals(0.6f, stored().virtualControlsOpacity)

        repo.setClientUrl("  play.example/client ")
        assertEquals("https://play.example/client", stored().clientUrl)
        repo.setClientUrl("http://lan.example:8080")
        assertEquals("http://lan.example:8080", stored().clientUrl)
        repo.setClientUrl("   ")
        assertEquals(ClientPreferences.DEFAULT_WEBCLIENT_URL, stored().clientUrl)
    }

    @Test
    fun resetRestoresDefaultSettingsAndKeepsProgressAndCommands() = runBlocking {
        // A fresh store must equal the default ClientPreferences, so every later difference comes
        // from the calls below.
        assertEquals(ClientPreferences(), stored())

        repo.setClientUrl("lan.example")
        repo.setDesktopUserAgent(true)
        repo.setKeepScreenAwake(false)
        repo.setOrientationMode(OrientationMode.PORTRAIT)
        repo.setShowVirtualControls(false)
        repo.setVirtualControlsOpacity(0.5f)
        repo.setAutoLaunchClient(true)
        repo.setImmersiveByDefault(true)
        repo.setAutoReconnectOnDrop(false)
        repo.setHapticsEnabled(false)
        repo.setAtmosphereMode(AtmosphereMode.MINIMAL)
        repo.incrementSessionCount()
        repo.addPlaySeconds(90L)
        // The negative amount leaves the total at 90, as the expected value shows.
        repo.addPlaySeconds(-5L)
        repo.recordVoteWithStreak(7L, "d1", "d0")
        repo.markDailyClaimed("d1")
        repo.addCustomCommand("raid")
        val kept = ClientPreferences(
            totalPlaySeconds = 90L,
            totalSessions = 1,
            lastVoteTimestampMs = 7L,
            voteStreakDays = 1,
            lastVoteDateKey = "d1",
            lastDailyDateKey = "d1",
            dailyClaimCount = 1,
            pinnedCommands = defaultPins + "::raid",
            customCommands = listOf("::raid"),
        )
        val changed = kept.copy(
            clientUrl = "https://lan.example",
            desktopUserAgent = true,
            keepScreenAwake = false,
            orientationMode = OrientationMode.PORTRAIT,
            showVirtualControls = false,
            virtualControlsOpacity = 0.5f,
            autoLaunchClient = true,
            immersiveByDefault = true,
            autoReconnectOnDrop = false,
            hapticsEnabled = false,
            atmosphereMode = AtmosphereMode.MINIMAL,
        )
        assertEquals(changed, stored())

        // The reset returns every setting to its default. Play time, sessions, vote and daily
        // data, and both command lists stay as they were.
        repo.resetToRecommended()
        assertEquals(kept, stored())
    }
}
