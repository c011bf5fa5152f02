/*
 * Password login POST to auth; the body holds password, verify, affiliate tracking and device
 * model, and logging leaves it out.
 */
package com.ts.sscore

import android.os.Build
import com.android.volley.Request

class AuthRequest(var password: String) : IProtectedRequest<AuthResponse> {
    @Transient
    override val endpoint = "auth"
    @Transient
    override val method = Request.Method.POST
    var verify = ""

    @Suppress("unused")
    val affiliateTracking = UserDetails.affiliateTracking
    val deviceName = Build.MODEL
}
