package com.av.adblocker.ui.dashboard

import android.util.Log
import com.torlanex.sdksample.ContentBlockerService
import com.av.adblocker.App
import kotlin.coroutines.cancellation.CancellationException

suspend fun downloadFilterLists() {
    // Rethrows coroutine cancellation; catches every other Exception, then logs it and returns normally.
    try {
        ContentBlockerService.downloadFilterLists(
            App.Companion.instance
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e(
            "ContentBlockerService",
            e.message ?: ""
        )
    }
}
