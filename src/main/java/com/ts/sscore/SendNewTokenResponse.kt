/*
 * Response to a new-token request, carrying the signup brand.
 */
package com.ts.sscore

data class SendNewTokenResponse(
    val signupBrand: String
): BaseResponse<SendNewTokenResponse>()
