/*
 * Adds deltaSeconds to the running play-time total, treating an unset total as zero.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.addPlaySecondsPrefs(deltaSeconds: Long) {
    this[ClientPreferencesRepository.Keys.TOTAL_PLAY_SECONDS] =
        (this[ClientPreferencesRepository.Keys.TOTAL_PLAY_SECONDS] ?: 0L) + deltaSeconds
}
