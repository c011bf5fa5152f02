package com.ts.sscore

import com.android.volley.Request

/**
 * Registers the device's push (Firebase) token with the account.
 */
class AddDeviceTokenRequest(val deviceToken: String) : IProtectedRequest<AddDeviceTokenResponse> {
    override val endpoint: String
        get() = "push/device-token"
    override val method: Int
        get() = Request.Method.POST
}
