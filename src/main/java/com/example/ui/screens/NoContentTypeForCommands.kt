/*
 * Command content-type lookup that returns null for any item.
 */
package com.example.ui.screens

import com.example.data.SnowCommand

object NoContentTypeForCommands {
    operator fun invoke(item: SnowCommand?) = null
}
