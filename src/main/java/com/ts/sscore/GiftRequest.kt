/*
 * Request for the "user/gift" endpoint, typed to return GiftResponse.
 */
package com.ts.sscore

class GiftRequest : IProtectedRequest<GiftResponse> {
    override val endpoint: String = "user/gift"
    override val method: Int = 0
}
