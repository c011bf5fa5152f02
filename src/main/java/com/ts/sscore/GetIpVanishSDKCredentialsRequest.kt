/*
 * IProtectedRequest for ipvanish/sdk-credentials, typed to return IpVanishSDKCredentialsResponse.
 */
package com.ts.sscore

class GetIpVanishSDKCredentialsRequest : IProtectedRequest<IpVanishSDKCredentialsResponse> {
    override val endpoint get() = "ipvanish/sdk-credentials"
    override val method get() = 0
}
