/*
 * GET to user/sso; its reply sets the stored SSO token, query and expiry.
 */
package com.ts.sscore

import com.android.volley.Request

class AutoLoginRequest() : IProtectedRequest<AutoLoginResponse> {
    @Transient override val endpoint = "user/sso"
    @Transient override val method = Request.Method.GET
}
