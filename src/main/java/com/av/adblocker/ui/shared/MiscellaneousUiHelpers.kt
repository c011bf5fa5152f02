/*
 * Shows a warning snackbar on tablets held in landscape while system auto-rotate is off, and keeps
 * that snackbar in a shared field so dismissSnackBar can hide it later. A dismiss callback clears
 * the field only when the closed bar is still the one stored. A separate check decides whether the
 * setup fragment is shown, based only on whether a browser is available.
 */
package com.av.adblocker.ui.shared

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.view.View
import android.widget.TextView

import com.torlanex.lite.sdk.commons.BrowserUtils
import com.av.adblocker.R
import com.google.android.gms.common.util.DeviceProperties
import com.google.android.material.snackbar.Snackbar
import com.quavero.utilizr.GetText.L

object MiscellaneousUiHelpers {

    /**
     * Returns exactly what BrowserUtils reports about that browser being installed; nothing else
     * is consulted.
     */
    fun showSetupFragment(context: Context): Boolean {
        return BrowserUtils.isSamsungBrowserAvailable(context)
    }
    /**
     * Last warning bar created by warnIfAutoRotOffOnTabLand, read by dismissSnackBar; null when
     * none is pending or after its dismissal.
     */
    private var snackBar: Snackbar? = null
    fun warnIfAutoRotOffOnTabLand(rootView: View?) {
        if (rootView != null) {
            // Falls back to 0 when the setting can't be read, so a missing value counts as
            // auto-rotate off.
            val accelerometerRotationSysSetting = Settings.System.getInt(
                rootView.context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0
            )
            // Any value but 1 counts as off.
            if (accelerometerRotationSysSetting != 1) {
                // Auto rotate is off in the system settings, meaning the app screen that will appear
                // next inside SAMSUNG Browser after the user taps on the button above may not be
                // in the same orientation on some devices.
                val orientation = rootView.resources.configuration.orientation
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // And of course, if the screen orientation is also in landscape mode.
                    if (DeviceProperties.isTablet(rootView.context)) {
                        // 6000 is the display time in milliseconds, and the empty OK action only
                        // dismisses. A repeat call replaces the field without dismissing the
                        // earlier bar.
                        snackBar = Snackbar.make(rootView,
                            L.t("It appears that the auto-rotate screen setting " +
                            "is set to off in system settings. The system screen " +
                            "that appears after tapping on the button above may not appear in the " +
                            "same orientation as this app on some devices."),
                            6000
                        ).setAction(L.t("OK")) { }
                            .addCallback(object : Snackbar.Callback() {
                                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                    // Identity check, so a newer bar stored by a later call isn't
                                    // cleared when an older one closes.
                                    if (snackBar === transientBottomBar) {
                                        snackBar = null
                                    }
                                }
                            })

                        val tvSnackBar =
                            snackBar?.view?.findViewById<TextView?>(com.av.adblocker.R.id.snackbar_text)
                        // Raises the line limit so the long translated message isn't cut short.
                        tvSnackBar?.maxLines =
                            15 // Just a big enough number.
                        snackBar?.show()
                    }
                }
            }
        }
    }

    fun dismissSnackBar() {
        // Does nothing when the field is null or the bar is already hidden.
        if (snackBar?.isShown == true) {
            snackBar?.dismiss()
        }
    }

    const val URL_TO_DOWNLOAD_ADBLOCK_FULL_VERSION = "https://adblocker.example/full-android-app"

}
