/*
 * Wraps a progression step as a callback that turns any command string into a combat SnowCommand
 * and sends it for injection and play.
 */
package com.example.ui.screens

import com.example.data.CommandCategory
import com.example.data.SnowCommand
import com.example.data.SnowProgressionStep

class InjectStepCommand(
    private val onInjectAndPlay: (SnowCommand) -> Unit,
    private val step: SnowProgressionStep,
) : (String) -> Unit {
    /**
     * Each call supplies its own command text, and the step supplies the title and description.
     */
    override fun invoke(cmd: String) {
        onInjectAndPlay(
            SnowCommand(
                command = cmd,
                title = step.title,
                description = step.summary,
                category = CommandCategory.COMBAT
            )
        )
    }

}
