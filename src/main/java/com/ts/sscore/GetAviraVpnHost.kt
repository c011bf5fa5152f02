package com.ts.sscore

// Retrieve AviraVpn Account host
class GetAviraVpnHost : IProtectedRequest<AviraVpnHostResponse> {
    /**
     * Sub-path under the same prefix as GetAviraVpnAuth.
     */
    override val endpoint get() = "aviravpn/host"
    override val method get() = 0
}
