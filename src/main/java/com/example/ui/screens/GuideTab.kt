package com.example.ui.screens

/**
 * Internal, so the codex screen's files can use these tab values.
 */
internal enum class GuideTab {
    COMMANDS_AND_RULES,
    PROGRESSION_AND_RAIDS
}
