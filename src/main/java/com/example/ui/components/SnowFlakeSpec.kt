/*
 * Per-flake constants for the snowfall: column, speed, size, phase and opacity.
 */
package com.example.ui.components

internal data class SnowFlakeSpec(
    val xFraction: Float,
    val speedMultiplier: Float,
    val radiusDp: Float,
    val driftPhase: Float,
    val alpha: Float,
)
