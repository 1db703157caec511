/*
 * Stores the string unchanged under Keys.CLIENT_URL, with no checking or trimming done here.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyClientUrl(preferences: MutablePreferences, sanitized: String) {
    preferences[ClientPreferencesRepository.Keys.CLIENT_URL] = sanitized
}
