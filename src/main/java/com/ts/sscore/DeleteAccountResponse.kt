package com.ts.sscore

/**
 * Response to DeleteAccountRequest. ApiRequests also parses an auth failure's body into it.
 */
class DeleteAccountResponse : BaseResponse<DeleteAccountResponse>()
