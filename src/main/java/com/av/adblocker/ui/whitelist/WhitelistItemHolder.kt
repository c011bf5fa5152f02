/*
 * Binds one allow-list entry to an editable field and writes edits back to the stored rules when
 * the field loses focus or the done key is pressed. An edit replaces the old entry with the new
 * trimmed text at the end of the list. Clearing the field deletes the entry and broadcasts
 * REMOVE_DOMAIN with the row, so WhitelistFragment drops it from the adapter.
 */
package com.av.adblocker.ui.whitelist

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.av.adblocker.App
import com.av.adblocker.Preferences
import com.av.adblocker.R
import com.quavero.utilizr.toEditable

class WhitelistItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val textEntry: AppCompatEditText = itemView.findViewById(R.id.textInput)
    var row = -1

    fun bindData(record: String, row: Int) {
        this.row = row
        textEntry.text = record.toEditable()
        // saved tracks the last committed text. handle needs the old value to find the entry to
        // replace, so saved is updated only after each call.
        var saved = record
        textEntry.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Nothing to do while the entry is being edited
            } else {
                handle(saved)
                saved = textEntry.text.toString()
            }
        }
        textEntry.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    LocalBroadcastManager.getInstance(App.getInstance())
                        .sendBroadcast(Intent("hide_keyboard"))
                    handle(saved)
                    saved = textEntry.text.toString()
                    true
                }
                else -> false
            }
        }
    }

    private fun handle(record: String) {
        // Nothing happens when the text is unchanged and not blank. Example: with saved a.com
        // edited to b.com, a.com is removed and b.com is appended.
        if (textEntry.text.toString() != record || textEntry.text.toString().isBlank()) {
            val allowListTemp = Preferences(App.getInstance()).allowListRules.split("\n").toMutableList()
            allowListTemp.remove(record.trim()) // Remove from the list, no matter what

            if (textEntry.text.toString().isBlank()) {
                Preferences(App.getInstance()).allowListRules = allowListTemp.joinToString("\n")
                LocalBroadcastManager.getInstance(App.getInstance())
                    .sendBroadcast(Intent(WhitelistFragment.REMOVE_DOMAIN).apply {
                        putExtra(WhitelistFragment.REMOVE_DOMAIN_ARG, row)
                    })
            } else {
                allowListTemp.add(textEntry.text.toString().trim()) // Add a new one
                Preferences(App.getInstance()).allowListRules = allowListTemp.joinToString("\n")
            }
        }
    }
}
