/*
 * Adds a command to the stored custom set and pins it; if no pins are stored yet, the default pins
 * are saved along with it.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.addCustomCommandPrefs(cleaned: String) {
    this[ClientPreferencesRepository.Keys.CUSTOM_COMMANDS] =
        (this[ClientPreferencesRepository.Keys.CUSTOM_COMMANDS].orEmpty() + cleaned)
    val pinned = (this[ClientPreferencesRepository.Keys.PINNED_COMMANDS] ?: ClientPreferences.DEFAULT_PINNED_COMMANDS)
    this[ClientPreferencesRepository.Keys.PINNED_COMMANDS] = pinned + cleaned
}
