/*
 * Writes the flag under Keys.HAPTICS_ENABLED into the mutable preferences the caller passes in.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyHapticsEnabled(preferences: MutablePreferences, enabled: Boolean) {
    preferences[ClientPreferencesRepository.Keys.HAPTICS_ENABLED] = enabled
}
