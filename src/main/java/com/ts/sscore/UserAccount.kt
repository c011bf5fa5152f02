/*
 * Keeps the user's plan and add-on entitlements in preferences through KotprefModel delegates, and
 * derives access checks from them. The plan code sets the tier: an empty code or one containing
 * "free" is free, one containing "trial" or "eval" is a trial, and any other code is paid. Expiry
 * combines planExpires, compared with the current time, and the status text. Add-on checks mix
 * per-add-on upsell flags with the paid result. Gift details and available services are stored as
 * JSON strings and converted with Gson on every read and write.
 */
package com.ts.sscore

import com.chibatching.kotpref.KotprefModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date
import java.util.TreeSet

object UserAccount : KotprefModel() {

    /**
     * Its date pattern applies to Date fields written by both setters and read back by
     * getAvailableServices.
     */
    @Transient
    private val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()

    /**
     * Matched case-insensitively against the trimmed status, so " Cancelled " counts as expired.
     */
    val expiredStatuses = arrayOf("expired", "cancelled", "suspended")

    private fun isPlanCodeFree(planCode: String): Boolean {
        return (planCode.isEmpty() || planCode.contains("free", true))
    }

    private fun isPlanCodeTrial(planCode: String): Boolean {
        return (planCode.contains("trial", true) || planCode.contains("eval", true))
    }

    fun isPaidAndNotExpiredAvApps(): Boolean {
        return isPaid() && !isExpired()
    }

    fun isPaidAndNotExpired(): Boolean {
        // Unlike isPaidAndNotExpiredAvApps, an unexpired trial also passes. For example, planCode
        // "eval30" with a future planExpires and status "active" gives true here and false there.
        return (isPaid() && !isExpired()) || isTrialAndNotExpired()
    }

    // Expired when the plan end date has passed or the status is one of the expired statuses
    fun isExpired(): Boolean {
        // planExpires defaults to 0 when it was never stored, so an unset expiry reads as expired.
        return planExpires < Date().time || expiredStatuses.any { it.equals(status.trim(), true) }
    }

    fun isExpiredPaidUser(): Boolean {
        return isPaid() && isExpired()
    }

    val hasAnyExpiredAddon: Boolean
        get() = vpnUpsellExpired ||
                adBlockUpsellExpired ||
                idProtectUpsellExpired ||
                pwdVaultUpsellExpired
    fun isPaidAndHasAnyExpiredAddon(): Boolean {
        return isPaid() && hasAnyExpiredAddon
    }

    val isFreeScan: Boolean
        get() = isPlanCodeFree(planCode)

    val isEvaluationTrial: Boolean
        get() = isPlanCodeTrial(planCode)

    fun isEvaluationTrialAndNotExpired(): Boolean {
        // Uses the trial entries from UserDetails rather than planCode. It is true if any trial's
        // expiry is after now, and false when trials is null or empty.
        return UserDetails.trials?.find { it.expiry > Date() } != null
    }

    fun isTrialAndNotExpired(): Boolean {
        return isEvaluationTrial && !isExpired()
    }

    fun isExpiredEvaluation(): Boolean {
        return isEvaluationTrial && isExpired()
    }

    var deviceIsLicenced by booleanPref()
    fun getDeviceIsLicencedOrEvaluationActive(): Boolean {
        // The trial branch reduces to isEvaluationTrial && !isExpired(), since isExpiredEvaluation
        // is isEvaluationTrial && isExpired().
        return deviceIsLicenced || (isEvaluationTrial && !isExpiredEvaluation())
    }

    var giftDetails by stringPref()

    fun isPaid(): Boolean {
        // Ignores expiry and status, so a "premium" plan that expired yesterday still counts as
        // paid; combine it with isExpired where that matters.
        return !isFreeScan && !isEvaluationTrial
    }

    fun isUpgradePending(): Boolean {
        return pendingPurchases.isNotEmpty()
    }

    /**
     * Persisted as a string set that starts empty; a single entry makes isUpgradePending true.
     */
    val pendingPurchases by stringSetPref { TreeSet<String>() }

    var planCode by stringPref()
    var planName by stringPref()
    var planExpires by longPref()
    var discountPercentage by floatPref(0f)
    var status by stringPref()
    var preRenewalEligible by booleanPref()
    var preRenewalDiscount by intPref()

    fun getAdblockEvaluationExpiry(): Date? {
        return UserDetails.trials?.firstOrNull()?.expiry
    }

    var accountCreatedTimestamp by longPref()
    fun getAccountCreatedDate(): Date {
        return Date(accountCreatedTimestamp)
    }

    var vpnIsUpsellForBrand by booleanPref()
    var vpnUpsellActive by booleanPref()
    var vpnUpsellExpired by booleanPref()
    var VpnDiscountPercentage by intPref()
    val hasVpn: Boolean
        get() = (vpnUpsellActive || (isPaid() && !vpnIsUpsellForBrand))

    val hasVpnAndNotExpired: Boolean
        get() = hasVpn && !vpnUpsellExpired


    var totalAvUpsellActive by booleanPref()


    var adBlockIsUpsellForBrand by booleanPref()
    var adBlockUpsellActive by booleanPref()
    var adBlockUpsellExpired by booleanPref()
    var AdBlockDiscountPercentage by intPref()
    val hasAdBlock: Boolean
        get() = (adBlockUpsellActive || (isPaid() && !adBlockIsUpsellForBrand))

    val hasAdBlockAndNotExpired: Boolean
        get() = hasAdBlock && !adBlockUpsellExpired

    var pwdVaultIsUpsellForBrand by booleanPref()
    var pwdVaultUpsellActive by booleanPref()
    var pwdVaultUpsellExpired by booleanPref()
    var PwdVaultDiscountPercentage by intPref()
    val hasPwdVault: Boolean
        get() = pwdVaultUpsellActive || (isPaid() && !pwdVaultIsUpsellForBrand)

    val hasPwdVaultAndNotExpired: Boolean
        get() = hasPwdVault && !pwdVaultUpsellExpired

    var totalPasswordUpsellActive by booleanPref()
    var totalPasswordUpsellExpired by booleanPref()
    val hasTotalPassword: Boolean
        get() = totalPasswordUpsellActive

    var totalCleanerUpsellActive by booleanPref()
    var totalCleanerUpsellExpired by booleanPref()
    val hasTotalCLeaner: Boolean
        get() = totalCleanerUpsellActive

    var idProtectIsUpsellForBrand by booleanPref()
    var idProtectUpsellActive by booleanPref()
    var idProtectUpsellExpired by booleanPref()
    var IdProtectDiscountPercentage by intPref()
    val hasIdProtect: Boolean
        get() = idProtectUpsellActive ||
                (isPaid() && !idProtectIsUpsellForBrand)

    val hasIdProtectAndNotExpired: Boolean
        get() = hasIdProtect && !idProtectUpsellExpired


    var currency by stringPref()
    var canUseApc: Boolean by booleanPref()
    var TestModeDetectionThreshold: Int by intPref()
    val freeScanGracePeriodDays = 2
    /**
     * 2 days × 24 gives 48 hours.
     */
    val freeScanGracePeriodHours = freeScanGracePeriodDays * 24
    val subscriptionExpiredDate: Long by longPref()
    fun getPurchasedViaGoogleBilling(): Boolean {
        // The check is case-sensitive, so only a leading uppercase "G" counts.
        return planCode.startsWith("G")
    }

    fun getGiftDetailsObject(): GiftResponse? {
        // An empty string means no gift. The setter writes "" for null, so storing null reads back
        // as null.
        if (giftDetails.isEmpty()) return null
        return Gson().fromJson(giftDetails, GiftResponse::class.java)
    }

    fun setGiftDetailsObject(value: GiftResponse?) {
        giftDetails = value?.let { gson.toJson(it) } ?: ""
    }

    private var availableServicesRaw by stringPref()
    fun getAvailableServices(): AvailableServicesResponse? {
        // isBlank also treats whitespace-only content as absent.
        if (availableServicesRaw.isBlank()) return null
        return gson.fromJson(availableServicesRaw, AvailableServicesResponse::class.java)
    }

    fun setAvailableServices(value: AvailableServicesResponse?) {
        availableServicesRaw = value?.let { gson.toJson(it) } ?: ""
    }

    val hasCleaner: Boolean
        get() = cleanerUpsellActive

    val hasCleanerAndNotExpired: Boolean
        get() = hasCleaner && !cleanerUpsellExpired

    val cleanerUpsellActive: Boolean
        get() = getAvailableServices()?.totalCleanerUpsellActive ?: false

    val cleanerUpsellExpired: Boolean
        get() = getAvailableServices()?.totalCleanerUpsellExpired ?: false

    var apcMax: Boolean  by booleanPref()
    /**
     * These two are plain properties, not preference delegates, so they live only in memory and
     * start from their initial values in each process.
     */
    var activeAddonPlanCodes = listOf<String>()
    var purchasedViaGoogle = false
    var usersUpgradeLink by stringPref()
}
