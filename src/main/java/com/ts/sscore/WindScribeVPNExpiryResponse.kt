/*
 * Response holding an expiry in seconds, exposed as a Date in milliseconds.
 */
package com.ts.sscore

import java.util.Date

data class WindScribeVPNExpiryResponse(val expiry: Long?) : BaseResponse<WindScribeVPNExpiryResponse>() {
    // expiry is in seconds
    val expiryDate get() = Date((expiry ?: Long.MIN_VALUE) * 1000L)
}
