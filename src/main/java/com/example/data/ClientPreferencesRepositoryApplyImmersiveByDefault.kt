/*
 * Sets Keys.IMMERSIVE_BY_DEFAULT to the given Boolean in the caller's mutable preferences,
 * overwriting any earlier value.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyImmersiveByDefault(preferences: MutablePreferences, enabled: Boolean) {
    preferences[ClientPreferencesRepository.Keys.IMMERSIVE_BY_DEFAULT] = enabled
}
