/*
 * Declares top-level Color constants for the app theme, in a dark group and a separate group whose
 * names start with IceDay.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is written as 0xAARRGGBB, and the leading FF alpha byte makes every color here fully
 * opaque.
 */
val GlacialVoid = Color(0xFF050A11)
val ObsidianFrost = Color(0xFF0A1320)
val FrostSurface = Color(0xFF101C2C)
val FrostSurfaceElevated = Color(0xFF16273D)
val FrostBorder = Color(0xFF274263)

val ArcticCyan = Color(0xFF38BDF8)
val NeonIceGlow = Color(0xFF67E8F9)
val ArcticCyanDeep = Color(0xFF0284C7)
val GlacierTeal = Color(0xFF2DD4BF)

val RelicGold = Color(0xFFFBBF24)
val EmberCoral = Color(0xFFF87171)
val EmeraldOnline = Color(0xFF34D399)
val AuroraViolet = Color(0xFF818CF8)

val IceWhite = Color(0xFFEEF7FF)
val MistSlate = Color(0xFF94ACC6)

val IceDayBackground = Color(0xFFF1F7FC)
val IceDaySurface = Color(0xFFFFFFFF)
val IceDaySurfaceVariant = Color(0xFFE1EFFA)
val IceDayText = Color(0xFF0B1724)
val IceDayMuted = Color(0xFF47627D)
