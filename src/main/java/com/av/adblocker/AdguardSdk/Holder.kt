/*
 * Holds one DNS event row. The three TextViews are looked up once when the row is created, and
 * bindData overwrites them with the event's domain, type and answer on each rebind.
 */
package com.av.adblocker.AdguardSdk

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torlanex.dnslibs.proxy.DnsRequestProcessedEvent
import com.av.adblocker.R

class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val domain = itemView.findViewById<TextView>(R.id.domain)
    private val type = itemView.findViewById<TextView>(R.id.type)
    private val answer = itemView.findViewById<TextView>(R.id.answer)

    fun bindData(record: DnsRequestProcessedEvent) {
        domain.text = record.domain
        type.text = record.type
        answer.text = record.answer
    }

}
