package com.example.ui.screens

/**
 * Ignores its argument and always returns null, whatever the item.
 */
object NullItemKeyOne : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
