/*
 * Describes a protected GET to the user/delete endpoint, with no parameters.
 */
package com.ts.sscore

import com.android.volley.Request

class DeleteAccountRequest : IProtectedRequest<DeleteAccountResponse> {
    override val endpoint: String
        get() = "user/delete"
    override val method: Int
        get() = Request.Method.GET
}
