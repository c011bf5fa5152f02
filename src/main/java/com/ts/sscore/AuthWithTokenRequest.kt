/*
 * POST to auth/token sending a token and device model; the log leaves out its headers and body.
 */
package com.ts.sscore

import android.os.Build
import com.android.volley.Request

class AuthWithTokenRequest(var token: String) : IProtectedRequest<AuthResponse> {
    val deviceName = Build.MODEL
    @Transient override val endpoint = "auth/token"
    @Transient override val method = Request.Method.POST
}
