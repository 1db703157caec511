/*
 * Turns an item-based key function into a lookup by list index.
 */
package com.example.ui.screens

class WarpItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) {
    operator fun invoke(index: Int): Any? = key(items[index])
}
