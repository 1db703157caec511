/*
 * Keeps commands matching both the selected category (ALL matches any) and a trimmed,
 * case-insensitive query found in the command, title or description.
 */
package com.example.viewmodel

import com.example.data.CommandCategory
import com.example.data.SnowCommand

internal suspend fun filteredCommands(
    state: CodexFilterState,
    all: List<SnowCommand>
): List<SnowCommand> = all.filter {
    val inCategory =
        state.selectedCategory == CommandCategory.ALL || it.category == state.selectedCategory
    val q = state.query.trim().lowercase()
    // A blank query matches every command.
    val inSearch = q.isEmpty() ||
        it.command.lowercase().contains(q) ||
        it.title.lowercase().contains(q) ||
        it.description.lowercase().contains(q)
    inCategory && inSearch
}
