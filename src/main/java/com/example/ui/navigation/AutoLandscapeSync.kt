package com.example.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.data.ClientPreferences
import com.example.data.OrientationMode
import com.example.viewmodel.SnowViewModel

/** Routes AUTO orientation changes into the viewmodel's immersive mode toggle. */
private fun syncAutoLandscape(
  isPlayRoute: Boolean,
  isLandscapeViewport: Boolean,
  viewModel: SnowViewModel,
  preferences: State<ClientPreferences>,
  lastAutoLandscape: MutableState<Boolean?>,
) {
  // On the play route with a non-AUTO mode nothing changes and the marker is kept.
  if (isPlayRoute && preferences.value.orientationMode == OrientationMode.AUTO) {
    // AUTO mode: immersive follows the viewport orientation, applied only on change.
    if (lastAutoLandscape.value != isLandscapeViewport) {
      // A null marker always differs, so the first AUTO pass after entering play applies
      // immersive.
      lastAutoLandscape.value = isLandscapeViewport
      viewModel.setImmersive(isLandscapeViewport)
    }
  } else if (!isPlayRoute) {
    // Leaving the play route resets the marker.
    lastAutoLandscape.value = null
  }
}
