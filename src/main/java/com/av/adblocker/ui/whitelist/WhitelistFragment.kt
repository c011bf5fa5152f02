/*
 * Shows the stored allow-list, a newline-separated rules string, as an editable list. The adapter
 * is filled from that string in onCreate. Additions arrive as ADD_NEW_DOMAIN broadcasts from
 * AddWhitelistFragment, and removals arrive as REMOVE_DOMAIN broadcasts from WhitelistItemHolder.
 * Each receiver updates the adapter, toggles the empty-state footer and calls restartVpn.
 * Receivers are registered in onCreate and unregistered in onDestroy, so they outlive any single
 * view.
 */
package com.av.adblocker.ui.whitelist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.av.adblocker.App
import com.av.adblocker.Preferences
import com.av.adblocker.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quavero.utilizr.GetText.L

class WhitelistFragment : Fragment() {
    /**
     * Built in onCreate and read by both receivers and by onCreateView; it is null only before
     * onCreate runs.
     */
    var adaptor: WhitelistAdapter? = null

    companion object {
        const val ADD_NEW_DOMAIN = "add_new_domain"
        const val DOMAIN_ARG = "domain_arg"
        const val REMOVE_DOMAIN = "remove_domain"
        const val REMOVE_DOMAIN_ARG = "remove_domain_arg"

    }

    private val newDomainReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || context == null) return
            // The extra is required; a broadcast without it throws here.
            val domain = intent.getStringExtra(DOMAIN_ARG)!!
            val allowListTemp = Preferences(context).allowListRules.split("\n").toMutableList()
            // Example: with stored entries a.com and b.com and an incoming " b.com ", b.com is
            // removed and re-appended, leaving a.com then b.com, so the domain is stored once;
            // remove drops only the first match.
            allowListTemp.remove(domain.trim()) // Remove the entry Always to avoid duplicates
            allowListTemp.add(domain.trim()) // Always add the value to the end. It will always be unique

            // Save the value
            Preferences(context).allowListRules = allowListTemp.joinToString("\n")
            adaptor?.addItem(domain.trim())
            // view is null when the fragment has no view, so the footer update is skipped then;
            // otherwise the footer shows only when the list is empty.
            view?.findViewById<LinearLayoutCompat>(R.id.footer)?.visibility =
                if (adaptor?.hasItems() == true) View.GONE else View.VISIBLE

            // Stop and re-start the vpn
            App.getInstance().restartVpn()
        }
    }

    private val removeDomainReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || context == null) return
            // -1 is the fallback when the extra is missing, and such broadcasts are ignored.
            val row = intent.getIntExtra(REMOVE_DOMAIN_ARG, -1)
            if (row == -1) return
            // Only the adapter row is removed here; the stored rules were already rewritten by the
            // item holder before it sent this broadcast.
            adaptor?.removeItem(row)
            view?.findViewById<LinearLayoutCompat>(R.id.footer)?.visibility =
                if (adaptor?.hasItems() == true) View.GONE else View.VISIBLE
            App.getInstance().restartVpn()
        }
    }

    var recycler: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Register New Domain
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            newDomainReceiver,
            IntentFilter(ADD_NEW_DOMAIN)
        )

        // Register Remove Domain
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            removeDomainReceiver,
            IntentFilter(REMOVE_DOMAIN)
        )

        // Set adapter
        adaptor = WhitelistAdapter(
            requireContext(), Preferences(requireContext()).allowListRules.split("\n")
                .filter {
                    // Blank entries in the stored string are dropped so they do not appear as
                    // empty rows.
                    it.isNotBlank()
                }.toMutableList())
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the registration in onCreate, so both receivers stay active for as long as
        // the fragment exists, even without a view.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(newDomainReceiver)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(removeDomainReceiver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_whitelist, container, false)

        root.findViewById<ImageView>(R.id.imageView2).also { back ->
            back.setOnClickListener {
                back.isEnabled = false
                findNavController().popBackStack()
                back.isEnabled = true
            }
        }

        root.findViewById<TextView>(R.id.textView2).text = L.t("Acceptable Ads")

        root.findViewById<FloatingActionButton>(R.id.addButton).also { addButton ->
            addButton.setOnClickListener {
                addButton.isEnabled = false
                // The sheet's save result comes back through newDomainReceiver rather than through
                // a callback.
                AddWhitelistFragment.newInstance()
                    .show(parentFragmentManager, "addWhitelist")
                addButton.isEnabled = true
            }
        }

        // adaptor is set in onCreate, which runs before onCreateView. The footer state is computed
        // here and updated by the receivers after each add or removal.
        root.findViewById<LinearLayoutCompat>(R.id.footer).also{ footer ->
            footer.visibility =  if(adaptor!!.hasItems()) View.GONE else View.VISIBLE
        }

        root.findViewById<TextView>(R.id.footer1).text = L.t("{0} will not block ads on websites listed here")
        root.findViewById<TextView>(R.id.footer2).text = L.t("Tap the action button below to add one")

        root.findViewById<RecyclerView>(R.id.recycler).also { recycler ->
            this.recycler = recycler
            recycler?.adapter = adaptor
        }

        return root
    }
}
