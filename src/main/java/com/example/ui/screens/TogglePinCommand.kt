/*
 * A no-argument action that passes its stored normalized string to the pin-toggle callback.
 */
package com.example.ui.screens

class TogglePinCommand(
    private val onTogglePinCommand: (String) -> Unit,
    private val normalized: String,
) : () -> Unit {
    override fun invoke() {
        onTogglePinCommand(normalized)
    }
}
