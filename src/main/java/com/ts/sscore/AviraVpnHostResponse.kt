/*
 * A data class that carries one host string inside the BaseResponse envelope.
 */
package com.ts.sscore

data class AviraVpnHostResponse(val host: String) : BaseResponse<AviraVpnHostResponse>()
