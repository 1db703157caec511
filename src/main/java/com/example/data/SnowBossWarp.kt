/*
 * A boss warp's display name, its subtitle and its command string.
 */
package com.example.data

data class SnowBossWarp(
    val name: String,
    val subtitle: String,
    val command: String
)
