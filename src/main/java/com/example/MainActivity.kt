/*
 * Starts the app's Compose UI. onCreate installs SnowApp as the window content inside a Material 3
 * dark color scheme whose roles are mapped to the app's frost palette, so the Material components
 * below take their colors from this theme.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import com.example.ui.navigation.SnowApp
import com.example.ui.theme.ArcticCyan
import com.example.ui.theme.EmberCoral
import com.example.ui.theme.FrostBorder
import com.example.ui.theme.FrostSurface
import com.example.ui.theme.FrostSurfaceElevated
import com.example.ui.theme.GlacialVoid
import com.example.ui.theme.GlacierTeal
import com.example.ui.theme.IceWhite
import com.example.ui.theme.MistSlate
import com.example.ui.theme.NeonIceGlow
import com.example.ui.theme.RelicGold

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate has to run before setContent, because it restores the saved-state
        // registry that rememberSaveable reads from.
        super.onCreate(savedInstanceState)
        setContent {
            // Content drawn on the accent fills (primary, secondary, tertiary, error,
            // primaryContainer) uses GlacialVoid and is dark, while text on the background and
            // surfaces uses IceWhite. Any role not set here keeps darkColorScheme's default.
            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = NeonIceGlow,
                    onPrimary = GlacialVoid,
                    secondary = ArcticCyan,
                    onSecondary = GlacialVoid,
                    tertiary = RelicGold,
                    onTertiary = GlacialVoid,
                    background = GlacialVoid,
                    onBackground = IceWhite,
                    surface = FrostSurface,
                    onSurface = IceWhite,
                    surfaceVariant = FrostSurfaceElevated,
                    onSurfaceVariant = MistSlate,
                    outline = FrostBorder,
                    error = EmberCoral,
                    onError = GlacialVoid,
                    primaryContainer = GlacierTeal,
                    onPrimaryContainer = GlacialVoid,
                ),
            ) { SnowApp() }
        }
    }
}
