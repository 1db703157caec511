package com.example.data

/**
 * Client atmosphere / mood theme. [AUTO] leaves the choice to the app; the
 * others let the user pin a mood.
 *
 * * [HOLIDAY] — Holiday Lights.
 * * [CRYO] — Cryo Frost.
 * * [SPOOKY] — Eclipse.
 * * [MINIMAL] — Minimal.
 */
enum class AtmosphereMode(val label: String) {
    /**
     * Default in ClientPreferences. label is display text, so SPOOKY shows as Eclipse.
     */
    AUTO("Auto"),
    HOLIDAY("Holiday Lights"),
    CRYO("Cryo Frost"),
    SPOOKY("Eclipse"),
    MINIMAL("Minimal")
}
