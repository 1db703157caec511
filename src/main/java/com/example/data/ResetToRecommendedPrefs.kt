/*
 * Overwrites the client URL, display, control, reconnect, haptics and atmosphere settings with
 * fixed values in one edit, leaving every other stored key unchanged.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.resetToRecommendedPrefs() {
    this[ClientPreferencesRepository.Keys.CLIENT_URL] = ClientPreferences.DEFAULT_WEBCLIENT_URL
    this[ClientPreferencesRepository.Keys.DESKTOP_USER_AGENT] = false
    this[ClientPreferencesRepository.Keys.KEEP_SCREEN_AWAKE] = true
    this[ClientPreferencesRepository.Keys.ORIENTATION_MODE] = "AUTO"
    this[ClientPreferencesRepository.Keys.SHOW_VIRTUAL_CONTROLS] = true
    this[ClientPreferencesRepository.Keys.VIRTUAL_CONTROLS_OPACITY] =
        0.88f
    this[ClientPreferencesRepository.Keys.AUTO_LAUNCH_CLIENT] = false
    this[ClientPreferencesRepository.Keys.IMMERSIVE_BY_DEFAULT] = false
    this[ClientPreferencesRepository.Keys.AUTO_RECONNECT_ON_DROP] = true
    this[ClientPreferencesRepository.Keys.HAPTICS_ENABLED] = true
    // This is stored as an enum name, the same way setAtmosphereModePrefs writes it, so the
    // literal must stay equal to an AtmosphereMode constant's name.
    this[ClientPreferencesRepository.Keys.ATMOSPHERE_MODE] = "AUTO"
}
