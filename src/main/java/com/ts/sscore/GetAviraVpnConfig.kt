package com.ts.sscore

// Retrieve AviraVpn Account config
class GetAviraVpnConfig : IProtectedRequest<AviraVpnConfigResponse> {
    /**
     * Sub-path under the same prefix as GetAviraVpnAuth.
     */
    override val endpoint get() = "aviravpn/config"
    override val method get() = 0
}
