/*
 * IProtectedRequest for the ipvanish/account endpoint, typed to return IpVanishAccountResponse.
 */
package com.ts.sscore

class GetIpVanishAccountRequest : IProtectedRequest<IpVanishAccountResponse> {
    override val endpoint get() = "ipvanish/account"
    override val method get() = 0
}
