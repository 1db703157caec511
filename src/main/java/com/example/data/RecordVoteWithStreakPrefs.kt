/*
 * Records a vote's time and date key and updates a daily vote streak capped at ten days.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

internal fun MutablePreferences.recordVoteWithStreakPrefs(
    todayKey: String,
    yesterdayKey: String,
    nowMs: Long,
) {
    val previousDateKey = this[ClientPreferencesRepository.Keys.LAST_VOTE_DATE_KEY].orEmpty()
    val previousStreak = this[ClientPreferencesRepository.Keys.VOTE_STREAK_DAYS] ?: 0
    // Same day keeps the streak, the next day extends it (capped at 10), any gap restarts it.
    val nextStreak = when (previousDateKey) {
        // A stored streak of 0 on the same day becomes 1, so a recorded vote never leaves the
        // streak at zero.
        todayKey -> previousStreak.coerceAtLeast(1)
        // A streak of 9 from yesterday becomes 10, and one already at 10 stays at 10.
        yesterdayKey -> (previousStreak + 1).coerceAtMost(10)
        else -> 1
    }
    this[ClientPreferencesRepository.Keys.LAST_VOTE_TIMESTAMP_MS] = nowMs
    this[ClientPreferencesRepository.Keys.LAST_VOTE_DATE_KEY] = todayKey
    this[ClientPreferencesRepository.Keys.VOTE_STREAK_DAYS] = nextStreak
}
