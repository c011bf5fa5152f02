/*
 * Carries an account's last update time and its recheck interval value.
 */
package com.ts.sscore

data class GetAccountLastUpdateResponse(
    val lastUpdateTime: Long,
    val recheckInterval: Int
) : BaseResponse<GetAccountLastUpdateResponse>()
