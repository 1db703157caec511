package com.example.ui.navigation

import androidx.compose.runtime.DisposableEffectResult

/** No-op [DisposableEffectResult] for effects without cleanup work. */
private class NoOpDisposable2 : DisposableEffectResult {
    /**
     * Empty body: this effect has no state to undo on disposal.
     */
    override fun dispose() {}
}
