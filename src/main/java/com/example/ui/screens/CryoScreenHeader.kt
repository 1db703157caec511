/*
 * Supplies the shared chrome for screens. CryoScreenFrame layers an animated aurora backdrop under
 * a full-size, horizontally centred column, and in HOLIDAY mode only it places a light garland
 * above the caller's content. CryoScreenHeader draws a bold title over a smaller, muted subtitle.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.AtmosphereMode
import com.example.ui.components.CryoAuroraBackdrop
import com.example.ui.components.HolidayLightsGarland
import com.example.ui.theme.MistSlate
import com.example.ui.theme.NeonIceGlow

/** Screen title in neon ice with a muted subtitle below it. */
@Composable
fun CryoScreenHeader(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
) {
    // fillMaxWidth is chained after the caller's modifier, so the header fills the width whatever
    // modifier is passed in.
    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            text = title,
            color = NeonIceGlow,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = subtitle,
            color = MistSlate,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** The backdrop, holiday garland and centred column that the Hub and Codex screens sit in. */
@Composable
fun CryoScreenFrame(
    atmosphereMode: AtmosphereMode,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The Box draws its children in order, so the backdrop goes down first and the column paints
    // over it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The backdrop is always animated here; only its mode varies.
        CryoAuroraBackdrop(animated = true, mode = atmosphereMode)
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // In holiday mode the garland sits at the top of the column and pushes the content
            // down; in any other mode the content starts at the top.
            if (atmosphereMode == AtmosphereMode.HOLIDAY) HolidayLightsGarland()
            content()
        }
    }
}
