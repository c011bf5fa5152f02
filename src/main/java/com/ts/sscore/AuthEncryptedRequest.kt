/*
 * POST to auth/enc; Gson sends only payload because endpoint and method are transient.
 */
package com.ts.sscore

import com.android.volley.Request

class AuthEncryptedRequest(var payload: String) : IProtectedRequest<AuthResponse> {
    @Transient
    override val endpoint = "auth/enc"
    @Transient
    override val method = Request.Method.POST
}
