/*
 * IProtectedRequest for the config endpoint, typed to return GetConfigResponse.
 */
package com.ts.sscore

class GetConfigRequest : IProtectedRequest<GetConfigResponse> {
    override val endpoint: String get() = "config"
    override val method get() = 0
}
