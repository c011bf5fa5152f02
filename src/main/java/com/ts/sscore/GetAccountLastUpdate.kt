package com.ts.sscore

/**
 * Unlike its siblings, this class name has no Request suffix.
 */
class GetAccountLastUpdate : IProtectedRequest<GetAccountLastUpdateResponse> {
    override fun getEndpoint() = "user/last-update"
    override fun getMethod() = 0
}
