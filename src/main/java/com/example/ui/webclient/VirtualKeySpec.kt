/*
 * Describes one virtual key as its on-screen label and its DOM keyboard event values.
 */
package com.example.ui.webclient

data class VirtualKeySpec(
    val label: String,
    val key: String,
    val code: String,
    val keyCode: Int,
)
