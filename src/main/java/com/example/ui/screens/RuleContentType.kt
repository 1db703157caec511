/*
 * An index-based content-type lookup that applies the given function to the item at that index.
 */
package com.example.ui.screens

class RuleContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<out Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
