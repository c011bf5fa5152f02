package com.av.adblocker.loadables

import android.content.Context
import com.av.adblocker.Preferences
import com.av.adblocker.ui.filters.AdBlock_Default_Group
import com.av.adblocker.ui.filters.FilterListProvider
import com.chibatching.kotpref.KotprefModel
import com.ts.sscore.ApiCredentials
import java.util.TreeSet

/**
 * Preference-backed app settings. Kotpref keys each entry by its property name.
 */
object MySettings : KotprefModel() {

    // Filter ids as strings, e.g. "2" for the base filter
    val enabledFilters by stringSetPref { TreeSet<String>() }
    var onlyUseWifiForUpdates by booleanPref(false)
    var lastUpdatedContentFiltersAt by longPref(0)
    var lastUpdatedDnsFiltersAt by longPref(0)

    var autoLoginToken by stringPref()
    var usersUpgradeLink by stringPref()
    var lastAccountUpdateTime by longPref(0)
    var deviceTokenSent by booleanPref(false)
    // "true" when a rating of 4 or more should go on to the review page
    var goToTrustPilotIfRat4Plus by stringPref()

    /**
     * Long.MIN_VALUE means the install time was never recorded.
     */
    var currentVersionInstalledOn by longPref(Long.MIN_VALUE)
    var hasSentInstallEvent by booleanPref(false)

    var preferredLanguage by stringPref()
    var firstLaunchInAndroid13Plus by booleanPref(true)

    var userHasSeenWelcomeSplash by booleanPref(false)
    var hasCompletedSetupSteps by booleanPref(false)
    var defaultWhitelistInitialized by booleanPref(false)

    var lastRatingPromptTime by longPref(0)
    var userThatRatedCurrentVersion by stringPref()
    var ratingNotifEnqueued by booleanPref(false)
    var ratingNotifShown by booleanPref(false)

    // Last answer to the permission rationale dialog of the push, stats and rating notifications;
    // 0 means never answered.
    var pNotifPermRatDgLastRespTime by longPref(0)
    var sNotifPermRatDgLastRespTime by longPref(0)
    var rNotifPermRatDgLastRespTime by longPref(0)

    /**
     * Logged in while the account API token is stored; logout clears it.
     */
    fun isLoggedIn(): Boolean {
        return ApiCredentials.encryptedToken.isNotEmpty()
    }

    /**
     * Switches on the default filter group and its filters, both in enabledFilters (content
     * blocking) and in the per-filter preference flags (DNS filtering).
     */
    fun enableDefaultFilters(context: Context) {
        val preferences = Preferences(context)
        for (filter in FilterListProvider.getFiltersInGroup(AdBlock_Default_Group)) {
            enabledFilters.add(filter.filterId.toString())
            when (filter.filterId) {
                2 -> preferences.enableBaseFilter = true
                3 -> preferences.enableTrackingProtectionFilter = true
                11 -> preferences.enableMobileAdsFilter = true
                14 -> preferences.enableAnnoyancesFilter = true
            }
        }
        preferences.setFilterGroupEnable(AdBlock_Default_Group, true)
    }
}
