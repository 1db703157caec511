/*
 * Rule content-type lookup that returns null for any item.
 */
package com.example.ui.screens

import com.example.data.SnowRule

object NoContentTypeForRules {
    operator fun invoke(item: SnowRule?) = null
}
