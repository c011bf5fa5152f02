/*
 * Pairs a feature's on/off flag with a string, defaulting to false and empty.
 */
package com.ts.sscore

data class GenericFeatureStatus(
    val status: Boolean = false,
    val sso: String = ""
)
