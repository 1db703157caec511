/*
 * Sets the Boolean under Keys.AUTO_RECONNECT_ON_DROP in the caller's mutable preferences,
 * overwriting any earlier value.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun applyAutoReconnectOnDrop(preferences: MutablePreferences, enabled: Boolean) {
    preferences[ClientPreferencesRepository.Keys.AUTO_RECONNECT_ON_DROP] = enabled
}
