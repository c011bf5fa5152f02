package com.ts.sscore

class GetAccountChallengeRequest : IProtectedRequest<GetAccountChallengeResponse> {
    /**
     * This request has no fields, so the endpoint and method code fully describe it.
     */
    override fun getEndpoint() = "user/challenge"
    override fun getMethod() = 0
}
