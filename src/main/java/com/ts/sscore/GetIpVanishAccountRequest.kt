package com.ts.sscore

class GetIpVanishAccountRequest : IProtectedRequest<IpVanishAccountResponse> {
    /**
     * Shares its prefix with GetIpVanishSDKCredentialsRequest.
     */
    override fun getEndpoint() = "ipvanish/account"
    override fun getMethod() = 0
}
