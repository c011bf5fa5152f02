/*
 * Login reply whose token is stored and used in later request MACs.
 */
package com.ts.sscore

data class AuthResponse(val token: String) : BaseResponse<AuthResponse>()
