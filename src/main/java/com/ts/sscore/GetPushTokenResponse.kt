/*
 * Push token response; ttl is an Int while remainingTtl is a Long.
 */
package com.ts.sscore

data class GetPushTokenResponse(
    val authToken: String,
    val ttl: Int,
    val remainingTtl: Long,
    val channelName: String
) : BaseResponse<GetPushTokenResponse>()
