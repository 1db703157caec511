/*
 * Renders one command row of a lazy list by index: it reads the command at that index, trims its
 * text, checks the trimmed text against the custom list and the pinned set, and passes CommandCard
 * callbacks bound to either the trimmed text or the whole command object.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.data.SnowCommand

class CodexCommandItem(
    private val items: List<SnowCommand>,
    private val customCommands: List<String>,
    private val pinnedCommands: Set<String>,
    private val onTogglePinCommand: (String) -> Unit,
    private val onRemoveCustomCommand: (String) -> Unit,
    private val onCopyCommand: (String) -> Unit,
    private val onInjectAndPlay: (SnowCommand) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Trimming first lets a command with stray spaces match its custom or pinned entry, as
        // long as that entry was stored trimmed.
        val trimmedCommand = item.command.trim()
        val isCustom = trimmedCommand in customCommands
        val isPinned = trimmedCommand in pinnedCommands
        
        CommandCard(
            command = item,
            isPinned = isPinned,
            isCustom = isCustom,
            onTogglePin = TogglePinCommand(onTogglePinCommand, trimmedCommand),
            onRemoveCustom = RemoveCustomCommand(onRemoveCustomCommand, trimmedCommand),
            onCopy = CopyCommand(onCopyCommand, trimmedCommand),
            onInject = InjectCommand(onInjectAndPlay, item)
        )
    }
}
