/*
 * Bottom sheet that lets the user pick the Samsung or Yandex browser. Views are looked up in
 * onCreateView and kept in nullable fields. A click on an icon opens that browser's blocking
 * options through BrowserUtils when BrowserUtils reports the browser available. Otherwise it sends
 * a local "open_market" broadcast carrying the browser's package name. In both cases the sheet
 * then dismisses itself, and newInstance creates it.
 */
package com.av.adblocker.ui.dashboard

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torlanex.lite.sdk.commons.BrowserUtils
import com.av.adblocker.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.setOnClickListenerWithUiLock

class BrowserSelectBottomSheet: BottomSheetDialogFragment() {

    private var line1: AppCompatTextView? = null
    private var samsungIcon: AppCompatImageView? = null
    private var yandexIcon: AppCompatImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(
            STYLE_NORMAL,
            R.style.DialogStyle
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment's dialog attaches the returned view itself.
        val view = inflater.inflate(
            R.layout.browser_select_sheet,
            container,
            false
        )

        line1 = view.findViewById(R.id.line1)
        samsungIcon = view.findViewById(R.id.samsungIcon)
        yandexIcon = view.findViewById(R.id.yandexIcon)

        line1?.text = L.t("Select browser")

        samsungIcon?.setOnClickListenerWithUiLock {
            if (BrowserUtils.isSamsungBrowserAvailable(requireContext())) {
                // If the fragment is detached, activity is null and nothing opens. The Yandex
                // branch uses requireContext, which throws in that case.
                activity?.let { BrowserUtils.openSamsungBlockingOptions(it) }
            } else {
                // Only receivers registered with LocalBroadcastManager in this process for the
                // "open_market" action receive this intent.
                val intent = Intent("open_market").apply {
                    putExtra("market_browser_arg", "com.sec.android.app.sbrowser")
                }
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            }

            // Runs after either branch, so the sheet closes whether or not the browser was found.
            dismiss()
        }

        yandexIcon?.setOnClickListenerWithUiLock {
            if (BrowserUtils.isYandexBrowserAvailable(requireContext())) {
                BrowserUtils.openYandexBlockingOptions(requireContext())
            } else {
                val intent = Intent("open_market").apply {
                    putExtra("market_browser_arg", "com.yandex.browser")
                }
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            }
            dismiss()
        }

        return view
    }

    /**
     * Checks for an activity that handles the Samsung content-blocker settings action before
     * starting it, because startActivity throws when nothing resolves.
     */
    private fun openSamsungBlockingOptions() {
        val intent = Intent()
        intent.setAction("com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING")

        // MATCH_DEFAULT_ONLY limits the results to activities declaring CATEGORY_DEFAULT, the same
        // set that startActivity resolves implicit intents against.
        val activities = requireContext().packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )

        if (activities.size > 0)
            startActivity(intent)
    }

    companion object {
        fun newInstance() = BrowserSelectBottomSheet()
    }
}
