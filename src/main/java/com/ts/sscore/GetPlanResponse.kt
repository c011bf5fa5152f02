/*
 * Plan details response. Only the constructor fields name, planCode, expiry and status feed the
 * data-class equals, hashCode, toString and copy. The body holds discount, trial, service and
 * per-product upsell state.
 */
package com.ts.sscore

import java.util.Date

data class GetPlanResponse(
    val name: String,
    val planCode: String,
    val expiry: Date,
    val status: String
) : BaseResponse<GetPlanResponse>() {
    /**
     * Every var below has a private setter, so code outside this class cannot assign it. copy()
     * builds a new object whose body fields start again at these defaults rather than carrying
     * values over.
     */
    var discountPercentage: Double = 0.0
        private set
    var preRenewalDiscount: Double = 0.0
        private set
    var preRenewalEligible: Boolean = false
        private set
    /**
     * Null is distinct from an empty list here, so callers must handle both.
     */
    var trials: List<TrialResponse>? = null
        private set
    var availableServices: AvailableServicesResponse? = null
        private set
    var vpnUpsellActive: Boolean = false
        private set
    var vpnUpsellExpired: Boolean = false
        private set
    var vpnDiscountPercentage: Double = 0.0
        private set
    var vpnIsUpsell: Boolean = false
        private set
    var pwdVaultUpsellActive: Boolean = false
        private set
    var pwdVaultUpsellExpired: Boolean = false
        private set
    var pwdVaultDiscountPercentage: Double = 0.0
        private set
    var pwdVaultIsUpsell: Boolean = false
        private set
    var adblockUpsellActive: Boolean = false
        private set
    var adblockUpsellExpired: Boolean = false
        private set
    var adblockDiscountPercentage: Double = 0.0
        private set
    var adblockIsUpsell: Boolean = false
        private set
    var passvaUpsellActive: Boolean = false
        private set
    var passvaUpsellExpired: Boolean = false
        private set
    var totalAvUpsellActive: Boolean = false
        private set
    var totalAvUpsellExpired: Boolean = false
        private set
    var totalDriveUpsellActive: Boolean = false
        private set
    var totalDriveUpsellExpired: Boolean = false
        private set
    var totalCleanerUpsellActive: Boolean = false
        private set
    var totalCleanerUpsellExpired: Boolean = false
        private set
    var totalPasswordUpsellActive: Boolean = false
        private set
    var totalPasswordUpsellExpired: Boolean = false
        private set
    var idProUpsellActive: Boolean = false
        private set
    var idProUpsellExpired: Boolean = false
        private set
    var idProDiscount: Double = 0.0
        private set
    var idProIsUpsell: Boolean = false
        private set
    /**
     * Declared val with no setter, so Kotlin code cannot change it from the empty list.
     */
    val activeAddonPlanCodes: List<String> = emptyList()
}
