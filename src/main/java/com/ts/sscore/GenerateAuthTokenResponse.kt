package com.ts.sscore

// Generate web access token response
data class GenerateAuthTokenResponse(
    val token: String,
) : BaseResponse<GenerateAuthTokenResponse>()
