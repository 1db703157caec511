package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Out-of-range input is stored clamped: 0.2 becomes 0.35, 1.5 becomes 1.
 */
internal fun applyVirtualControlsOpacity(preferences: MutablePreferences, opacity: Float) {
    // Stored opacity is clamped to the range 0.35..1.
    preferences[ClientPreferencesRepository.Keys.VIRTUAL_CONTROLS_OPACITY] = opacity.coerceIn(0.35f, 1f)
}
