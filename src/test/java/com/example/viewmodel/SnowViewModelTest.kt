/*
 * Robolectric tests that build SnowViewModel with the network marked connected and check how it
 * stores Play time through ClientPreferencesRepository, builds the quick HUD list from pins and
 * retries after page errors. Each test moves the paused main looper through fake time and reads
 * back state. awaitValue and playUntil poll because some results only appear after ticks or
 * background writes.
 */
package com.example.viewmodel

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.appContext
import com.example.data.ClientPreferences
import com.example.data.ClientPreferencesRepository
import com.example.data.ReconnectState
import com.example.data.SnowKnowledgeData
import com.example.setNetworkConnected
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class SnowViewModelTest {
    private val repo = ClientPreferencesRepository(appContext)
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun newViewModel(): SnowViewModel {
        setNetworkConnected(true)
        // Idling once right after construction runs the work the view model queued on the main
        // thread before a test acts on it.
        return SnowViewModel(appContext as Application).also { ShadowLooper.idleMainLooper() }
    }

    /** Runs the main looper until [actual] gives [expected] (DataStore writes land on another thread). */
    private fun <T> awaitValue(expected: T, actual: () -> T) {
        repeat(500) {
            if (actual() == expected) return
            ShadowLooper.idleMainLooper()
            // The real sleep gives DataStore's background thread time to finish its write, since
            // idling the looper only runs main-thread work.
            Thread.sleep(10)
        }
        assertEquals(expected, actual())
    }

    private fun stored() = runBlocking { repo.preferencesFlow.first() }.let { it.totalSessions to it.totalPlaySeconds }

    /** Lets the Play timer tick until [seconds] have been counted on Play. */
    private fun playUntil(vm: SnowViewModel, seconds: Long) {
        repeat(5000) {
            if (vm.webState.value.sessionElapsedSeconds >= seconds) return
            // Steps of 200 ms of fake time, so 5000 rounds cover up to 1000 counted seconds.
            looper.idleFor(Duration.ofMillis(200))
            Thread.sleep(1)
        }
        assertEquals(seconds, vm.webState.value.sessionElapsedSeconds)
    }

    @Test
    fun playCountsOneSessionPerVisitAndSavesSecondsInBatchesAndOnLeaving() {
        val vm = newViewModel()
        vm.setPlayActive(true)
        playUntil(vm, 14)
        // At 14 s the session is already counted but no seconds are saved yet. At 15 s one batch
        // of 15 is written, and leaving Play at 20 writes the remaining 5.
        awaitValue(1 to 0L, ::stored)
        playUntil(vm, 15)
        awaitValue(1 to 15L, ::stored)
        playUntil(vm, 20)
        vm.setPlayActive(false)
        awaitValue(1 to 20L, ::stored)

        // A second Play visit in the same view model adds seconds but no new session.
        vm.setPlayActive(true)
        playUntil(vm, 23)
        vm.setPlayActive(false)
        awaitValue(1 to 23L, ::stored)
        // Once Play is inactive, 30 s of fake time must not add to the counter.
        looper.idleFor(Duration.ofSeconds(30))
        assertEquals(23L, vm.webState.value.sessionElapsedSeconds)
    }

    @Test
    fun quickHudListsPinsInCatalogOrderElseFirstSix() {
        runBlocking {
            ClientPreferences.DEFAULT_PINNED_COMMANDS.forEach { repo.togglePinnedCommand(it) }
            repo.addCustomCommand("raid")
            repo.togglePinnedCommand("::raid")
        }
        val vm = newViewModel()
        vm.quickHudCommands.launchIn(vm.viewModelScope)
        val hud = { vm.quickHudCommands.value.map { it.command } }
        // Only the custom pin is expected first, then the first five catalog commands, six entries
        // in all.
        awaitValue(listOf("::raid") + SnowKnowledgeData.commands.take(5).map { it.command }, hud)

        vm.togglePinnedCommand("::ref ")
        vm.togglePinnedCommand("::home")
        // The two new pins appear in catalog order, not in the order they were toggled.
        awaitValue(listOf("::home", "::ref "), hud)
    }

    @Test
    fun pageErrorsRetryAfterGrowingDelaysAtMostFiveTimes() {
        val vm = newViewModel()
        val state = { vm.webState.value.reconnectState }
        vm.onWebMainFrameError("net::ERR_FAILED")
        // Clearing the error before any delay runs out means no reconnect starts.
        vm.setWebError(null)
        looper.idleFor(Duration.ofSeconds(20))
        assertEquals(ReconnectState.Connected, state())

        // Delays double from 2000 ms and stay at 16000 ms. For example, on the third error the
        // state still shows Reconnecting(2) at 7999 ms and Reconnecting(3) at 8000 ms.
        listOf(2000L, 4000L, 8000L, 16000L, 16000L).forEachIndexed { attempt, delayMs ->
            vm.onWebMainFrameError("net::ERR_FAILED")
            looper.idleFor(Duration.ofMillis(delayMs - 1))
            assertEquals(if (attempt == 0) ReconnectState.Connected else ReconnectState.Reconnecting(attempt), state())
            looper.idleFor(Duration.ofMillis(1))
            assertEquals(ReconnectState.Reconnecting(attempt + 1), state())
        }
        // A sixth error gets no further retry. The state returns to Connected and keeps the last
        // error text.
        vm.onWebMainFrameError("net::ERR_FAILED")
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals(ReconnectState.Connected, state())
        assertEquals("net::ERR_FAILED", vm.webState.value.lastError)
    }
}
