/*
 * Downloads three filter lists, joins their rules into one filters.txt in the app's files
 * directory, and reads that file back as a list of lines. Each list is fetched through
 * ServiceApiClient using a fixed URL template. enableContentBlocker sends a content-blocker update
 * broadcast to each known browser package and then one more with no package set. Download and
 * enable are separate calls, so the file must be written before it can be read back.
 */
package com.torlanex.sdksample

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.torlanex.lite.sdk.ServiceApiClient
import com.torlanex.lite.sdk.commons.BrowserUtils
import com.torlanex.lite.sdk.model.FilterList

import java.io.File
import java.io.IOException

import org.apache.commons.io.FileUtils
import org.slf4j.LoggerFactory

object ContentBlockerService {
    /**
     * Passed with each filter id to ServiceApiClient.downloadFilterRules.
     */
    private const val filterUrlTemplate = "https://filters.adtidy.org/extension/android-content-blocker/filters/{0}_optimized.txt"

    private val LOG = LoggerFactory.getLogger(ContentBlockerService::class.java)

    fun enableContentBlocker(context: Context) {
        for (browser in BrowserUtils.getKnownBrowsers()) {
            sendUpdateFiltersInBrowser(context, browser)
        }
        // Runs after the per-browser loop, so any receiver outside the known list also gets the
        // update.
        sendUpdateFiltersInBrowser(context, null)
    }

    @Throws(IOException::class)
    fun downloadFilterLists(context: Context) {
        val filterRules = downloadFiltersRules(getPopularFilters())
        // The extra empty string makes writeLines add one more blank line after the last rule.
        val filterRulesFormatted = filterRules + listOf("")
        LOG.info("Saving a simple filter...")
        // Overwrites any earlier filters.txt completely.
        FileUtils.writeLines(File(context.filesDir.absolutePath + "/filters.txt"), filterRulesFormatted)
    }

    fun getDownloadedFilterRules(context: Context): List<String>? {
        val file = File(context.filesDir.absolutePath + "/filters.txt")
        // Null means no file yet or a failed read, which is distinct from an empty list.
        return if (!file.exists())
            null
        else
            try {
                // Kotlin's split keeps trailing empty strings, so "a\nb\n" gives ["a", "b", ""].
                file.readText().split("\n")
            } catch (_: Exception) {
                null
            }
    }

    // A null package sends the broadcast to every receiver, not only a known browser
    private fun sendUpdateFiltersInBrowser(context: Context, packageName: String?) {
        val intent = Intent()
        intent.action = "com.samsung.android.sbrowser.contentBlocker.ACTION_UPDATE"
        // The data URI carries this app's own package name, whichever browser package is targeted.
        intent.data = Uri.parse("package:${context.packageName}")
        intent.setPackage(packageName)

        context.sendBroadcast(intent)
    }

    private fun getPopularFilters(): List<FilterList> {
        // The ids 2, 3 and 4 match BASE_FILTER_ID, TRACKING_PROTECTION_FILTER_ID and
        // SOCIAL_MEDIA_FILTER_ID in FiltersService.
        return listOf(
            filterListOf(
                2,
                "AdGuard Base filter",
                "EasyList + AdGuard English filter. This filter is necessary for quality ad blocking.\n"
            ),
            filterListOf(
                3, "AdGuard Tracking Protection filter",
                "The most comprehensive list of various online counters and web analytics tools. Use this filter if you do not want your actions on the Internet to be tracked.\n"
            ),
            filterListOf(
                4, "AdGuard Social Media filter",
                "Filter for social media widgets such as 'Like' and 'Share' buttons and more.\n"
            )
        )
    }

    @Throws(IOException::class)
    private fun downloadFiltersRules(filters: List<FilterList>): List<String> {
        val result = mutableListOf<String>()
        for (filterList in filters) {
            // Lists are downloaded one after another; if one throws, the loop stops and
            // downloadFilterLists writes nothing.
            val filterData = ServiceApiClient.downloadFilterRules(filterList.filterId, filterUrlTemplate)

            // Rules are appended in list order with no separator and no duplicate removal.
            result += filterData
        }
        return result
    }

    private fun filterListOf(listId: Int, name: String, description: String): FilterList {
        val list = FilterList()
        list.filterId = listId
        list.name = name
        list.description = description

        return list
    }
}
