/*
 * Holds the result and success strings of an in-app purchase call.
 */
package com.ts.sscore

data class InAppPurchaseResponse(
    val result: String,
    val success: String
) : BaseResponse<InAppPurchaseResponse>()
