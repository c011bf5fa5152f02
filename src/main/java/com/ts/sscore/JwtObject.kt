/*
 * Immutable token record where jti may be null but iat and exp are required.
 */
package com.ts.sscore

data class JwtObject(
    val jti: Long?,
    val data: String,
    val iat: Long,
    val exp: Long
)
