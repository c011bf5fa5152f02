/*
 * Response carrying one string value, android_TrustPilotReview, on top of BaseResponse.
 */
package com.ts.sscore

data class GetVariableResponse(
    val android_TrustPilotReview: String
) : BaseResponse<GetVariableResponse>()
