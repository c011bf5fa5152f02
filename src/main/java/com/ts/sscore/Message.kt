/*
 * Pairs a message text with its type string, both non-null.
 */
package com.ts.sscore

data class Message(
    val text: String,
    val type: String
)
