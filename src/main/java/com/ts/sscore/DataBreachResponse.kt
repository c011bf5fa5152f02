/*
 * Wraps the list of breaches returned for a breach lookup.
 */
package com.ts.sscore

data class DataBreachResponse(val breaches: List<DataBreach>) : BaseResponse<DataBreachResponse>()
