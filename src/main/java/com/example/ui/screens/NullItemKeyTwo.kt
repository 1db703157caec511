package com.example.ui.screens

/**
 * Same as NullItemKeyOne: any input, including null, yields null.
 */
object NullItemKeyTwo : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
