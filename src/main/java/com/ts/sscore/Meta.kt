/*
 * Response status holder whose getSafeCount turns a missing count into 0L.
 */
package com.ts.sscore

data class Meta(
    val statusCode: Int,
    val statusMessage: String,
    val count: Long?
) {
    fun getSafeCount() = count ?: 0L
}
