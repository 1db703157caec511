/*
 * Sets the Boolean under Keys.DESKTOP_USER_AGENT in the caller's mutable preferences, replacing
 * any prior value.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyDesktopUserAgent(preferences: MutablePreferences, enabled: Boolean) {
    preferences[ClientPreferencesRepository.Keys.DESKTOP_USER_AGENT] = enabled
}
