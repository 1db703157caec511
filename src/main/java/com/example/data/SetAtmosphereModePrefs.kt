/*
 * Stores the chosen atmosphere mode under its enum constant name.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAtmosphereModePrefs(mode: AtmosphereMode) {
    this[ClientPreferencesRepository.Keys.ATMOSPHERE_MODE] = mode.name
}
