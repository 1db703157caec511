package com.example.ui.screens

/**
 * Same adapter as CommandItemKey; the key function must return non-null.
 */
class RuleItemKey(
    private val key: (Any?) -> Any,
    private val items: List<out Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items.get(index))
}
