package com.example.viewmodel

import com.example.data.ClientPreferences
import com.example.data.SnowCommand

/**
 * Pinned commands keep catalog order, not pin order; pins absent from the catalog are ignored.
 */
internal suspend fun quickHudCommands(
    preferences: ClientPreferences,
    catalog: List<SnowCommand>
): List<SnowCommand> {
    // Without any pinned commands, fall back to the first six of the catalog.
    val pinned = catalog.filter { it.command.trim() in preferences.pinnedCommands }
    return if (pinned.isNotEmpty()) pinned else catalog.take(6)
}
