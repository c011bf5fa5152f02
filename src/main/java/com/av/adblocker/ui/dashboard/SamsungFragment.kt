/*
 * Shows a browser card for Samsung Internet. onCreateView inflates the shared card layout, sets
 * the title and wires the tap. A tap opens the browser's blocking options when it is available,
 * and otherwise sends a local "open_market" broadcast carrying its package name. onResume repeats
 * the availability check each time, so the action text and background follow installs made while
 * the app was away.
 */
package com.av.adblocker.ui.dashboard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torlanex.lite.sdk.commons.BrowserUtils
import com.av.adblocker.R
import com.quavero.utilizr.GetText.L

/**
 * Browser card for the Samsung Internet Browser.
 */
class SamsungFragment : Fragment() {

    /**
     * These are assigned in onCreateView and stay null until then. The safe calls below skip any
     * view whose lookup found nothing.
     */
    var housing: ConstraintLayout? = null
    var line1: AppCompatTextView? = null
    var line2: AppCompatTextView? = null
    var imgIcon: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.browser_card_item, container, false)
        housing = view.findViewById(R.id.housing)
        housing?.setOnClickListener { v ->
            v.isEnabled = false
            if (BrowserUtils.isSamsungBrowserAvailable(requireContext())) {
                // The let skips the call when the fragment has no activity.
                activity?.let { BrowserUtils.openSamsungBlockingOptions(it) }
            } else {
                // The action and the extra key must match what the local receiver of this
                // broadcast reads. The extra carries Samsung Internet's package id.
                val intent = Intent("open_market")
                intent.putExtra("market_browser_arg", "com.sec.android.app.sbrowser")
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            }
            v.isEnabled = true
        }

        line1 = view.findViewById(R.id.line1)
        if (line1 != null) {
            line1?.text = L.t("Samsung Internet Browser")
        }
        line2 = view.findViewById(R.id.line2)
        imgIcon = view.findViewById(R.id.iconImg)
        return view
    }

    override fun onResume() {
        super.onResume()
        // An installed browser gets "Go to Settings" on the active background; otherwise the card
        // shows "Install Now" on the inactive one.
        val installed = BrowserUtils.isSamsungBrowserAvailable(requireContext())
        line2?.text = if (installed) L.t("Go to Settings") else L.t("Install Now")
        housing?.setBackgroundResource(if (installed) R.drawable.active_bg_vector else R.drawable.inactive_bg_vector)
    }

}
