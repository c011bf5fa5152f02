/*
 * Reuses GetUserRequest with true but switches it to POST with affiliate tracking.
 */
package com.ts.sscore

import com.android.volley.Request

data class SendUserRequest(
    val affiliateTracking: AffiliateTracking
) : GetUserRequest(true) {
    override val method: Int
        get() = Request.Method.POST
}
