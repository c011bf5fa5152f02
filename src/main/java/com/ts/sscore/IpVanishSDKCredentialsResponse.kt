/*
 * Holds an auth suffix and API key for SDK setup.
 */
package com.ts.sscore

data class IpVanishSDKCredentialsResponse(
    val authSuffix: String,
    val apiKey: String
) : BaseResponse<IpVanishSDKCredentialsResponse>()
