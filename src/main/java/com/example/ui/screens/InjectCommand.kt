/*
 * A no-argument action that sends the same SnowCommand to the inject-and-play callback each time
 * it runs.
 */
package com.example.ui.screens

import com.example.data.SnowCommand

class InjectCommand(
    private val onInjectAndPlay: (SnowCommand) -> Unit,
    private val cmd: SnowCommand,
) : () -> Unit {
    override fun invoke() {
        onInjectAndPlay(cmd)
    }
}
