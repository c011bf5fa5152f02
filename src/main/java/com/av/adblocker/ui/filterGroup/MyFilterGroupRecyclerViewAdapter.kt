/*
 * Shows each FilterGroupItem as a row, with its name as the title and its description as the
 * subtitle, and reports taps by row index. onCreateViewHolder inflates one row binding per holder.
 * onBindViewHolder fills that row from values and attaches a click listener that passes the row
 * index to itemSelected. getItemCount limits positions to the size of values.
 */
package com.av.adblocker.ui.filterGroup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.av.adblocker.databinding.FragmentFiltergroupItemBinding
import com.quavero.utilizr.setOnClickListenerWithUiLock

/**
 * [RecyclerView.Adapter] that can display a [FilterGroupItem].
 */
class MyFilterGroupRecyclerViewAdapter(
    private val values: List<FilterGroupItem>,
    val itemSelected: (Int) -> Unit
) : RecyclerView.Adapter<MyFilterGroupRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(
            FragmentFiltergroupItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * The RecyclerView only asks for positions from 0 up to getItemCount() minus 1, so this lookup
     * stays in range as long as values is not changed.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        holder.idView.text = item.name
        holder.contentView.text = item.description

        with(holder.itemView) {
            // The listener captures the position given to this bind call, so itemSelected receives
            // the index of the item the row shows after this bind.
            setOnClickListenerWithUiLock {
                itemSelected(position)
            }
        }

    }

    override fun getItemCount(): Int = values.size

    inner class ViewHolder(binding: FragmentFiltergroupItemBinding) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        override fun onClick(v: View?) {

        }
        val idView: TextView = binding.title
        val contentView: TextView = binding.subTitle

        /**
         * Produces the default holder text followed by the subtitle in single quotes, for example
         * ending in 'Specific blockers for these browsers'.
         */
        override fun toString(): String {
            return super.toString() + " '" + contentView.text + "'"
        }
    }

}
