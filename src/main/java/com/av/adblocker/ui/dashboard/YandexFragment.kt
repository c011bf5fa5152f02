/*
 * Shows a browser card for Yandex Browser, built on the same shared card layout as the other
 * browser cards. A tap opens Yandex's blocking options through the application context when the
 * browser is available. Otherwise it sends a local "open_market" broadcast naming the browser's
 * package. onCreateView also sets the Yandex icon and fills the card once through updateUI, and
 * onResume calls updateUI again so the card follows installs made while the app was away.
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
 * Browser card for the Yandex Browser.
 */
class YandexFragment : Fragment() {

    /**
     * These are assigned in onCreateView and stay null until then. The safe calls in updateUI skip
     * any view whose lookup found nothing.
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
        
        // Set up click listener
        housing?.setOnClickListener { v ->
            v.isEnabled = false
            if (BrowserUtils.isYandexBrowserAvailable(requireContext())) {
                // If Yandex is installed, open its blocking options
                BrowserUtils.openYandexBlockingOptions(requireContext())
            } else {
                // If not installed, broadcast a request to open the market for it
                val intent = Intent("open_market")
                // The action and the extra key must match what the local receiver of this
                // broadcast reads. The extra carries Yandex Browser's package id.
                intent.putExtra("market_browser_arg", "com.yandex.browser")
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
            }
            v.isEnabled = true
        }

        line1 = view.findViewById(R.id.line1)
        if (line1 != null) {
            line1?.text = L.t("Yandex Browser")
        }
        line2 = view.findViewById(R.id.line2)
        imgIcon = view.findViewById(R.id.iconImg)

        // Set Yandex icon
        if (imgIcon != null) {
            imgIcon?.setImageResource(R.drawable.yandex_ic)
        }

        // Initial UI update
        updateUI()

        return view
    }

    override fun onResume() {
        super.onResume()
        updateUI()
    }

    /**
     * Runs from both onCreateView and onResume, while the fragment is attached, which
     * requireContext needs. An installed browser shows "Go to Settings" on the active background;
     * otherwise it shows "Install Now" on the inactive one.
     */
    private fun updateUI() {
        val installed = BrowserUtils.isYandexBrowserAvailable(requireContext())

        // Show whether the browser is installed
        line2?.text = if (installed) L.t("Go to Settings") else L.t("Install Now")
        housing?.setBackgroundResource(if (installed) R.drawable.active_bg_vector else R.drawable.inactive_bg_vector)
    }
}
