/*
 * Describes a protected POST to the databreach endpoint that carries an email and a language.
 */
package com.ts.sscore

import com.android.volley.Request

class DataBreachRequest(val email: String, val language: String) :
    IProtectedRequest<DataBreachResponse> {
    override val endpoint: String
        get() = "databreach"

    override val method: Int
        get() = Request.Method.POST
}
