/*
 * Shows the desktop-product screen: a back button, a share icon and a help icon that open a help
 * article, a list of four browser rows, and a button that asks for an email. onCreate registers
 * the fragment-result listener, so the dialog's result can be received whenever it arrives.
 * onCreateView inflates rootView before setupAdapterAndSetItOnTheRecyclerView looks up the
 * RecyclerView in it. An email coming back from DesktopAskUserEmailDialogFragment goes to
 * doRequest, which sends an InstallLinkRequest through ApiRequests and reports the outcome in a
 * Snackbar.
 */
package com.av.adblocker.ui.desktop

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.av.adblocker.R
import com.ts.sscore.ApiRequests
import com.ts.sscore.InstallLinkRequest
import com.ts.sscore.InstallLinkResponse
import com.google.android.material.snackbar.Snackbar
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.openUrlInBrowser
import com.quavero.utilizr.setOnClickListenerWithUiLock
import com.av.adblocker.Brand

class DesktopItemsFragment : Fragment() {

    /**
     * Assigned in onCreateView. The list setup must not run before it.
     */
    lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_desktop_items, container, false)

        val toolBarBackImageView = rootView.findViewById<ImageView>(R.id.imageView2)
        toolBarBackImageView.setOnClickListenerWithUiLock {
            findNavController().popBackStack()
        }

        val headerTextView = rootView.findViewById<TextView>(R.id.textView2)
        // {0} in the template is replaced by the brand name from Brand.
        headerTextView.text = L.t("{0} Desktop", Brand.getInstance().brandName)

        val shareButton = rootView.findViewById<ImageView>(R.id.share_but)
        shareButton.setOnClickListenerWithUiLock {
            // context is null once the fragment is detached, and then the tap does nothing.
            context?.let {
                openUrlInBrowser(
                    it,
                    "https://help.example/support/article/111/installing-first-time-setup#windows_5x-tab"
                )
            }
        }

        val eliminateTextView = rootView.findViewById<TextView>(R.id.eliminateTextView)
        eliminateTextView.text = L.t("Eliminate pop-ups, banners, and video ads")

        val improveTextView = rootView.findViewById<TextView>(R.id.improveTextView)
        improveTextView.text = L.t("Improve page load times and enjoy faster browsing")

        val avoidTextView = rootView.findViewById<TextView>(R.id.avoidTextView)
        avoidTextView.text = L.t("Avoid being tracked across the Internet")

        val sendDownloadLinkButton: AppCompatButton =
            rootView.findViewById(R.id.greenRoundedSendDownloadLinkButton)
        sendDownloadLinkButton.text = L.t("Send a Download Link")
        sendDownloadLinkButton.setOnClickListenerWithUiLock {
            showAlertDialog()
        }

        // setting up the recycler view
        setupAdapterAndSetItOnTheRecyclerView()

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered on childFragmentManager, the same manager showAlertDialog uses, so the
        // dialog's setFragmentResult reaches this listener. Passing this as owner ties delivery to
        // this fragment's lifecycle.
        childFragmentManager.setFragmentResultListener("requestKey", this, { _, bundle ->
            val emailAddress = bundle.getString("emailAddress")
            // A result without the "emailAddress" entry is ignored.
            if (emailAddress != null) {
                doRequest(emailAddress)
            }
        })
    }

    private fun showAlertDialog() {
        // A new dialog instance is created on each tap, under the same tag.
        val dialogFragment = DesktopAskUserEmailDialogFragment()
        dialogFragment.show(childFragmentManager, DesktopAskUserEmailDialogFragment.TAG)
    }

    private fun setupAdapterAndSetItOnTheRecyclerView() {
        // define browsers
        val mutableList = mutableListOf(
            BrowserDataForOneRow(
                R.drawable.desktop_screen_google_chrome_browser_icon,
                L.t("Google Chrome"),
                L.t("Help article for installing on Chrome"),
                "https://help.example/support/article/111/installing-first-time-setup#windows_5x-tab"
            ),
            BrowserDataForOneRow(
                R.drawable.desktop_screen_edge_browser_icon,
                L.t("Microsoft Edge"),
                L.t("Help article for installing on Edge"),
                "https://help.example/support/article/111/installing-first-time-setup#windows_5x-tab"
            ),
            BrowserDataForOneRow(
                R.drawable.desktop_screen_firefox_browser_icon,
                L.t("Mozilla Firefox"),
                L.t("Help article for installing on Firefox"),
                "https://help.example/support/article/111/installing-first-time-setup#windows_5x-tab"
            ),
            BrowserDataForOneRow(
                R.drawable.desktop_screen_safari_browser_icon,
                L.t("Safari"),
                L.t("Help article for installing on Safari"),
                "https://help.example/support/article/111/installing-first-time-setup#windows_5x-tab"
            )
        )

        // The click handler below indexes this same list, so a tapped position maps to the row it
        // shows.
        val adapter = DesktopBrowserItemsRecyclerViewAdapter(mutableList)

        adapter.setOnItemClickListener(object : DesktopBrowserItemsRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                context?.let {
                    // For example, tapping position 2 opens the helpArticleUrl of the third entry.
                    openUrlInBrowser(it, mutableList[position].helpArticleUrl)
                }
            }
        })

        rootView.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    /**
     * Only called with a non-null address from the dialog result.
     */
    private fun doRequest(email:String) {
        // The first lambda handles a parsed response and branches on its success flag. The second
        // lambda receives an error message when the request itself fails.
        ApiRequests.instance.makeRequest(
            InstallLinkRequest(email.trim()),
            InstallLinkResponse::class.java,
            { response ->
                if (response.success) {
                    Log.d("DESKTOP_ITEMS_FRAGMENT", "Email sent successfully")
                    // Shows the address as it was typed, before the trim applied to the request.
                    showSnackBar(L.t("Email sent to {0}", email))
                } else {
                    Log.d("DESKTOP_ITEMS_FRAGMENT", "Something went wrong: ${response.errorMessage}")
                    showSnackBar(L.t("Something went wrong sending the email. Please Try again"))
                }
            },
            { msg ->
                Log.d("DESKTOP_ITEMS_FRAGMENT", "Something went wrong, please try again (from the error block)")
                Log.d("DESKTOP_ITEMS_FRAGMENT", "Something went wrong: $msg")
                // The failure message is shown to the user, while the raw error text only goes to
                // the log.
                showSnackBar("Something went wrong sending the email. Please try again")
            }
        )
    }

    /**
     * The snackbar is attached to the fragment's current view and is skipped once that view is
     * destroyed.
     */
    private fun showSnackBar(textToShow: String) {
        val currentView = view ?: return
        val snackbar = Snackbar.make(
            currentView,
            textToShow,
            Snackbar.LENGTH_LONG
        )
        snackbar.show()
    }
}
