/*
 * Pairs a version string with a URL as an immutable value.
 */
package com.ts.sscore

data class VersionItem(
    val version: String,
    val url: String
)
