/*
 * Immutable pair of search text and category choice, defaulting to empty text and ALL.
 */
package com.example.viewmodel

import com.example.data.CommandCategory

data class CodexFilterState(
    val query: String = "",
    val selectedCategory: CommandCategory = CommandCategory.ALL
)
