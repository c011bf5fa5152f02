/*
 * Carries a Jwt and a username, typed as its own BaseResponse payload.
 */
package com.ts.sscore

data class AviraVpnResponse(
    val Jwt: String,
    val username: String
) : BaseResponse<AviraVpnResponse>()
