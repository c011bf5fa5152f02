/*
 * Carries a Google Play purchase token, package, subscription and order IDs to
 * "billing/google-play" with method code 1.
 */
package com.ts.sscore

class InAppPurchaseRequest(
    val token: String,
    val packageName: String,
    val subscriptionId: String,
    val orderId: String
) : IProtectedRequest<InAppPurchaseResponse> {
    override val endpoint: String = "billing/google-play"
    override val method: Int = 1
}
