package com.example.ui.navigation

import androidx.compose.runtime.DisposableEffectResult
import com.example.viewmodel.SnowViewModel

/** Disposable handle that clears play-active state when the play route leaves composition. */
private class PlayActiveDisposable(
    private val viewModel: SnowViewModel,
) : DisposableEffectResult {
    /**
     * Runs on disposal; play-active is always reset to false.
     */
    override fun dispose() {
        viewModel.setPlayActive(false)
    }
}
