/*
 * Writes the flag under Keys.KEEP_SCREEN_AWAKE, changing only the MutablePreferences object the
 * caller supplies.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyKeepScreenAwake(preferences: MutablePreferences, enabled: Boolean) {
    preferences[ClientPreferencesRepository.Keys.KEEP_SCREEN_AWAKE] = enabled
}
