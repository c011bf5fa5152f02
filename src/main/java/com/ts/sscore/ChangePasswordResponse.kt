/*
 * Carries result and message strings, typed as its own BaseResponse payload.
 */
package com.ts.sscore

data class ChangePasswordResponse(
        val result: String,
        val message: String
) : BaseResponse<ChangePasswordResponse>()
