/*
 * Protected request to endpoint "variable", method 0, answered by GetVariableResponse.
 */
package com.ts.sscore

class GetVariableRequest : IProtectedRequest<GetVariableResponse> {
    override val method: Int
        get() = 0
    override val endpoint: String
        get() = "variable"

}
