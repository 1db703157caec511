/*
 * Draws a decorative backdrop and two reusable widgets with Jetpack Compose. The backdrop picks a
 * three-color set from an AtmosphereMode and paints two radial glows and a line grid. When it is
 * animated, one infinite phase moves both glow centers together and a snowfall layer is stacked on
 * top. The glass card wraps its content in a padded Column inside a Material3 Card with a gradient
 * border. The status dot layers an optional expanding translucent halo under a fixed solid dot,
 * and each composable keeps its own animation state.
 */
package com.example.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.example.data.AtmosphereMode
import com.example.ui.theme.ArcticCyan
import com.example.ui.theme.AuroraViolet
import com.example.ui.theme.EmberCoral
import com.example.ui.theme.EmeraldOnline
import com.example.ui.theme.FrostBorder
import com.example.ui.theme.FrostSurface
import com.example.ui.theme.GlacialVoid
import com.example.ui.theme.GlacierTeal
import com.example.ui.theme.NeonIceGlow
import com.example.ui.theme.RelicGold

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// ════════════════════════ BACKGROUND EFFECTS ════════════════════════

@Composable
fun CryoAuroraBackdrop(
    modifier: Modifier = Modifier,
    animated: Boolean = true,
    mode: AtmosphereMode? = AtmosphereMode.CRYO
) {
    // Minimal mode draws only the plain background.
    val isMinimal = mode == AtmosphereMode.MINIMAL

    // MINIMAL returns before rememberInfiniteTransition is reached, so this mode creates no
    // animation, glows, grid or snowfall.
    if (isMinimal) {
        Box(
            modifier
                .fillMaxSize()
                .background(GlacialVoid)
        )
        return
    }

    // When animated, the phase runs linearly from 0 to 2π every 16 seconds and then restarts. The
    // jump back is seamless because sin and cos have the same values at 0 and 2π. Otherwise a
    // fixed 0.7 radians freezes the glows in one position.
    val motionPhase = if (animated) {
        val transition = rememberInfiniteTransition(label = "cryo_aurora")
        val phase by transition.animateFloat(
            initialValue = 0f,
            targetValue = (PI * 2).toFloat(),
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 16_000,
                    easing = LinearEasing
                ),
                repeatMode = RepeatMode.Restart
            ),
            label = "aurora_phase"
        )
        phase
    } else 0.7f

    // Null, CRYO and any other unmatched mode fall to the default set. SPOOKY uses EmberCoral for
    // both the secondary and tertiary colors.
    val (primaryColor, secondaryColor, tertiaryColor) = when (mode) {
        AtmosphereMode.HOLIDAY -> Triple(EmeraldOnline, ArcticCyan, RelicGold)
        AtmosphereMode.SPOOKY -> Triple(AuroraViolet, EmberCoral, EmberCoral)
        else -> Triple(ArcticCyan, GlacierTeal, AuroraViolet)
    }

    Box(modifier = modifier.fillMaxSize()) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .background(GlacialVoid)
        ) {
            val width = size.width
            val height = size.height
            // Skips drawing while the canvas has no area, such as before layout gives it a size.
            if (width <= 0f || height <= 0f) return@Canvas

            // The radius is scaled from the longer side. For example, a 1080×1920 canvas gives
            // 1920 × 0.55 = 1056 px.
            val radius = width.coerceAtLeast(height) * 0.55f
            // This center moves on an ellipse around (76%, 16%) of the canvas, swinging ±10% of
            // the width and ±6% of the height. At phase 0 it sits at (0.86w, 0.16h).
            val center1 = Offset(
                x = width * (0.76f + cos(motionPhase).toFloat() * 0.10f),
                y = height * (0.16f + sin(motionPhase).toFloat() * 0.06f)
            )
            // Here sin and cos are swapped relative to center1, so this glow is out of step with
            // the first. At phase 0 it sits at (0.18w, 0.87h).
            val center2 = Offset(
                x = width * (0.18f + sin(motionPhase).toFloat() * 0.08f),
                y = height * (0.80f + cos(motionPhase).toFloat() * 0.07f)
            )

            // The gradient radius equals the circle radius, so the color fades to fully
            // transparent exactly at the circle's edge and leaves no hard rim.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        primaryColor.copy(alpha = 0.17f),
                        secondaryColor.copy(alpha = 0.06f),
                        Color.Transparent
                    ),
                    center = center1,
                    radius = radius
                ),
                radius = radius,
                center = center1
            )
            // This glow is slightly smaller (0.5 of the longer side) and fainter. Because it is
            // drawn second, it paints over the first where they overlap.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        tertiaryColor.copy(alpha = 0.12f),
                        primaryColor.copy(alpha = 0.03f),
                        Color.Transparent
                    ),
                    center = center2,
                    radius = width.coerceAtLeast(height) * 0.5f
                ),
                radius = width.coerceAtLeast(height) * 0.5f,
                center = center2
            )

            // Grid overlay
            val gridGap = 72.dp.toPx()
            // The 72 dp gap is converted to pixels above so the grid keeps the same physical
            // spacing at any density. At 3× density the gap is 216 px, so a 1080 px-wide canvas
            // gets lines at 0, 216, 432, 648 and 864. No line is drawn at 1080 because the loop
            // test is strictly less-than. The grid does not move with the phase.
            val gridColor = FrostBorder.copy(alpha = 0.18f)
            var x = 0f
            while (x < width) {
                drawLine(
                    color = gridColor,
                    start = Offset(x, 0f),
                    end = Offset(x, height),
                    strokeWidth = 1f
                )
                x += gridGap
            }
            var y = 0f
            while (y < height) {
                drawLine(
                    color = gridColor,
                    start = Offset(0f, y),
                    end = Offset(width, y),
                    strokeWidth = 1f
                )
                y += gridGap
            }
        }

        // Later children of a Box draw above earlier ones, so the snowfall appears over the glows
        // and grid. A null mode is passed on as CRYO.
        if (animated) {
            SnowfallParticleLayer(mode = mode ?: AtmosphereMode.CRYO)
        }
    }
}

// ════════════════════════ GLASS CARD ════════════════════════

/**
 * **Glass surface** — translucent fill with a gradient edge.
 * Clickable when [onClick] is given.
 */
@Composable
fun CryoGlassCard(
    modifier: Modifier = Modifier,
    shape: Shape = MaterialTheme.shapes.large,
    brush: Brush = Brush.linearGradient(
        colors = listOf(
            NeonIceGlow.copy(alpha = 0.45f),
            FrostBorder.copy(alpha = 0.7f),
            GlacierTeal.copy(alpha = 0.35f)
        )
    ),
    containerColor: Color = FrostSurface.copy(alpha = 0.88f),
    contentPadding: Dp = 16.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Both branches share these colors and this 1 dp gradient border, so the two card variants
    // look identical.
    val colors = CardDefaults.cardColors(containerColor = containerColor)
    val border = BorderStroke(1.dp, brush)
    // Only the Card overload that takes onClick is clickable. With a null onClick the card is not
    // interactive, rather than being clickable with an empty action.
    if (onClick != null) {
        Card(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            colors = colors,
            border = border
        ) {
            Column(
                modifier = Modifier.padding(contentPadding),
                content = content
            )
        }
    } else {
        Card(
            modifier = modifier,
            shape = shape,
            colors = colors,
            border = border
        ) {
            Column(
                modifier = Modifier.padding(contentPadding),
                content = content
            )
        }
    }
}

// ════════════════════════ OPERATIONAL WIDGETS ════════════════════════

/**
 * **Telemetry pulse** — ripple ring expands outward while a solid dot stays
 * grounded.
 */
@Composable
fun PulsingStatusDot(
    color: Color,
    dotSize: Dp = 8.dp,
    pulsing: Boolean = true,
    modifier: Modifier = Modifier
) {
    // The halo scale goes from 1 to 1.95 over 1500 ms using the default easing, then snaps back to
    // 1. When pulsing is off the scale stays at 1 and no transition is created.
    val ringScale = if (pulsing) {
        rememberInfiniteTransition(label = "status_pulse").animateFloat(
            initialValue = 1f,
            targetValue = 1.95f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1500),
                repeatMode = RepeatMode.Restart
            ),
            label = "halo_scale"
        ).value
    } else 1f

    // The box is twice the dot size so the scaled halo fits inside it. For example, an 8 dp dot
    // gives a halo of 8 × 1.95 = 15.6 dp within a 16 dp box. The scale modifier only affects
    // drawing, not layout size.
    Box(
        modifier = modifier.size(dotSize * 2f),
        contentAlignment = Alignment.Center
    ) {
        // The halo is declared before the solid dot, so it draws underneath it at 30% alpha.
        if (pulsing) {
            // expanding halo
            Box(
                modifier = Modifier
                    .size(dotSize)
                    .scale(ringScale)
                    .background(color.copy(alpha = 0.3f), CircleShape)
            )
        }
        // This dot has no scale modifier, so it keeps its size while the halo grows.
        Box(
            modifier = Modifier
                .size(dotSize)
                .background(color, CircleShape)
        )
    }
}
