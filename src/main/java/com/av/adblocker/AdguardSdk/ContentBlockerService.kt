/*
 * Builds the content-blocking rule file and tells browsers to reload it. downloadFilterLists picks
 * the source. Accounts without adblock get a fixed one-rule list, while other accounts get the
 * rules for each id in MySettings.enabledFilters, fetched through ServiceApiClient. Both paths
 * overwrite the file at filtersFilePath and then call enableContentBlocker, which broadcasts an
 * update intent to each known browser and once more without a package. Only the full download
 * updates MySettings.lastUpdatedContentFiltersAt.
 */
package com.av.adblocker.AdguardSdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.torlanex.lite.sdk.ServiceApiClient
import com.torlanex.lite.sdk.commons.BrowserUtils
import com.torlanex.lite.sdk.model.FilterList
import com.av.adblocker.App
import com.av.adblocker.FiltersService.BASE_FILTER_ID
import com.av.adblocker.FiltersService.SOCIAL_MEDIA_FILTER_ID
import com.av.adblocker.FiltersService.TRACKING_PROTECTION_FILTER_ID
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.av.sscore.UserAccount

import java.io.File
import java.util.ArrayList
import java.util.Date

import org.apache.commons.io.FileUtils
import org.slf4j.LoggerFactory

object ContentBlockerService {
    private val LOG = LoggerFactory.getLogger(ContentBlockerService::class.java)

    private const val TAG = "ContentBlockerService"

    private const val filterUrlTemplate =
        "https://filters.adtidy.org/extension/android-content-blocker/filters/{0}_optimized.txt"

    /**
     * Resolved once, when the object is first used, so App.getInstance() must already return the
     * running application by then.
     */
    val filtersFilePath = App.getInstance().filesDir.absolutePath + "/filters.txt"

    /**
     * Each known browser gets a targeted broadcast, and the final call with a null package leaves
     * the intent open to any receiver of the action.
     */
    fun enableContentBlocker(context: Context) {
        BrowserUtils.getKnownBrowsers().forEach {
            sendUpdateFiltersInBrowser(context, it)
        }
        sendUpdateFiltersInBrowser(context, null)
    }

    fun downloadFilterLists(context: Context) {
        if (UserAccount.canUseAdblock().not()) {
            downloadShortFilterLists(context)
            return
        }
        // Each entry is a numeric id kept as a string, and this order is the order of the rules in
        // the written file.
        val enabledFilters = MySettings.enabledFilters.toList()
        Log.i(TAG, "Downloading filters ${App.gson.toJson(enabledFilters)}")

        // Any failure returns before the write, so the previous file and timestamp stay as they
        // were.
        val lines = try {
            downloadFiltersRules(enabledFilters) + ""
        } catch (e: java.lang.Exception) {
            return
        }

        LOG.info("Saving a simple filter...")
        // The file is fully written before the broadcast below, so browsers that reload on it get
        // the new rules.
        FileUtils.writeLines(File(filtersFilePath), lines)

        MySettings.lastUpdatedContentFiltersAt = Date().time

        enableContentBlocker(context)
    }

    private fun sendUpdateFiltersInBrowser(context: Context, targetApp: String?) {
        val intent = Intent()
        intent.action = "com.samsung.android.sbrowser.contentBlocker.ACTION_UPDATE"
        intent.data = Uri.parse("package:com.totaladblock.contentblock")
        intent.setPackage(targetApp)
        context.sendBroadcast(intent)
    }

    private fun getPopularFilters() = listOf(
        filterListOf(
            BASE_FILTER_ID, "AdGuard Base filter",
            "EasyList + AdGuard English filter. This filter is necessary for quality ad blocking.\n"
        ),

        filterListOf(
            TRACKING_PROTECTION_FILTER_ID, "AdGuard Tracking Protection filter",
            "The most comprehensive list of various online counters and web analytics tools. Use this filter if you do not want your actions on the Internet to be tracked.\n"
        ),
        filterListOf(
            SOCIAL_MEDIA_FILTER_ID,
            "AdGuard Social Media filter",
            "Filter for social media widgets such as 'Like' and 'Share' buttons and more.\n"
        ),
    )

    /**
     * Ids are stored as strings. One bad id or one failed download discards every rule gathered so
     * far and the error is logged and rethrown.
     */
    private fun downloadFiltersRules(filters: List<String>): List<String> {
        return try {
            val result = ArrayList<String>()
            for (filter in filters) {
                val rules = ServiceApiClient.downloadFilterRules(filter.toInt(), filterUrlTemplate)
                result.addAll(rules)
            }
            result
        } catch (e: java.lang.Exception) {
            Log.e("ContentBlockServ", e.message ?: "")
            throw e
        }

    }

    /**
     * Fills a bare FilterList with an id, name and description for the fixed entries in
     * getPopularFilters.
     */
    private fun filterListOf(filterId: Int, name: String, description: String): FilterList {
        val list = FilterList()
        list.filterId = filterId
        list.name = name
        list.description = description
        return list
    }


    private fun downloadShortFilterLists(context: Context) {
        // This is the fixed rule set for accounts without adblock. The header lines are comments
        // and only the last line is a rule. This path does not update the timestamp.
        val lines = listOf("""! Checksum: aflXSUP5UcMAw+JJGse7Sg
! Title: TotalAdblock Free filter (Optimized)
! Description: Filter that enables ad blocking on websites in Russian language.
! Version: 2.0.59.7
! TimeUpdated: 2021-09-15T21:31:00+00:00
! Expires: 4 days (update frequency)
||banner.aismo.ru^${'$'}third-party""")

        FileUtils.writeLines(File(filtersFilePath), lines)
        enableContentBlocker(context)
    }
}
