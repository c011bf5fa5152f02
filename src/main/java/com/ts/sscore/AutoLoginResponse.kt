/*
 * Holds a login token with its ttl; the six empty-default strings are body properties, so equals
 * and copy ignore them.
 */
package com.ts.sscore

data class AutoLoginResponse(val token: String, val ttl: Long) : BaseResponse<AutoLoginResponse>() {
    val urlQuery: String = ""
    val home: String = ""
    val user: String = ""
    val forgotPassword: String = ""
    val help: String = ""
    val upgrade: String = ""
}
