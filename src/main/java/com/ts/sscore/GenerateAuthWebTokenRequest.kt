package com.ts.sscore

// Generate web access token request
class GenerateAuthWebTokenRequest : IProtectedRequest<GenerateAuthTokenResponse> {
    /**
     * Path has no leading slash, like every other request here.
     */
    override fun getEndpoint(): String = "auth/web/token/generate"
    override fun getMethod() = 0
}
