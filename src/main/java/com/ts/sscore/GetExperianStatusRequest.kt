package com.ts.sscore

class GetExperianStatusRequest : IProtectedRequest<GetExperianStatusResponse> {
    /**
     * The path is the bare feature name with no sub-path.
     */
    override fun getEndpoint(): String = "experian"
    override fun getMethod() = 0
}
