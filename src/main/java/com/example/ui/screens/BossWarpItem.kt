/*
 * Renders the boss-warp card at a list index and gives it a launch action bound to that warp.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.SnowBossWarp
import com.example.data.SnowCommand

class BossWarpItem(
    private val items: List<SnowBossWarp>,
    private val onInjectAndPlay: (SnowCommand) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val w = items.get(index)
        // Keyed on the callback and the warp, the launch action is kept across recompositions
        // until either one changes.
        BossWarpCard(warp = w, onLaunch = remember(onInjectAndPlay, w) { LaunchBossWarpCommand(onInjectAndPlay, w) })
    }
}
