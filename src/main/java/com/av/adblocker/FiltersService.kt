/*
 * Caches filter rules as filters_<id>.txt in the app's files directory, one file per numeric id.
 * The two download methods write that file. filterExists only checks it, and getFilterRules reads
 * it or falls back to a synchronous download when it is missing.
 */
package com.av.adblocker

import android.content.Context

import com.torlanex.lite.sdk.ServiceApiClient
import com.torlanex.sdksample.concurrent.ThreadManager
import com.av.adblocker.extensions.onUi
import com.av.adblocker.extensions.showShortToast

import java.io.File
import java.util.Date

object FiltersService {

    private const val filtersUrl =
        "https://filters.adtidy.org/android/filters/{0}_optimized.txt"

    const val USER_FILTER_ID = -1

    const val ALLOW_LIST_FILTER_ID = -2

    const val DNS_FILTER_ID = 15

    const val BASE_FILTER_ID = 2

    const val TRACKING_PROTECTION_FILTER_ID = 3

    const val SOCIAL_MEDIA_FILTER_ID = 4

    const val ANNOYANCES_FILTER_ID = 14

    const val MOBILE_ADS_FILTER_ID = 11

    /**
     * Returns at once if the file exists. Otherwise the download and write run inside
     * ThreadManager.run, and the toast is posted through onUi.
     */
    fun downloadFilterRulesIfTheyUnavailable(context: Context, id: Int) {
        val filePath = context.filesDir.absolutePath + "/filters_$id.txt"
        if (File(filePath).exists()) return

        ThreadManager.run {
            val contents = ServiceApiClient.downloadFilterRules(id, filtersUrl)
            val file = File(context.filesDir.absolutePath + "/filters_$id.txt")
            file.writeText(contents.joinToString("\n"))
            context.onUi {
                it.showShortToast("Rules for the filter $id have been saved")
            }
        }
    }

    /**
     * The file is written even when the download returns no rules. The result is the current time
     * for a non-empty download, and null for an empty one or any exception.
     */
    fun downloadFilterRules(context: Context, id: Int): Date? {
        val filePath = context.filesDir.absolutePath
        try {
            val contents = ServiceApiClient.downloadFilterRules(id, filtersUrl)
            val file = File(context.filesDir.absolutePath + "/filters_$id.txt")
            file.writeText(contents.joinToString("\n"))

            return if (contents.isEmpty() == false) Date() else null
        } catch (e: java.lang.Exception) {
        }
        return null
    }

    fun filterExists(context: Context, id: Int): Boolean {
        val filePath = context.filesDir.absolutePath + "/filters_$id.txt"
        return File(filePath).exists()
    }

    fun getFilterRules(context: Context, id: Int): String? {
        val file = File(context.filesDir.absolutePath + "/filters_$id.txt")
        if (file.exists().not()) {
            // A null here makes this method return null. An empty download still leaves an empty
            // file, so the next call returns an empty string.
            downloadFilterRules(context, id) ?: return null
        }
        return file.readText()
    }
}
