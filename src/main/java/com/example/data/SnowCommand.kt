/*
 * A command string with its title, description, category and argument flag.
 */
package com.example.data

data class SnowCommand(
    val command: String,
    val title: String,
    val description: String,
    val category: CommandCategory,
    val acceptsArgument: Boolean = false
)
