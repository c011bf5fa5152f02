package com.ts.sscore

open class GetUserRequest(
    /**
     * Force the API to get a fresh user response,
     * i.e. not server cached
     */
    @Transient val forceFresh: Boolean = false
) : IProtectedRequest<GetUserResponse> {
    /**
     * The flag is always sent: true gives "user?fresh=1", false gives "user?fresh=0".
     */
    override val endpoint: String
        get() = "user?fresh=${if (forceFresh) 1 else 0}"
    override val method: Int
        get() = 0
}
