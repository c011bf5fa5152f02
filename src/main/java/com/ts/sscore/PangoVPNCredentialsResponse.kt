/*
 * Carries a JWT and a carrier id, typed through BaseResponse to itself.
 */
package com.ts.sscore

data class PangoVPNCredentialsResponse(
    val Jwt: String,
    val carrierId: String
): BaseResponse<PangoVPNCredentialsResponse>()
