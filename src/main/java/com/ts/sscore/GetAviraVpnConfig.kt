package com.ts.sscore

// Retrieve AviraVpn Account config
class GetAviraVpnConfig : IProtectedRequest<AviraVpnConfigResponse> {
    /**
     * Sub-path under the same prefix as GetAviraVpnAuth.
     */
    override fun getEndpoint() = "aviravpn/config"
    override fun getMethod() = 0
}
