/*
 * Lists screen orientation choices, each with the label shown for it.
 */
package com.example.data

enum class OrientationMode(val label: String) {
    AUTO("Auto"),
    LANDSCAPE("Landscape"),
    PORTRAIT("Portrait"),
}
