/*
 * Request for the "server" endpoint, typed to return GetVpnServersResponse.
 */
package com.ts.sscore

class GetVpnServersRequest : IProtectedRequest<GetVpnServersResponse> {
    override val endpoint: String = "server"
    override val method: Int = 0
}
