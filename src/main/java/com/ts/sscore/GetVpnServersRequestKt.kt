/*
 * Parses "lat,long" strings into two doubles, or null when the format fails.
 */
@file:JvmName("GetVpnServersRequestKt")

package com.ts.sscore

fun String.asLatLong(): Array<Double>? {
    if (isEmpty() || !contains(",")) return null
    val split = split(",")
    if (split.size != 2) return null
    split.forEach { if (it.isBlank()) return null }
    // A number that fails to parse becomes 0.0, so "1.5,abc" gives [1.5, 0.0] while "1.5," gives
    // null.
    return split.take(2).map { it.toDoubleOrNull() ?: 0.0 }.toTypedArray()
}
