/*
 * Holds the gifted plan's code, name, price, currency and subscription expiry date.
 */
package com.ts.sscore

import java.util.Date

data class GiftResponse(
    val planCodeName: String,
    val planCode: String,
    val price: String,
    val currency: String,
    val subscriptionExpiredDate: Date
) : BaseResponse<GiftResponse>()
