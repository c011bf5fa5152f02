/*
 * User account response. Equality and copy use only the constructor fields. The body fields carry
 * extra flags and limits outside equals, hashCode and copy.
 */
package com.ts.sscore

data class GetUserResponse(
    val id: String,
    val name: String,
    val email: String,
    val displayEmail: String,
    val isLicenced: Boolean
) : BaseResponse<GetUserResponse>() {

    var trials: List<TrialResponse>? = null
    val status: String = ""
    /**
     * Publicly writable, unlike the private-set flags below; defaults to 300,000.
     */
    var initialScanSectionLimit = 300_000
    val latLong: String = ""
    val affId: String = ""
    var apcEnabled: Boolean = false
        private set
    var apcMax: Boolean = false
        private set
    var testModeThreshold: Int = 0
        private set
    var childAccount: Boolean = false
        private set
    var childDomain: String? = null
        private set
    var groupUser: Boolean = false
        private set
    var verified: Boolean = false
        private set
}
