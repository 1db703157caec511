/*
 * Immutable guide step; step is stored, so numbering is kept by hand.
 */
package com.example.data

data class SnowProgressionStep(
    val step: Int,
    val title: String,
    val summary: String,
    val command: String
)
