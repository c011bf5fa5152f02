/*
 * Bus event for failed requests whose error body carried a status message.
 */
package com.ts.sscore

data class ApiRequestsApiErrorEvent(val url: String, val errorMessage: String)
