/*
 * Holds ready-made composable slot content for the web client host screen, such as button labels
 * and icons that callers pass to Material components. Each member is a val on a singleton, so
 * every recomposition receives the same lambda instance. Theme colors and string resources are
 * read only when a lambda runs inside composition.
 */
package com.example.ui.webclient

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.R
import com.example.ui.theme.ArcticCyan
import com.example.ui.theme.GlacialVoid

internal object WebClientHostSlots {
  /**
   * The RowScope receiver fits Row-based content slots such as a Button's. ArcticCyan is a fixed
   * color and does not follow the color scheme.
   */
  val hideButtonText: @Composable RowScope.() -> Unit = {
      Text(
          text = "Hide",
          style = MaterialTheme.typography.labelSmall,
          color = ArcticCyan
      )
  }

  /**
   * The tint comes from the current color scheme at composition time, so it changes with the
   * theme.
   */
  val cancelRightClickIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Close,
          contentDescription = "Cancel right-click mode",
          tint = MaterialTheme.colorScheme.onSurfaceVariant
      )
  }

  /**
   * This reuses the toggle description from the HUD's fullscreen icon, so both states announce the
   * same text.
   */
  val exitFullscreenIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.FullscreenExit,
          contentDescription = stringResource(R.string.cd_fullscreen_toggle)
      )
  }

  val retryButtonText: @Composable RowScope.() -> Unit = {
      Text("Retry WebClient", color = GlacialVoid)
  }

  val openBrowserButtonText: @Composable RowScope.() -> Unit = {
      Text("Open Browser")
  }
}
