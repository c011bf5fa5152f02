package com.ts.sscore

// Generate web access token request
class GenerateAuthWebTokenRequest : IProtectedRequest<GenerateAuthTokenResponse> {
    /**
     * Path has no leading slash, like every other request here.
     */
    override val endpoint: String get() = "auth/web/token/generate"
    override val method get() = 0
}
