/*
 * Shows the filter lists from FilterListProvider in a RecyclerView under a translated title, with
 * a back area that pops the navigation stack. The list goes to MyFilterItemRecyclerViewAdapter in
 * non-DNS mode, whose switches edit MySettings.enabledFilters. When the screen pauses, a filter
 * list download is started in the background, so it runs after any switch changes made here. The
 * download is skipped when adblock can't be used, or when updates are Wi-Fi only and Wi-Fi is off.
 */
package com.av.adblocker.ui.filters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.torlanex.lite.sdk.model.FilterList
import com.av.adblocker.App
import com.av.adblocker.R
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.ts.sscore.UserAccount
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.isWifiOn

import com.torlanex.sdksample.ContentBlockerService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A fragment representing a list of Items.
 */
class FilterItemFragment : Fragment() {

    private var columnCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_filter_list, container, false)
        view.findViewById<TextView>(R.id.textView2).text = L.t("Filters")

        // The area is disabled for the duration of the pop call and re-enabled after it.
        view.findViewById<LinearLayoutCompat>(R.id.backArea).setOnClickListener {
            it.isEnabled = false
            findNavController().popBackStack()
            it.isEnabled = true
        }

        val list = view.findViewById<RecyclerView>(R.id.list)
        // Passing false selects the mode where switches read and write MySettings.enabledFilters
        // instead of the DNS preference flags.
        list.adapter = (MyFilterItemRecyclerViewAdapter(getFilters(), false))

        return view
    }

    override fun onPause() {
        super.onPause()
        // launch the filter downloads here
        if (!canUseAdblock(UserAccount)) return
        if (MySettings.onlyUseWifiForUpdates) {
            // A null context counts the same as no Wi-Fi, so no download starts.
            if (context == null || !isWifiOn(context!!)) return
        }

        // The application scope is used, so the download is not tied to this fragment and can go
        // on after it is gone.
        App.instance.applicationScope.launch(Dispatchers.IO) {
            ContentBlockerService.downloadFilterLists(App.instance as Context)
        }
    }

    companion object

    private fun getFilters(): List<FilterList> {
        return FilterListProvider.list()
    }
}
