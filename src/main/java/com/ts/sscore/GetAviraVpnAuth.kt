package com.ts.sscore

// Retrieve AviraVpn Account credentials
class GetAviraVpnAuth : IProtectedRequest<AviraVpnResponse> {
    /**
     * Shares its path prefix with GetAviraVpnConfig and GetAviraVpnHost, but each returns a
     * different response type.
     */
    override val endpoint get() = "aviravpn"
    override val method get() = 0
}
