/*
 * An index-based content-type lookup that applies the given function to the step at that index.
 */
package com.example.ui.screens

class StepContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<out Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
