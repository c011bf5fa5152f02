package com.ts.sscore

// Get account challenge response
data class GetAccountChallengeResponse(
    val challengeToken: String
) : BaseResponse<GetAccountChallengeResponse>()
