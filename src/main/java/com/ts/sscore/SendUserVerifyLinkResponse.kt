package com.ts.sscore

/**
 * Send User Verify Link Response
 */
data class SendUserVerifyLinkResponse(
    val status: Boolean
) : BaseResponse<SendUserVerifyLinkResponse>()
