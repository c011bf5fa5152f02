/*
 * Feeds a mutable list of SettingItem into a RecyclerView, creating each row from
 * setting_list_item and giving every row the same click callback.
 */
package com.av.adblocker.ui.settings

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.av.adblocker.inflate
import com.av.adblocker.R

class SettingListAdapter(private val context: Context, private val objects: MutableList<SettingItem>,
                         private val onItemClicked: (position: Int, view: View) -> Unit) : RecyclerView.Adapter<SettingHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SettingHolder(parent.inflate(R.layout.setting_list_item, false), onItemClicked)

    override fun onBindViewHolder(holder: SettingHolder, position: Int) {
        holder.bindData(objects[position])
    }

    override fun getItemCount() = objects.size

    /**
     * Replaces the contents of the adapter's own list, not the reference. No notify call is made
     * here, so rows on screen update only once the adapter is told of the change.
     */
    fun setItems(objects: MutableList<SettingItem>) {
        this.objects.clear()
        this.objects.addAll(objects)
    }
}
