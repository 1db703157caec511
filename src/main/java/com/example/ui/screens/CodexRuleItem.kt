/*
 * Renders the rule at a given lazy-list index as a RuleCard; the index must lie within items.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.data.SnowRule

class CodexRuleItem(
    private val items: List<SnowRule>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        RuleCard(rule = item)
    }
}
