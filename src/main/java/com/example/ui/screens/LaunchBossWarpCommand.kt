/*
 * A no-argument action that builds a combat SnowCommand from the warp's command, name and
 * subtitle, then passes it to the inject-and-play callback.
 */
package com.example.ui.screens

import com.example.data.CommandCategory
import com.example.data.SnowBossWarp
import com.example.data.SnowCommand

class LaunchBossWarpCommand(
    private val onInjectAndPlay: (SnowCommand) -> Unit,
    private val warp: SnowBossWarp,
) : () -> Unit {
    override fun invoke() {
        onInjectAndPlay(
            SnowCommand(
                command = warp.command,
                title = warp.name,
                description = warp.subtitle,
                category = CommandCategory.COMBAT
            )
        )
    }
}
