/*
 * IProtectedRequest for the user/challenge endpoint, typed to return GetAccountChallengeResponse.
 */
package com.ts.sscore

class GetAccountChallengeRequest : IProtectedRequest<GetAccountChallengeResponse> {
    override val endpoint get() = "user/challenge"
    override val method get() = 0
}
