/*
 * Holds VPN account credentials and connection details; body properties stay outside data-class
 * equality and copy.
 */
package com.ts.sscore

data class GetVpnAccountResponse(
    val id: String,
    val name: String,
    val email: String,
    val username: String,
    val password: String,
) : BaseResponse<GetVpnAccountResponse>() {
    var isSuperCharged: Boolean? = null
        private set
    val ikevUsername: String = ""
    val ikevPassword: String = ""
    val throughput: String = ""
    val status: String = ""
    val latLong: String = ""
}
