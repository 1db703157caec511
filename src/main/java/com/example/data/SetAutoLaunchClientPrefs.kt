/*
 * Writes the auto-launch flag as given, replacing any earlier value.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAutoLaunchClientPrefs(enabled: Boolean) {
    this[ClientPreferencesRepository.Keys.AUTO_LAUNCH_CLIENT] = enabled
}
