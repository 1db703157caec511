/*
 * Adapts a per-item content-type function to the index-based form that a lazy list asks for.
 */
package com.example.ui.screens

class CommandContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<out Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
