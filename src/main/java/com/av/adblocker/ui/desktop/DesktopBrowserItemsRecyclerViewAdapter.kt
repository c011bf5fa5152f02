/*
 * Adapter that fills a RecyclerView with one row per BrowserDataForOneRow, showing its icon, name
 * and help text. Each row tap is passed to a single listener, together with the row's position.
 * The listener has to be set through setOnItemClickListener before the first tap, or the lateinit
 * field throws.
 */
package com.av.adblocker.ui.desktop

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.av.adblocker.R

class DesktopBrowserItemsRecyclerViewAdapter(private val browserDataForAllRowsList: List<BrowserDataForOneRow>) :
    RecyclerView.Adapter<DesktopBrowserItemsRecyclerViewAdapter.ViewHolder>() {

    // Interface to define the click listener
    interface OnItemClickListener {
        fun onItemClick(itemView: View, position: Int)
    }

    /**
     * Shared by every ViewHolder. Each call to the setter replaces the previous listener.
     */
    private lateinit var clickListener: OnItemClickListener

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.clickListener = listener
    }

    // Define ViewHolder
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val browserIconImageView: ImageView = view.findViewById(R.id.browserIconImageView)
        private val browserNameTextView: TextView = view.findViewById(R.id.browserNameTextView)
        private val browserHelpArticleTextView: TextView = view.findViewById(R.id.browserHelpArticleTextView)

        init {
            itemView.setOnClickListener {
                // The position is read at tap time, so it follows rows that have moved since
                // binding.
                val position = absoluteAdapterPosition
                // NO_POSITION means the holder is no longer tied to a row, for example while it is
                // being removed, so the tap is dropped.
                if (position != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(itemView, position)
                }
            }
        }

        /**
         * Indexes straight into the constructor list. The position must be below its size, which
         * getItemCount guarantees.
         */
        fun bind(position: Int) {
            browserIconImageView.setImageResource(browserDataForAllRowsList[position].icon)
            browserNameTextView.text = browserDataForAllRowsList[position].name
            browserHelpArticleTextView.text = browserDataForAllRowsList[position].helpArticleDescriptionText
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.desktop_browser_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return browserDataForAllRowsList.size
    }

}
