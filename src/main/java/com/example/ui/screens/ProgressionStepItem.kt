/*
 * Renders the progression-step card at a list index and gives it a callback that injects commands
 * for that step.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.SnowCommand
import com.example.data.SnowProgressionStep

class ProgressionStepItem(
    private val items: List<SnowProgressionStep>,
    private val onInjectAndPlay: (SnowCommand) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val s = items.get(index)
        // Keyed on the callback and the step, the callback object is kept across recompositions
        // until either one changes.
        ProgressionStepCard(step = s,  onInjectStepCommand = remember(onInjectAndPlay, s) { InjectStepCommand(onInjectAndPlay, s) })
    }
}
