/*
 * A protected request carrying name, email, password, challenge token, language and a trial flag.
 */
package com.ts.sscore

class CreateAccountRequest(
        val name: String,
        val email: String,
        val password: String,
        val challengeToken: String,
        val language: String,
        val requestTrial: Boolean
) : IProtectedRequest<CreateAccountResponse> {
    /**
     * Uses the same user endpoint as ChangePasswordRequest; the method code, 1 here versus 2
     * there, tells the two apart.
     */
    override val endpoint = "user"
    // request method code
    override val method = 1
}
