/*
 * Builds a screen with a title, a back button and a fixed list of two filter-group entries.
 * onCreateView inflates the layout and builds each entry's name and description from L.t results.
 * It wires the back button to pop the navigation back stack, then hands the entries to
 * MyFilterGroupRecyclerViewAdapter together with a selection callback.
 */
package com.av.adblocker.ui.filterGroup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.av.adblocker.R
import com.quavero.utilizr.GetText.L

/**
 * A fragment representing a list of Items.
 */
class FilterGroupFragment : Fragment() {

    /**
     * Decides the list layout in onCreateView. A value of 1 or less gives a single column; a value
     * such as 3 would give a three-column grid instead.
     */
    private var columnCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_filtergroup_list, container, false)
        val list = listOf(
            FilterGroupItem(L.t("Samsung & Yandex Browsers"),L.t("Specific blockers for these browsers")),
            FilterGroupItem(L.t("Chrome & Firefox"),L.t("Also includes Edge, Brave, Vivaldi, FlashFox,Iron, Fire Phoenix and Kiwi")))

        view.findViewById<TextView>(R.id.textView2).text = L.t("Filters")
        view.findViewById<ImageView>(R.id.imageView2).setOnClickListener {
            it.isEnabled = false
            findNavController().popBackStack()
            it.isEnabled = true
        }

        // Set the adapter
        with(view.findViewById<RecyclerView>(R.id.list)) {
            // Since columnCount stays at 1 here, the first branch is taken and the entries are
            // laid out as one vertical column.
            layoutManager = when {
                columnCount <= 1 -> LinearLayoutManager(context)
                else -> GridLayoutManager(context, columnCount)
            }
            // The adapter calls this lambda with the tapped row's index, and the lambda does not
            // use that index.
            adapter = MyFilterGroupRecyclerViewAdapter(list) {
                // Only looks up the list's nav controller; no navigation is performed
                findNavController()
            }
        }
        return view
    }

}
