/*
 * The contract for the provider held by EnabledFiltersServiceLocator: integer-keyed enabled
 * filters, filter downloads and error reporting.
 */
package com.torlanex.sdksample.utils

import android.content.Context

interface IEnabledFilters {
    fun getEnabledFiltersMap(context: Context) : Map<Int, String>
    fun isAnyFilterEnabled(context: Context) : Boolean
    fun downloadFilters(context: Context)
    fun contentBlockingDownloadFilterLists(context: Context)
    fun throwDownloadError(message: String)
}
