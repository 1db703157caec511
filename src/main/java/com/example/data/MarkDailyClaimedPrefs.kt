package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.markDailyClaimedPrefs(todayKey: String) {
    // Bump the persistent claim counter only when this is the first claim
    // we've processed today, so it counts distinct days.
    val previous = this[ClientPreferencesRepository.Keys.LAST_DAILY_DATE_KEY]
    // Repeat calls with the same todayKey change nothing; any other key, earlier or later, counts
    // as a new day.
    if (previous != todayKey) {
        this[ClientPreferencesRepository.Keys.LAST_DAILY_DATE_KEY] = todayKey
        this[ClientPreferencesRepository.Keys.DAILY_CLAIM_COUNT] =
            (this[ClientPreferencesRepository.Keys.DAILY_CLAIM_COUNT] ?: 0) + 1
    }
}
