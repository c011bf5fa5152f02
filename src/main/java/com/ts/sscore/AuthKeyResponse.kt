/*
 * Reply whose envelope and inner payload share this type, carrying one key.
 */
package com.ts.sscore

data class AuthKeyResponse(val key: String) : BaseResponse<AuthKeyResponse>()
