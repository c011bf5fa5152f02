/*
 * Holds an account username, password and integer status code.
 */
package com.ts.sscore

data class IpVanishAccountResponse(
    val username: String,
    val password: String,
    val status: Int
) : BaseResponse<IpVanishAccountResponse>()
