/*
 * Provides composable helpers that send the user to a browser, and an extension that shares Hilt
 * ViewModels across a nested navigation graph. The dashboard helper picks a path from the purchase
 * flag: open a fixed link, open the Samsung browser's blocking options, or show a translated
 * toast.
 */
package com.av.adblocker.ui.compose.navigation

import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.torlanex.lite.sdk.commons.BrowserUtils
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.UrlUtil

@Composable
fun OpenWebViewForBlockerDashboard(isSupportInAppPurchase: Boolean) {
    val context = LocalContext.current
    if (isSupportInAppPurchase) {
        try {
            UrlUtil.openUrlInBrowser(context, "https://www.youtube.com/shorts/Wz-3Gbn6EKk")
        } catch (e: Exception) {
            Log.e("", e.message ?: "")
        }
    } else {
        if (BrowserUtils.isSamsungBrowserAvailable(LocalContext.current)) {
            BrowserUtils.openSamsungBlockingOptions(context)
        } else {
            Toast.makeText(
                context,
                L.t("No supported browser installed"),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}

@Composable
fun OpenWebView(url: String) {
    val context = LocalContext.current
    UrlUtil.openUrlInBrowser(context, url)
}

// For common Hilt ViewModel, scoped to the parent navigation graph's back stack entry
@Composable
inline fun <reified VM : ViewModel> NavBackStackEntry.hiltViewModel(navigator: NavController): VM {
    // The lookup runs once per entry. It throws if the destination has no parent graph or that
    // graph's entry is not on the back stack. Every screen in the same graph gets the ViewModel
    // scoped to that parent entry.
    val parentEntry = remember(this) {
        navigator.getBackStackEntry(destination.parent!!.id)
    }
    return hiltViewModel<VM>(parentEntry)
}
