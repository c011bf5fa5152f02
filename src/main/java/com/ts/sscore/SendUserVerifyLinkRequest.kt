/*
 * Asks for a verify link, choosing primary or secondary targets, resend and a redirect URL, and
 * posts to user/send-verify-link.
 */
package com.ts.sscore

import com.android.volley.Request

/**
 * Send User Verify Link Request
 */
class SendUserVerifyLinkRequest(
    val sendToPrimary: Boolean,
    val sendToSecondary: Boolean,
    val resend: Boolean,
    val redirectUrl: String
) : IProtectedRequest<SendUserVerifyLinkResponse> {
    override val endpoint: String
        get() = "user/send-verify-link"
    override val method: Int
        get() = Request.Method.POST
}
