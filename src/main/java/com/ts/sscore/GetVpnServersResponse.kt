/*
 * Its base type is parameterized with a VpnLocation list, not with itself.
 */
package com.ts.sscore

data class GetVpnServersResponse(
    val locationId: String
) : BaseResponse<List<VpnLocation>>()
