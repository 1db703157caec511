/*
 * Draws two decorative Compose canvas layers, each driven by one infinite-transition value that is
 * read on every draw: a snowfall of 28 fixed flakes tinted by the atmosphere mode, and a garland
 * of colored bulbs on a scalloped cord. Per-item parameters live in remember blocks, so positions
 * and glow are recomputed from the animated value rather than stored.
 */
package com.example.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.AtmosphereMode
import com.example.ui.theme.EmberCoral
import com.example.ui.theme.EmeraldOnline
import com.example.ui.theme.FrostBorder
import com.example.ui.theme.NeonIceGlow
import com.example.ui.theme.RelicGold
import kotlin.math.sin

/** Falling snow particles tinted by the atmosphere mode; draws nothing in MINIMAL mode. */
@Composable
fun SnowfallParticleLayer(
    mode: AtmosphereMode,
    modifier: Modifier = Modifier,
) {
    // The return comes before the transition is created, so MINIMAL mode runs no animation.
    if (mode == AtmosphereMode.MINIMAL) return

    val particles = remember {
        // Specs depend only on the index, so the pattern is identical every time; e.g. index 1
        // gives xFraction (37+13)%100/100 = 0.5, speed 0.81 and radius 2.45 dp. Because 37 and 100
        // share no factor, the 28 flakes get distinct columns.
        List(28) { index ->
            SnowFlakeSpec(
                xFraction = ((index * 37 + 13) % 100) / 100f,
                speedMultiplier = 0.65f + (index % 5) * 0.16f,
                radiusDp = 1.6f + (index % 4) * 0.85f,
                driftPhase = index * 0.9f,
                alpha = 0.24f + (index % 4) * 0.14f,
            )
        }
    }
    val transition = rememberInfiniteTransition(label = "snowfall_transition")
    // A linear 0-to-1 clock over 12 seconds, shared by all flakes.
    val travel by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(12_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "snowfall_tick",
    )
    // Any mode other than SPOOKY or HOLIDAY falls back to NeonIceGlow.
    val tint = when (mode) {
        AtmosphereMode.SPOOKY -> RelicGold
        AtmosphereMode.HOLIDAY -> Color.White
        else -> NeonIceGlow
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        val w = size.width
        val h = size.height
        if (w <= 0f || h <= 0f) return@Canvas

        // Each flake scales the clock by its speed, offsets it by driftPhase/10 and wraps with %
        // 1; e.g. index 1 at travel 0.5 gives (0.405 + 0.09) % 1 = 0.495. Flakes with speed above
        // 1 wrap mid-cycle and restart at the top early.
        particles.forEach { flake ->
            val progress = (travel * flake.speedMultiplier + flake.driftPhase / 10f) % 1f
            // The sine sways a flake up to 14 dp either side of its column, once per fall.
            val x = flake.xFraction * w +
                kotlin.math.sin((progress * (2f * Math.PI.toFloat()) + flake.driftPhase).toDouble())
                    .toFloat() * 14.dp.toPx()
            // A flake reaches the bottom edge just as its progress wraps back to the top.
            val y = progress * h
            drawCircle(
                color = tint.copy(alpha = flake.alpha),
                radius = flake.radiusDp.dp.toPx(),
                center = Offset(x, y),
            )
        }
    }
}

/** Festive garland of twinkling bulbs strung on a scalloped cord. */
@Composable
fun HolidayLightsGarland(modifier: Modifier = Modifier) {
    val bulbColors = remember {
        listOf(EmberCoral, RelicGold, EmeraldOnline, NeonIceGlow)
    }
    val transition = rememberInfiniteTransition(label = "holiday_lights")
    // One full sine period every 2.8 seconds, so the glow has no jump on restart.
    val twinkle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 2f * Math.PI.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(2_800, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "bulb_twinkle",
    )

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(26.dp)
            .testTag("holiday_lights_garland"),
    ) {
        val w = size.width
        if (w <= 0f) return@Canvas
        // Roughly one bulb per 34 dp, clamped to 6..22; e.g. 360 dp gives 10 (10.6 truncated), and
        // anything under 204 dp still gets 6.
        val bulbCount = (w / 34.dp.toPx()).toInt().coerceIn(6, 22)
        val step = w / bulbCount
        val cordY = 12.dp.toPx()

        // Hanging cord with gentle scallops between bulbs.
        val cord = Path()
        for (i in 0 until bulbCount) {
            val startX = i * step
            val midX = startX + step * 0.5f
            val endX = (i + 1) * step
            // The cord starts 4 dp down, and each segment bends toward cordY mid-slot and returns
            // to 4 dp, giving one scallop per bulb.
            if (i == 0) cord.moveTo(startX, 4.dp.toPx())
            cord.quadraticTo(midX, cordY, endX, 4.dp.toPx())
        }
        drawPath(
            path = cord,
            color = FrostBorder.copy(alpha = 0.85f),
            style = Stroke(width = 1.6.dp.toPx()),
        )

        repeat(bulbCount) { i ->
            val cx = i * step + step * 0.5f
            // Colors repeat every four bulbs; bulb 5 uses RelicGold.
            val color = bulbColors[i % bulbColors.size]
            // Maps the sine's -1..1 to 0.45..0.95, with each bulb 0.9 radians later in phase so
            // the twinkle ripples along the string.
            val glow = 0.45f + 0.5f * ((sin((twinkle + i * 0.9f).toDouble()).toFloat() + 1f) * 0.5f)
            // Subtle halo behind bulb
            drawCircle(
                color = color.copy(alpha = 0.35f * glow),
                radius = 10.dp.toPx(),
                center = Offset(cx, cordY + 3.dp.toPx()),
            )
            drawCircle(
                color = color.copy(alpha = glow.coerceIn(0.35f, 1f)),
                radius = 3.6.dp.toPx(),
                center = Offset(cx, cordY + 3.dp.toPx()),
            )
        }
    }
}
