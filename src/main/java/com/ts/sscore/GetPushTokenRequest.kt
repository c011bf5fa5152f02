/*
 * Protected request to endpoint "push", method 0, answered by GetPushTokenResponse.
 */
package com.ts.sscore

class GetPushTokenRequest : IProtectedRequest<GetPushTokenResponse> {
    override val method: Int
        get() = 0
    override val endpoint: String
        get() = "push"
}
