/*
 * Wraps addons as a HashMap from string keys to Addon entries.
 */
package com.ts.sscore

import java.util.HashMap

data class GetAddonsResponse(val addons: HashMap<String, Addon>) : BaseResponse<GetAddonsResponse>()
