/*
 * Binds FilterList entries to rows showing a name, a description and a switch, and saves switch
 * changes to one of two stores chosen by isDnsFilters. In non-DNS mode the store is
 * MySettings.enabledFilters, holding ids as strings. In DNS mode the store is five
 * App.preferences() flags keyed by fixed ids. Each bind rereads the item's isEnabled from its
 * store, and each click flips it and writes it back. Turning a filter on can be refused with a
 * local broadcast, for Wi-Fi-only without Wi-Fi or when adblock can't be used. Turning a filter
 * off is never refused.
 */
package com.av.adblocker.ui.filters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.torlanex.lite.sdk.model.FilterList
import com.av.adblocker.App
import com.av.adblocker.R
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.ts.sscore.UserAccount
import com.google.android.material.switchmaterial.SwitchMaterial
import com.quavero.utilizr.isWifiOn

class MyFilterItemRecyclerViewAdapter(
    private val values: List<FilterList>,
    private val isDnsFilters: Boolean
) :
    RecyclerView.Adapter<MyFilterItemRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_filter_item, parent, false)
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val thisFilterItem = values[position]
        // The stored state overwrites whatever isEnabled the list item held, so a row always shows
        // saved state after rebinding.
        thisFilterItem.isEnabled = filterIsEnabled(thisFilterItem.filterId)
        viewHolder.bind(thisFilterItem)
    }

    override fun getItemCount(): Int = values.size

    /**
     * In non-DNS mode, id 7 with "7" in enabledFilters still reads false when adblock can't be
     * used. In DNS mode, only ids 2, 3, 4, 11 and 14 have flags, and any other id reads false.
     */
    private fun filterIsEnabled(filterId: Int): Boolean {
        if (!isDnsFilters) {
            return canUseAdblock(UserAccount) && MySettings.enabledFilters.contains("$filterId")
        } else {
            return when (filterId) {
                2 -> App.preferences().enableBaseFilter
                3 -> App.preferences().enableTrackingProtectionFilter
                4 -> App.preferences().enableSocialMediaFilter
                11 -> App.preferences().enableMobileAdsFilter
                14 -> App.preferences().enableAnnoyancesFilter
                else -> false
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val line1: TextView = view.findViewById(R.id.line1)
        val line2: TextView = view.findViewById(R.id.line2)
        val switch: SwitchMaterial = view.findViewById(R.id.checkbox)

        init {
            switch.setOnClickListener {
                // The switch stays disabled while the click is handled and is re-enabled on every
                // exit path.
                it.isEnabled = false
                val thisItem = values[absoluteAdapterPosition]
                // A false isEnabled means this click is turning the filter on, and only that
                // direction goes through the Wi-Fi and paywall checks.
                if (!thisItem.isEnabled) {
                    if (MySettings.onlyUseWifiForUpdates) {
                        if (!isWifiOn(view.context)) {
                            // The click has already toggled the switch visually, so it is
                            // unchecked again to match the refused change.
                            switch.isChecked = false
                            LocalBroadcastManager.getInstance(App.instance as Context).sendBroadcast(
                                Intent("show_wifi_dialog")
                            )
                            it.isEnabled = true
                            return@setOnClickListener
                        }
                    }
                    if (!canUseAdblock(UserAccount)) {
                        switch.isChecked = false

                        it.isEnabled = true
                        LocalBroadcastManager.getInstance(App.instance as Context).sendBroadcast(
                            Intent("show_paywall")
                        )
                        return@setOnClickListener
                    }
                }
                // The stored value is flipped, not read from the switch, so it stays in step with
                // the store that bind reads.
                thisItem.isEnabled = !thisItem.isEnabled
                if (isDnsFilters) {
                    // An id outside these five flips isEnabled in memory only, so the next bind
                    // reads it back as false.
                    when (thisItem.filterId) {
                        2 -> App.preferences().enableBaseFilter = thisItem.isEnabled
                        3 -> App.preferences().enableTrackingProtectionFilter = thisItem.isEnabled
                        4 -> App.preferences().enableSocialMediaFilter = thisItem.isEnabled
                        11 -> App.preferences().enableMobileAdsFilter = thisItem.isEnabled
                        14 -> App.preferences().enableAnnoyancesFilter = thisItem.isEnabled

                    }
                } else if (thisItem.isEnabled) {
                    // The contains check keeps an id from being added twice if the collection
                    // allows duplicates.
                    if (!MySettings.enabledFilters.contains("${thisItem.filterId}")) {
                        MySettings.enabledFilters.add("${thisItem.filterId}")
                    }
                } else {
                    if (MySettings.enabledFilters.contains("${thisItem.filterId}")) {
                        MySettings.enabledFilters.remove("${thisItem.filterId}")
                    }
                }
                it.isEnabled = true
            }
        }

        override fun toString(): String {
            return super.toString() + " '" + line1.text + "'"
        }

        /**
         * isEnabled must already be refreshed from the store, as onBindViewHolder does, before the
         * switch is set from it.
         */
        fun bind(filterListItem: FilterList) {
            line1.text = filterListItem.name
            line2.text = filterListItem.description
            switch.isChecked = filterListItem.isEnabled
        }
    }

}
