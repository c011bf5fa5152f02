/*
 * Request for the "vpnaccount/expiry" endpoint, typed to return the expiry response.
 */
package com.ts.sscore

class GetWindScribeVPNExpiry : IProtectedRequest<WindScribeVPNExpiryResponse> {

    override val endpoint: String = "vpnaccount/expiry"

    override val method: Int = 0
}
