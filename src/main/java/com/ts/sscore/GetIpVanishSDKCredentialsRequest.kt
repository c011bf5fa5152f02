package com.ts.sscore

class GetIpVanishSDKCredentialsRequest : IProtectedRequest<IpVanishSDKCredentialsResponse> {
    /**
     * The path is hyphenated, unlike the camelCase mobileBrowser path.
     */
    override fun getEndpoint() = "ipvanish/sdk-credentials"
    override fun getMethod() = 0
}
