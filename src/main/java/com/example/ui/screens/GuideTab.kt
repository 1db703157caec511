package com.example.ui.screens

/**
 * Private, so these tab values are usable only inside this file.
 */
private enum class GuideTab {
    COMMANDS_AND_RULES,
    PROGRESSION_AND_RAIDS
}
