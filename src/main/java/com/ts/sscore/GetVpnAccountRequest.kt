package com.ts.sscore

class GetVpnAccountRequest(
    /**
     * Force the API to get a fresh VPN response,
     * i.e. not server cached
     */
    @Transient var forceFresh: Boolean = false
) : IProtectedRequest<GetVpnAccountResponse> {

    override val method: Int
        get() = 0
    /**
     * This is computed on each access, so changing forceFresh after construction changes the
     * endpoint.
     */
    override val endpoint: String
        get() = "vpnaccount?fresh=${if (forceFresh) 1 else 0}"
}
