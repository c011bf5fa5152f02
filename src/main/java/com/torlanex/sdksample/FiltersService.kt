/*
 * Keeps per-filter rule files named filters_<id>.txt in the app's files directory, along with the
 * known filter ids and the download URL template. There are two download paths. One is a
 * fire-and-forget job on ThreadManager that runs only when the file is missing. The other is a
 * suspend function on Dispatchers.IO that always overwrites the file and returns a timestamp.
 * getFilterRules reads back whatever either path wrote.
 */
package com.torlanex.sdksample

import android.content.Context
import android.util.Log

import com.torlanex.lite.sdk.ServiceApiClient
import com.torlanex.sdksample.concurrent.ThreadManager
import com.torlanex.sdksample.utils.EnabledFiltersServiceLocator

import java.io.File
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FiltersService {
    const val DNS_FILTER_ID = 15
    const val ALLOW_LIST_FILTER_ID = -2
    const val USER_FILTER_ID = -1
    const val ANNOYANCES_FILTER_ID = 14
    const val MOBILE_ADS_FILTER_ID = 11
    const val SOCIAL_MEDIA_FILTER_ID = 4
    const val TRACKING_PROTECTION_FILTER_ID = 3
    const val BASE_FILTER_ID = 2
    const val EASY_LIST_FILTER_ID = 101
    const val EASY_PRIVACY_FILTER_ID = 118
    const val FAN_BOY_SOCIAL_BLOCK_LIST_FILTER_ID = 123
    const val WEB_ANNOYANCE_ULTRA_LIST_FILTER_ID = 201
    const val PETER_LOWE_BLOCK_LIST_FILTER_ID = 204
    const val WARNING_REMOVAL_LIST_FILTER_ID = 207
    const val ONLINE_MALICIOUS_LIST_FILTER_ID = 208
    const val SPAM_FILTER_ID = 210
    const val FAN_BOY_ENHANCED_TRACKING_LIST_FILTER_ID = 215
    const val COOKIES_FILTER_ID = 229
    const val EASY_LIST_COOKIES_FILTER_ID = 241

    /**
     * Sent with the filter id to ServiceApiClient.downloadFilterRules.
     */
    const val filtersUrl = "https://filters.adtidy.org/android/filters/{0}_optimized.txt"

    fun downloadFilterRulesIfTheyUnavailable(context: Context, id: Int) {
        val path = context.filesDir.absolutePath + "/filters_${id}.txt"

        val file = File(path)

        // Only checks that the file exists, so an existing file is never refreshed, even if it is
        // empty.
        if (file.exists()) return

        // Shown directly on the calling thread, so this function must be called from a thread with
        // a Looper, such as the main thread.
        context.showShortToast("Rules for the filter $id are downloading...")
        // Returns before the download finishes, so the file may not exist yet when the caller
        // continues.
        ThreadManager.run {
            val filterData = ServiceApiClient.downloadFilterRules(id, filtersUrl)
            val file = File(context.filesDir.absolutePath + "/filters_${id}.txt")
            // Lines are joined with "\n" and no trailing newline.
            file.writeText(filterData.joinToString("\n"))

            // The confirmation toast is sent through onUi to the main looper instead of being
            // shown from the worker.
            context.onUi { context ->
                context.showShortToast("Rules for the filter $id have been saved")
            }
        }
    }

    suspend fun downloadFilterRules(context: Context, id: Int): Date? {
        return withContext(Dispatchers.IO) {
            try {
                val filterData = ServiceApiClient.downloadFilterRules(id, filtersUrl)
                val file = File(context.filesDir.absolutePath + "/filters_${id}.txt")
                // The file is written even for an empty download, which leaves an empty file while
                // the function returns null.
                file.writeText(filterData.joinToString("\n"))

                if (filterData.isNotEmpty()) Date()
                else null
            } catch (e: Exception) {
                // Skipped when no provider is set; an exception without a message is reported as
                // "".
                EnabledFiltersServiceLocator.provider?.throwDownloadError(e.message ?: "")
                Log.e("downloadFilterRules", e.message ?: "")

                null
            }
        }
    }

    fun getFilterRules(context: Context, id: Int): String? {
        val path = context.filesDir.absolutePath + "/filters_${id}.txt"

        val file = File(path)

        // Returns null if the filter was never downloaded, otherwise the raw text as written.
        return if (!file.exists()) null else file.readText()
    }
}
