package com.ts.sscore

class GetConfigRequest : IProtectedRequest<GetConfigResponse> {
    /**
     * GetMobileBrowserConfigRequest uses a sub-path of this one.
     */
    override fun getEndpoint(): String = "config"
    override fun getMethod() = 0
}
