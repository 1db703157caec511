/*
 * Turns an item-based content-type function into a lookup by list index.
 */
package com.example.ui.screens

class WarpContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) {
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
