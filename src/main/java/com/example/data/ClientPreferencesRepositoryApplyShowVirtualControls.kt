/*
 * Sets Keys.SHOW_VIRTUAL_CONTROLS to the show flag in the caller's mutable preferences, replacing
 * any previous value.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyShowVirtualControls(preferences: MutablePreferences, show: Boolean) {
    preferences[ClientPreferencesRepository.Keys.SHOW_VIRTUAL_CONTROLS] = show
}
