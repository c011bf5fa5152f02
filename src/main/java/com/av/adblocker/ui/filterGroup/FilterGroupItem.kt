package com.av.adblocker.ui.filterGroup

/**
 * A filter group entry with its display name and description.
 */
data class FilterGroupItem(
    val name: String,
    val description: String
)
