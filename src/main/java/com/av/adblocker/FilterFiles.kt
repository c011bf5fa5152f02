package com.av.adblocker

import android.content.Context
import com.torlanex.sdksample.ContentBlockerService
import com.torlanex.sdksample.FiltersService
import java.util.Date
import kotlinx.coroutines.runBlocking

/**
 * The content-blocker rules file that [ContentBlockerService] and EnabledFiltersProvider write and
 * the browsers read: filesDir/filters.txt.
 */
fun filtersFilePath(contentBlockerService: ContentBlockerService): String =
    App.instance.filesDir.absolutePath + "/filters.txt"

/**
 * Downloads one filter list into filesDir/filters_<id>.txt for the VPN's DNS filtering, on the
 * caller's thread. Returns the download time, or null when nothing came back.
 */
fun downloadFilterRules(context: Context, id: Int): Date? =
    runBlocking { FiltersService.downloadFilterRules(context, id) }
