package com.example.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry

/**
 * Held as an object property, so this lambda is created once and the same instance is shared by
 * every composition.
 */
internal object NavigationSlots {

    /** Navigation destination content that only fills the screen with an empty [Box]. */
    val emptyDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize(),
        )
    }
}
