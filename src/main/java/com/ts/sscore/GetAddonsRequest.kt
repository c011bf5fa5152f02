package com.ts.sscore

// Get the user's addons
class GetAddonsRequest : IProtectedRequest<GetAddonsResponse> {
    /**
     * The path is singular, but the response returns a map named addons.
     */
    override fun getEndpoint(): String = "addon"
    override fun getMethod() = 0
}
