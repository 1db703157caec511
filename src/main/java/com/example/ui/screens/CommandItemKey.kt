/*
 * Turns a per-item key function into an index lookup, and its keys must be non-null.
 */
package com.example.ui.screens

class CommandItemKey(
    private val key: (Any?) -> Any,
    private val items: List<out Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items.get(index))
}
