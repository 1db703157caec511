/*
 * Immutable rule entry; equality and copy cover number, title and summary.
 */
package com.example.data

data class SnowRule(
    val number: Int,
    val title: String,
    val summary: String
)
