/*
 * A protected request to the user endpoint with method code 2; email is optional and defaults to
 * null.
 */
package com.ts.sscore

class ChangePasswordRequest(
    val password: String,
    val email: String? = null
) : IProtectedRequest<ChangePasswordResponse> {
    override val endpoint = "user"
    // request method code
    override val method = 2
}
