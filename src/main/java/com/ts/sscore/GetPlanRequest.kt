package com.ts.sscore

// Retrieve detailed information about user's current plan
class GetPlanRequest : IProtectedRequest<GetPlanResponse> {
    /**
     * The path is the bare resource name with no query.
     */
    override val endpoint: String get() = "plan"
    override val method get() = 0
}
