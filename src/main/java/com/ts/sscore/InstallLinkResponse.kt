/*
 * Holds whether the install-link email request succeeded.
 */
package com.ts.sscore

data class InstallLinkResponse(val success: Boolean) : BaseResponse<InstallLinkResponse>()
