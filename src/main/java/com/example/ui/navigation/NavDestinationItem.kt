package com.example.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

// ── Navigation destinations ──────────────────────────────────────────────────

/** Top-level navigation destination. */
internal data class NavDestinationItem(
    val route: String,
    @StringRes val labelRes: Int,
    @StringRes val cdRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
    val testTag: String,
)
