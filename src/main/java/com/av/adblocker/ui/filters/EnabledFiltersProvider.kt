/*
 * Builds the set of filter rules used for content blocking from the enabled-filter preferences,
 * and writes the combined rule file. getEnabledFiltersMap selects enabled ids, loads each id's
 * rules from a local file or downloads them once, and adds the custom and allow-list rules.
 * contentBlockingDownloadFilterLists either writes a fixed short list or re-downloads every listed
 * id, appends whitelist rules, saves filters.txt, records the update time and enables the blocker.
 * isAnyFilterEnabled and the download path both rebuild the map, so each call can trigger
 * downloads.
 */
package com.av.adblocker.ui.filters

import android.content.Context
import android.util.Log
import com.torlanex.lite.sdk.ServiceApiClient
import com.torlanex.sdksample.ContentBlockerService
import com.torlanex.sdksample.FiltersService
import com.torlanex.sdksample.utils.IEnabledFilters
import com.av.adblocker.App
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.ts.sscore.UserAccount
import kotlinx.coroutines.runBlocking
import org.apache.commons.io.FileUtils
import java.io.File
import java.util.Date

class EnabledFiltersProvider : IEnabledFilters {
    /**
     * URL template passed with each filter id to ServiceApiClient.downloadFilterRules; its {0}
     * placeholder is not filled in this class.
     */
    private val filterUrlTemplate = "https://filters.adtidy.org/extension/android-content-blocker/filters/{0}_optimized.txt"
    private val TAG = "EnabledFiltersProvider"

    override fun getEnabledFiltersMap(context: Context): Map<Int, String> {
        val pc = App.preferences
        val filters = listOf(
            2,
            11,
            3,
            4,
            14,
            201,
            207,
            101,
            204,
            118,
            215,
            208,
            210,
            229,
            241,
            123
        )
        // Any id in filters without an entry here yields null at the filter step and is dropped,
        // so both collections must list the same ids.
        val enabled = mapOf(
            2 to pc.enableBaseFilter,
            11 to pc.enableMobileAdsFilter,
            3 to pc.enableTrackingProtectionFilter,
            4 to pc.enableSocialMediaFilter,
            14 to pc.enableAnnoyancesFilter,
            201 to pc.enableWebAnnoyanceUltraListFilter,
            207 to pc.enableWarningRemovalListFilter,
            101 to pc.enableEasyListFilter,
            204 to pc.enablePeterLoweBlockListFilter,
            118 to pc.enableEasyPrivacyFilter,
            215 to pc.enableFanBoyEnhancedTrackingListFilter,
            208 to pc.enableOnlineMaliciousUrlBlocklistFilter,
            210 to pc.enableSpamFilter,
            229 to pc.enableCookiesFilter,
            241 to pc.enableEasyListCookiesFilter,
            123 to pc.enableFanBoySocialBlockListFilter
        )
        // Keeps the order of filters; enabled[it] == true also rejects missing keys, e.g. with
        // only 3 and 101 switched on the result is [3, 101].
        val filtersToUse = filters.filter { enabled[it] == true}
        // An id whose rules cannot be obtained is left out of the map, and toMap keeps insertion
        // order.
        val filterRules = filtersToUse.mapNotNull { filterId ->
            val rules = getFilterRules(context, filterId) ?: return@mapNotNull null
            filterId to rules
        }.toMap().toMutableMap()
        // Custom rules and allow-list rules are stored under negative ids
        filterRules.put(-1, pc.customFilteringRules)
        filterRules.put(-2, pc.allowListRules)
        return filterRules
    }

    private fun getFilterRules(context: Context, filterId: Int): String? {
        // The file name depends only on the id. Once the file exists it is read as is, with no age
        // check.
        val path = context.filesDir.absolutePath + "/filters_${filterId}.txt"
        val dest = File(path)
        if (dest.exists() == false) {
            // Blocks the calling thread until the download finishes. A null download result makes
            // the whole call return null, skipping the timestamp.
            return runBlocking {
                FiltersService.downloadFilterRules(context, filterId) ?: return@runBlocking null

                App.preferences.setFilterLastUpdatedTime(filterId.toString(), System.currentTimeMillis())

                return@runBlocking FiltersService.getFilterRules(context, filterId)
            }
        }
        return dest.readText()
    }

    override fun contentBlockingDownloadFilterLists(context: Context) {
        val filtersPath = App.instance.filesDir.absolutePath + "/filters.txt"
        val canUse = canUseAdblock(UserAccount)
        if (canUse == false) {
            downloadShortFilterLists(context, filtersPath)
        } else {
            val filters = getEnabledFiltersMap(context)
            // Keeps keys 0 and up, removing the -1 and -2 entries. Only ids whose rules were
            // obtained in getEnabledFiltersMap are fetched again here.
            val filterIds = filters.filter { (key, _) -> key > -1 }.map { it.key.toString() }
            Log.i(TAG, "Downloading filters ${App.gson.toJson(filterIds)}")
            val downloadedFilter = downloadFiltersRules(filterIds)
            // A failed download leaves the previous filters.txt and its update time in place.
            if (downloadedFilter.isEmpty() && filterIds.isNotEmpty()) {
                return
            }
            val netWhiteListRules = App.quaveRoWhitelistrules
            // Whitelist rules are appended after all filter lines, so they end up last in
            // filters.txt.
            val filterWithWhiteList: List<String> = downloadedFilter + netWhiteListRules

            Log.i(TAG, "Saving a simple filter...")
            FileUtils.writeLines(File(filtersPath), filterWithWhiteList)

            // Set only on this path; the short-list path writes the file without updating this
            // time.
            MySettings.lastUpdatedContentFiltersAt = Date().time
            ContentBlockerService.enableContentBlocker(context)
        }
    }

    override fun downloadFilters(context: Context) {

    }

    override fun isAnyFilterEnabled(context: Context): Boolean {
        // Counts only real filter ids, since -1 and -2 are always present. With every flag off,
        // the keys are just -1 and -2, so this returns false.
        return getEnabledFiltersMap(context).keys.any { it > -1 }
    }

    override fun throwDownloadError(message: String) {
        // Only logs the message; nothing is thrown, so the caller carries on.
        Log.e(TAG, message)
    }

    private fun downloadFiltersRules(filters: List<String>): List<String> {
        return try {
            // Results are concatenated in id order. One exception from any id discards all of them
            // and yields an empty list.
            filters.flatMap { filterId ->
                ServiceApiClient.downloadFilterRules(filterId.toInt(), filterUrlTemplate)
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message ?: "")
            listOf()
        }
    }

    private fun downloadShortFilterLists(context: Context, filtersPath: String) {
        val filtersRules = listOf(
                "! Checksum: aflXSUP5UcMAw+JJGse7Sg\n" +
                "! Title: TotalAdblock Free filter (Optimized)\n" +
                "! Description: Filter that enables ad blocking on websites in Russian language.\n" +
                "! Version: 2.0.59.7\n" +
                "! TimeUpdated: 2021-09-15T21:31:00+00:00\n" +
                "! Expires: 4 days (update frequency)\n" +
                "||banner.aismo.ru^\$third-party"
        )
        // Overwrites filters.txt with this single fixed entry before the blocker is enabled.
        FileUtils.writeLines(File(filtersPath), filtersRules)
        ContentBlockerService.enableContentBlocker(context)
    }
}
