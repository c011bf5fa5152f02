/*
 * Shows steps for enabling the content blocker in Samsung Internet and Yandex Browser, passing
 * every string through L.t for translation with the brand name filled in for {0}. Each browser
 * tile opens that browser's blocking options through BrowserUtils, and the close icon finishes the
 * whole hosting activity. Done only sends a local PROCEED_TO_APP broadcast and leaves the next
 * step to whoever listens for it.
 */
package com.av.adblocker.ui.welcome

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torlanex.lite.sdk.commons.BrowserUtils
import com.av.adblocker.R
import com.quavero.utilizr.GetText.L

import com.av.adblocker.Brand

/**
 * A simple [Fragment] subclass.
 */
class SetupFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setup, container, false)
        view.findViewById<TextView>(R.id.title).text =
                L.t("To use {0} in your browser follow these easy steps", Brand.instance.brandName)
        // The HTML tags live inside the translated text, so translations must keep them.
        // FROM_HTML_MODE_LEGACY turns the tags into styled spans.
        view.findViewById<TextView>(R.id.line1).setText(HtmlCompat.fromHtml(L.t("Tap <font color='#2C3035'><b>Settings</b></font> to setup your browser below"), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
        view.findViewById<TextView>(R.id.line2).setText(HtmlCompat.fromHtml(L.t("Switch on the <font color='#2C3035'><b>{0} Adblock content blocker</b></font> and come back to this screen!", Brand.instance.brandName), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)

        view.findViewById<TextView>(R.id.samsungTitle).text = L.t("Samsung Internet Browser")
        view.findViewById<TextView>(R.id.yandexTitle).text = L.t("Yandex Browser")
        view.findViewById<TextView>(R.id.setting1).text = L.t("SETTINGS")
        view.findViewById<TextView>(R.id.setting2).text = L.t("SETTINGS")

        view.findViewById<ConstraintLayout>(R.id.samsungTile).setOnClickListener {
            // The view is disabled only while the synchronous call runs and is re-enabled right
            // after. Every click handler in this screen wraps its action the same way.
            it.isEnabled = false
            BrowserUtils.openSamsungBlockingOptions(requireContext())
            it.isEnabled = true
        }
        view.findViewById<ConstraintLayout>(R.id.yandexTile).setOnClickListener {
            it.isEnabled = false
            BrowserUtils.openYandexBlockingOptions(requireContext())
            it.isEnabled = true
        }

        view.findViewById<ImageView>(R.id.close).setOnClickListener {
            it.isEnabled = false
            requireActivity().finish()
            it.isEnabled = true
        }
        view.findViewById<Button>(R.id.done).apply {
            text = L.t("Done")
            setOnClickListener {
                it.isEnabled = false
                // Inside apply, context is the Button's own context, which LocalBroadcastManager
                // uses to reach its app-wide instance.
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(WelcomeFragment.PROCEED_TO_APP))
                it.isEnabled = true
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
    }
}
