/*
 * Backs the allow-list RecyclerView with a mutable list of domain strings, one row per string,
 * each bound through WhitelistItemHolder together with its position.
 */
package com.av.adblocker.ui.whitelist

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.av.adblocker.R
import com.av.adblocker.inflate

class WhitelistAdapter(private val context: Context, private val objects: MutableList<String>): RecyclerView.Adapter<WhitelistItemHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WhitelistItemHolder {
        val view = parent.inflate(R.layout.whitelist_item, false)
        return WhitelistItemHolder(view)
    }

    override fun onBindViewHolder(holder: WhitelistItemHolder, position: Int) {
        holder.bindData(objects[position], position)
    }

    override fun getItemCount(): Int {
        return objects.size
    }

    fun addItem(item: String){
        objects.add(item)
        // The item was appended, so its index is the new last position, e.g. 3 after the list
        // grows from 3 to 4 items.
        notifyItemInserted(objects.size - 1)
    }

    fun removeItem(row: Int){
        objects.removeAt(row)
        notifyItemRemoved(row)
    }

    /**
     * Replaces the contents in place, so the adapter keeps reading the same list instance it was
     * constructed with.
     */
    fun setItems(objects: List<String>) {
        this.objects.clear()
        this.objects.addAll(objects)
    }

    fun hasItems() : Boolean{
        return objects.size > 0
    }

}
