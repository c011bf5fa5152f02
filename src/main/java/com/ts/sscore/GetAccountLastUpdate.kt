/*
 * IProtectedRequest for the user/last-update endpoint, typed to return
 * GetAccountLastUpdateResponse.
 */
package com.ts.sscore

class GetAccountLastUpdate : IProtectedRequest<GetAccountLastUpdateResponse> {
    override val endpoint get() = "user/last-update"
    override val method get() = 0
}
