/*
 * Immutable link entry; as a data class, equality compares all five fields.
 */
package com.example.data

data class SnowPortalLink(
    val id: String,
    val title: String,
    val subtitle: String,
    val url: String,
    val opensInClient: Boolean
)
