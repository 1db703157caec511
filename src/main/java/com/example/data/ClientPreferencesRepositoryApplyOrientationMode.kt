/*
 * Saves the mode under Keys.ORIENTATION_MODE as its enum name string, so the stored text follows
 * the constant's declared name.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyOrientationMode(preferences: MutablePreferences, mode: OrientationMode) {
    preferences[ClientPreferencesRepository.Keys.ORIENTATION_MODE] = mode.name
}
