/*
 * IProtectedRequest for the experian endpoint, typed to return GetExperianStatusResponse.
 */
package com.ts.sscore

class GetExperianStatusRequest : IProtectedRequest<GetExperianStatusResponse> {
    override val endpoint: String get() = "experian"
    override val method get() = 0
}
