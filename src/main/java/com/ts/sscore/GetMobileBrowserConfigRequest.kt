/*
 * IProtectedRequest for config/mobileBrowser, typed to return GetMobileBrowserConfigResponse.
 */
package com.ts.sscore

class GetMobileBrowserConfigRequest : IProtectedRequest<GetMobileBrowserConfigResponse> {
    override val endpoint: String get() = "config/mobileBrowser"
    override val method get() = 0
}
