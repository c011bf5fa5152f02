package com.ts.sscore

// Retrieve AviraVpn Account host
class GetAviraVpnHost : IProtectedRequest<AviraVpnHostResponse> {
    /**
     * Sub-path under the same prefix as GetAviraVpnAuth.
     */
    override fun getEndpoint() = "aviravpn/host"
    override fun getMethod() = 0
}
