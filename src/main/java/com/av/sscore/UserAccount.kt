package com.av.sscore

import com.chibatching.kotpref.KotprefModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date

/**
 * Each delegated property is persisted through Kotpref, so assignments outlive the process.
 */
object UserAccount : KotprefModel() {

    /**
     * Dates inside GiftResponse are written in this pattern when serialized.
     */
    private val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .create()

    /**
     * The user plan expiry date in millis
     */
    var planExpires by longPref()

    /**
     * the discount from the last purchase
     */
    var discountPercentage by floatPref(0f)

    /**
     * the user plan id
     */
    var planCode by stringPref("")

    /**
     * the user plan description
     */
    var planName by stringPref("")

    /**
     * Grace period after a free scan, in days
     */
    val freeScanGracePeriodDays = 2

    /**
     * Two days give 48 hours.
     */
    val freeScanGracePeriodHours = freeScanGracePeriodDays * 24

    /**
     * the expiry date of the recently cancelled subscription
     */
    val subscriptionExpiredDate: Long by longPref()

    var giftDetails: String by stringPref()

    var deviceIsLicenced by booleanPref(false)

    var preRenewalEligible by booleanPref(false)

    var preRenewalDiscount by intPref(0)

    var accountCreatedTimestamp: Long by longPref(0)

    var vpnIsUpsellForBrand by booleanPref(false)

    var vpnUpsellActive by booleanPref(false)

    var vpnUpsellExpired by booleanPref(false)

    var VpnDiscountPercentage: Int by intPref(0)

    var adBlockIsUpsellForBrand by booleanPref(false)

    var adBlockUpsellActive by booleanPref(false)

    var adBlockUpsellExpired by booleanPref(false)

    var AdBlockDiscountPercentage: Int by intPref(0)

    var pwdVaultIsUpsellForBrand by booleanPref(false)

    var pwdVaultUpsellActive by booleanPref(false)

    var pwdVaultUpsellExpired by booleanPref(false)

    var PwdVaultDiscountPercentage: Int by intPref(0)

    var idProtectIsUpsellForBrand by booleanPref(false)

    var idProtectUpsellActive by booleanPref(false)

    var idProtectUpsellExpired by booleanPref(false)

    var IdProtectDiscountPercentage: Int by intPref(0)

    var currency: String by stringPref()
    var canUseApc by booleanPref(false)

    var TestModeDetectionThreshold: Int by intPref(0)

    var apcMax by booleanPref(false)

    /**
     * Checks if the specified plan code belongs to the trial/free scan/evaluation group.
     * An empty plan code counts as a trial.
     *
     * @param planCode The user's plan code
     */
    fun isPlanCodeTrial(planCode: String): Boolean {
        val pc = planCode
        // Blank or unset plan codes count as trial. Otherwise the match is a case-insensitive
        // substring test, so any code containing "free", "trial" or "eval" anywhere, such as
        // "ANNUAL_EVAL", is a trial.
        return if (pc.isEmpty()) true
        else pc.contains("free", true)
                || pc.contains("trial", true)
                || pc.contains("eval", true)
    }

    /**
     * Returns a boolean which indicates if plan is paid and not expired
     */
    fun isPaidAndNotExpired(): Boolean = isPaid() && !isExpired()

    /**
     * Checks if the plan expiry date has passed
     *
     * @return Boolean
     */
    fun isExpired() = planExpires < Date().time

    /**
     * Checks if the plan is paid and expired
     */
    fun isExpiredPaidUser(): Boolean = isPaid() && isExpired()

    /*
     * true if this user has at least one expired addon
     */
    val hasAnyExpiredAddon: Boolean
        get() = vpnUpsellExpired || adBlockUpsellExpired || idProtectUpsellExpired || pwdVaultUpsellExpired

    /*
     * returns true if this user is paid and has at least one expired addon
     */
    fun isPaidAndHasAnyExpiredAddon(): Boolean = isPaid() && hasAnyExpiredAddon


    /**
     * This applies the same test as isEvaluationTrial, so isPaid() reduces to
     * !isPlanCodeTrial(planCode).
     */
    fun isFreeScanTrial(): Boolean = isPlanCodeTrial(planCode)

    /**
     * Checks if the user's active plan is an evaluation
     *
     * @return Boolean
     */
    fun isEvaluationTrial(): Boolean = isPlanCodeTrial(planCode)

    /**
     * Checks if any of the user's trials is still active and has not yet expired
     *
     * @return Boolean
     */
    fun isEvaluationTrialAndNotExpired(): Boolean = UserDetails.trials?.any { it.expiry > Date() } ?: false

    /**
     * Checks if the user is on an evaluation plan that has expired
     *
     * @return Boolean
     */
    fun isExpiredEvaluation(): Boolean = isEvaluationTrial() && isExpired()


    var giftDetailsObject: GiftResponse?
        get() =
            if (giftDetails.isNullOrEmpty()) null
            else Gson().fromJson(giftDetails, GiftResponse::class.java)
        set(value) {
            // Null is stored as an empty string, which the getter maps back to null.
            giftDetails = if (value == null) "" else gson.toJson(value)
        }

    /**
     * Checks if the device has been licenced or in evaluation mode
     *
     * @return Boolean
     */
    fun getDeviceIsLicencedOrEvaluationActive():Boolean = (deviceIsLicenced || (isEvaluationTrial() && !isExpiredEvaluation()))


    /**
     * Checks if the users plan code does not belong to the evaluation or trial group
     *
     * @return Boolean
     */
     fun isPaid():Boolean = (!isFreeScanTrial() && !isEvaluationTrial())

    /**
     * A zero timestamp yields the epoch date, not null.
     */
    val accountCreatedDate: Date get() = Date(accountCreatedTimestamp)

    /**
     * A feature is available if its upsell is active, or if the plan is paid and this brand does
     * not sell it as an upsell. The same rule applies to ad block, password vault and ID protect.
     */
    val hasVpn: Boolean get() = vpnUpsellActive  || (isPaid() && !vpnIsUpsellForBrand)
    /**
     * The expired flag overrides both routes to access, including access bundled with a paid plan.
     */
    val hasVpnAndNotExpired: Boolean get() = hasVpn  && !vpnUpsellExpired

    val hasAdBlock: Boolean get() = adBlockUpsellActive || (isPaid() && !adBlockIsUpsellForBrand)
    val hasAdBlockAndNotExpired: Boolean get() = hasAdBlock  && !adBlockUpsellExpired

    val hasPwdVault: Boolean get() = pwdVaultUpsellActive  || (isPaid() && !pwdVaultIsUpsellForBrand)
    val hasPwdVaultAndNotExpired: Boolean get() = hasPwdVault && !pwdVaultUpsellExpired

    val hasIdProtect: Boolean get() = idProtectUpsellActive || (isPaid() && !idProtectIsUpsellForBrand)
    val hasIdProtectAndNotExpired: Boolean get() = hasIdProtect && !idProtectUpsellExpired

}
