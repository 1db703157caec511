/*
 * A no-argument action that passes its stored normalized string to the remove callback.
 */
package com.example.ui.screens

class RemoveCustomCommand(
    private val onRemoveCustomCommand: (String) -> Unit,
    private val normalized: String
) : () -> Unit {
    override fun invoke() {
        onRemoveCustomCommand(normalized)
    }
}
