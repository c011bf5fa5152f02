/*
 * GET to auth/key with no serialized fields, so its body is {}.
 */
package com.ts.sscore

import com.android.volley.Request

class AuthKeyRequest() : IProtectedRequest<AuthKeyResponse> {
    @Transient
    override val endpoint = "auth/key"
    @Transient
    override val method = Request.Method.GET
}
