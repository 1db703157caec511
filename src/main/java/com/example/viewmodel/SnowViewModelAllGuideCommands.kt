package com.example.viewmodel

import com.example.data.ClientPreferences
import com.example.data.CommandCategory
import com.example.data.SnowCommand

internal suspend fun allGuideCommands(
    preferences: ClientPreferences,
    base: List<SnowCommand>
): List<SnowCommand> {
    // Both sides are compared trimmed; a custom entry equal to a catalog command is skipped rather
    // than duplicated.
    val canon = base.map { it.command.trim() }.toSet()
    val custom = preferences.customCommands
        .filter { it.isNotBlank() && it.trim() !in canon }
        .map {
            SnowCommand(
                command = it,
                title = "Custom Player Macro",
                description = "Saved by you for instant one-tap injection inside SnowRSPS.",
                category = CommandCategory.UTILITY,
            )
        }
    // Custom macros come first.
    return custom + base
}
