package com.ts.sscore

/**
 * The response from fetching the mobile browser config
 */
data class GetMobileBrowserConfigResponse(
    val querySearch: String = "",
    val querySuggestion: String = ""
) : BaseResponse<GetMobileBrowserConfigResponse>()
