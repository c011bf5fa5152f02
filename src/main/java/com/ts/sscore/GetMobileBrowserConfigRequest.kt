package com.ts.sscore

class GetMobileBrowserConfigRequest : IProtectedRequest<GetMobileBrowserConfigResponse> {
    /**
     * Nested under the GetConfigRequest path.
     */
    override fun getEndpoint(): String = "config/mobileBrowser"
    override fun getMethod() = 0
}
