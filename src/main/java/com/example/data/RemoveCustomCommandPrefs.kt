/*
 * Removes a command from the stored custom set and unpins it; if no pins are stored, the defaults
 * without it are saved.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.removeCustomCommandPrefs(normalized: String) {
    this[ClientPreferencesRepository.Keys.CUSTOM_COMMANDS] =
        (this[ClientPreferencesRepository.Keys.CUSTOM_COMMANDS].orEmpty() - normalized)
    val pinned = (this[ClientPreferencesRepository.Keys.PINNED_COMMANDS] ?: ClientPreferences.DEFAULT_PINNED_COMMANDS)
    this[ClientPreferencesRepository.Keys.PINNED_COMMANDS] = pinned - normalized
}
