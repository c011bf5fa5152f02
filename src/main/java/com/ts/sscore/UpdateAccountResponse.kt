/*
 * Account update outcome holding a result string and a message.
 */
package com.ts.sscore

data class UpdateAccountResponse(
        val result: String,
        val message: String
) : BaseResponse<UpdateAccountResponse>()
