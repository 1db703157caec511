/*
 * Immutable badge record that pairs an id and display strings with an unlocked flag.
 */
package com.example.viewmodel

data class MilestoneBadge(
    val id: String,
    val title: String,
    val subtitle: String,
    val unlocked: Boolean
)
