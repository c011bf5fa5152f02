package com.av.adblocker.ui.dashboard

import android.util.Log
import com.torlanex.sdksample.ContentBlockerService
import com.av.adblocker.App

suspend fun downloadFilterLists() {
    // Catches every Exception, coroutine cancellation included, then logs it and returns normally.
    try {
        ContentBlockerService.downloadFilterLists(
            App.Companion.instance
        )
    } catch (e: Exception) {
        Log.e(
            "ContentBlockerService",
            e.message ?: ""
        )
    }
}
