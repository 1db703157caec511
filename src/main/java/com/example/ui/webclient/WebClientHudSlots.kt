/*
 * Holds the icon and placeholder slot content for the web client's on-screen HUD, which callers
 * plug into Material buttons and text fields. Each member is a val on a singleton, so
 * recompositions pass stable lambda references instead of new ones. Some content descriptions come
 * from string resources, resolved through stringResource whenever the lambda composes. Others are
 * fixed English literals.
 */
package com.example.ui.webclient

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.FitScreen
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.R

internal object WebClientHudSlots {
  /**
   * The AutoMirrored icon flips horizontally in right-to-left layouts, so the arrow points the way
   * "back" reads there.
   */
  val backIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = "Navigate back in webclient"
      )
  }

  val reloadIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Refresh,
          contentDescription = stringResource(R.string.cd_reload_client)
      )
  }

  val fullscreenIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Fullscreen,
          contentDescription = stringResource(R.string.cd_fullscreen_toggle)
      )
  }

  /**
   * A receiver-less () -> Unit lambda fits a text field's placeholder slot. The example text is
   * plain copy and is not parsed.
   */
  val commandPlaceholder: @Composable () -> Unit = {
      Text("Run ::command (e.g. drops frost)")
  }

  /**
   * Unlike the other icons, this one has a RowScope receiver so it can serve directly as a
   * Row-based button's content. The 18.dp size shrinks it below Material's default 24.dp icon
   * size.
   */
  val sendIcon: @Composable RowScope.() -> Unit = {
      Icon(
          imageVector = Icons.AutoMirrored.Filled.Send,
          contentDescription = "Send command to client",
          modifier = Modifier.size(18.dp)
      )
  }

  val collapseHudIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.KeyboardArrowDown,
          contentDescription = "Collapse virtual gaming HUD"
      )
  }

  val keyboardIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.Keyboard,
          contentDescription = "Show keyboard"
      )
  }

  /**
   * Only the icon and its description live here. The zoom reset and fit happen wherever the caller
   * handles the click.
   */
  val fitScreenIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.FitScreen,
          contentDescription = "Reset zoom and fit screen"
      )
  }

  /**
   * Its description comes from a string resource, like the reload and fullscreen icons, while the
   * remaining icons use literal text.
   */
  val orientationIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Filled.ScreenRotation,
          contentDescription = stringResource(R.string.cd_orientation_toggle)
      )
  }
}
