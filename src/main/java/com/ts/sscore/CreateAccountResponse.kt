/*
 * Holds the result text and auth token returned when an account is created.
 */
package com.ts.sscore

data class CreateAccountResponse(val result: String, val authToken: String) :
    BaseResponse<CreateAccountResponse>()
