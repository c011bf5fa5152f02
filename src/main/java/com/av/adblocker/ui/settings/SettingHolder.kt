/*
 * Binds one SettingItem into a list row with a title, an HTML subtitle and an optional switch. A
 * switch tap flips the item's boolValue in place and then calls boolValueChanged, so the item
 * handles the change itself. A tap on the rest of the row reports the row's current adapter
 * position to the shared callback.
 */
package com.av.adblocker.ui.settings

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.av.adblocker.R

class SettingHolder(itemView: View, val onItemClicked: (position: Int, view: View) -> Unit) :
    RecyclerView.ViewHolder(itemView) {

    private val title = itemView.findViewById<TextView>(R.id.title)
    private val subTitle = itemView.findViewById<TextView>(R.id.sub_title)
    private val switchView = itemView.findViewById<SwitchCompat>(R.id.switch1)

    fun bindData(record: SettingItem) {
        title.text = record.title
        subTitle.setText(HtmlCompat.fromHtml(record.subtitle, 0), TextView.BufferType.SPANNABLE)
        // A null boolValue marks a row with no switch, and INVISIBLE keeps its layout space so
        // titles stay aligned.
        switchView.visibility = if (record.boolValue == null) View.INVISIBLE else View.VISIBLE
        switchView.isChecked = if (record.boolValue == true) true else false
        switchView.setOnClickListener {
            it.isEnabled = false
            record.boolValue = if (record.boolValue == null) true else !record.boolValue!!
            record.boolValueChanged()
            it.isEnabled = true
        }

        itemView.setOnClickListener {
            it.isEnabled = false
            onItemClicked(bindingAdapterPosition, it)
            it.isEnabled = true
        }
    }
}
