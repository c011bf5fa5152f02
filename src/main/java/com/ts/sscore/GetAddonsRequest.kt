package com.ts.sscore

// Get the user's addons
class GetAddonsRequest : IProtectedRequest<GetAddonsResponse> {
    /**
     * The path is singular, but the response returns a map named addons.
     */
    override val endpoint: String get() = "addon"
    override val method get() = 0
}
