/*
 * POST to auth/web/token with a token and device model; it counts as sensitive in the log.
 */
package com.ts.sscore

import android.os.Build
import com.android.volley.Request

class AuthWithWebTokenRequest(var token: String) : IProtectedRequest<AuthResponse> {
    val deviceName = Build.MODEL
    @Transient override val endpoint = "auth/web/token"
    @Transient override val method = Request.Method.POST
}
