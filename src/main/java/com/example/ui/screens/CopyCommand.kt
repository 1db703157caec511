/*
 * A no-argument action that passes its stored normalized string to the copy callback.
 */
package com.example.ui.screens

class CopyCommand(
    private val onCopyCommand: (String) -> Unit,
    private val normalized: String
) : () -> Unit {
    override fun invoke() {
        onCopyCommand(normalized)
    }
}
