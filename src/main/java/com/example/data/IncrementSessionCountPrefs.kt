/*
 * Raises the stored session count by one, starting from zero when it is unset.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.incrementSessionCountPrefs() {
    this[ClientPreferencesRepository.Keys.TOTAL_SESSIONS] =
        (this[ClientPreferencesRepository.Keys.TOTAL_SESSIONS] ?: 0) + 1
}
