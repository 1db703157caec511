/*
 * Maps a list index to the non-null key that the key function gives for that item.
 */
package com.example.ui.screens

class StepItemKey(
    private val key: (Any?) -> Any,
    private val items: List<out Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items.get(index))
}
