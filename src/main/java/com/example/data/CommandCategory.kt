/*
 * Lists command categories, each with the label shown for it.
 */
package com.example.data

enum class CommandCategory(val label: String) {
    ALL("All"),
    TELEPORT("Teleports"),
    ECONOMY("Economy & Store"),
    COMBAT("Raids & Bosses"),
    UTILITY("Utility & Daily"),
}
