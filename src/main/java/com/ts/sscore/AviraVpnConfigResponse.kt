/*
 * Wraps one config string in the BaseResponse envelope; as a plain class, it gets no generated
 * equals.
 */
package com.ts.sscore

class AviraVpnConfigResponse(val config: String) : BaseResponse<AviraVpnConfigResponse>()
