/*
 * Requests a new token by email via a protected POST to user/send-new-token.
 */
package com.ts.sscore

import com.android.volley.Request

class SendNewTokenRequest(
    val emailAddress: String,
) : IProtectedRequest<SendNewTokenResponse> {

    override val endpoint: String = "user/send-new-token"
    override val method: Int = Request.Method.POST
}
