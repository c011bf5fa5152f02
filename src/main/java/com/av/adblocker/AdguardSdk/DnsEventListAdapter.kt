/*
 * Shows DNS request events in a RecyclerView. Each row is inflated from event_list_item and filled
 * by Holder.bindData from the event at that position.
 */
package com.av.adblocker.AdguardSdk

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torlanex.dnslibs.proxy.DnsRequestProcessedEvent
import com.av.adblocker.inflate
import com.av.adblocker.R

class DnsEventListAdapter(
    private val context: Context,
    private val objects: MutableList<DnsRequestProcessedEvent>
) : RecyclerView.Adapter<Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView = parent.inflate(R.layout.event_list_item, false)
        return Holder(itemView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindData(objects[position])
    }

    override fun getItemCount() = objects.size

    /**
     * Clears and refills the list given to the constructor, so the caller's list changes too. The
     * view updates only after a notify call.
     */
    fun setItems(objects: List<DnsRequestProcessedEvent>) {
        this.objects.clear()
        this.objects.addAll(objects)
    }
}
