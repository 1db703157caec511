package com.example.ui.screens

/**
 * Same as NoContentTypeForSteps: any input, including null, yields null.
 */
object NoContentTypeForWarps : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
