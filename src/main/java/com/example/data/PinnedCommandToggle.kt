/*
 * Toggles one command in the stored pinned set, inside a preferences edit. When nothing is stored
 * yet, it starts from the default pinned set.
 */
package com.example.data

import androidx.datastore.preferences.core.MutablePreferences
import com.example.data.ClientPreferencesRepository.Keys

/** Adds or removes [normalized] from the pinned command set. */
internal class PinnedCommandToggle(
    private val normalized: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        val current = (
            prefs[Keys.PINNED_COMMANDS]
                ?: ClientPreferences.DEFAULT_PINNED_COMMANDS
        ).toMutableSet()
        // add returns false when the command is already present, so a repeat toggle removes it.
        if (!current.add(normalized)) {
            current.remove(normalized)
        }
        prefs[Keys.PINNED_COMMANDS] = current
    }
}
