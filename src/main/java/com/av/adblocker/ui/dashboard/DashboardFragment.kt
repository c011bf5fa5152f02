/*
 * Shows the ad-blocking dashboard: a status button that starts or stops the protection VPN, a
 * three-state status display, three HTML stat lines from DashboardViewModel and a notification
 * carousel. Each VPN change made here, whether from a tap, the VPN consent result or a local
 * START_VPN or STOP_VPN broadcast, ends by setting serviceIsEnabled on the view model, and its
 * observer calls updateUI. updateUI also runs on every resume with the live service state. It
 * picks green, amber or red from whether the VPN runs and whether the HTTPS certificate is in the
 * key store. The receivers live between onStart and onStop, and onStop also saves block stats.
 */
package com.av.adblocker.ui.dashboard

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.av.adblocker.AdguardSdk.DnsEventListAdapter
import com.torlanex.sdksample.ProtectionVpnService
import com.av.adblocker.App
import com.av.adblocker.R
import com.av.adblocker.canUseAdblock
import com.av.adblocker.ui.rating.RatingDialogFragment
import com.ts.sscore.UserAccount
import com.google.android.material.tabs.TabLayout
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.setOnClickListenerWithUiLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.av.adblocker.Brand

class DashboardFragment : Fragment() {

    /**
     * Handles START_VPN broadcasts sent through LocalBroadcastManager. It starts the VPN through
     * App and marks the view model as enabled, so the observer redraws the dashboard. A call with
     * a null context or intent is ignored.
     */
    private val startVpnBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive( context: Context?, intent: Intent? ) {
            if(context != null && intent != null) {
                App.instance.startVpn()
                dashboardViewModel.serviceIsEnabled.value = true // bind this data to dashboard
            }
        }
    }

    /**
     * Handles STOP_VPN broadcasts by only marking the view model as disabled; it does not stop the
     * service itself.
     */
    private val stopVpnBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive( context: Context?, intent: Intent?) {
            dashboardViewModel.serviceIsEnabled.value = false
        }
    }

    /**
     * Launcher for the system VPN consent screen. It is set in the init block because the Activity
     * Result API requires registration before the fragment is created.
     */
    var resultLauncher: ActivityResultLauncher<Intent>

    /**
     * fragments and eventsAdapter start as null and are not read in this class.
     */
    private var fragments: List<Fragment>? = null

    private var eventsAdapter: DnsEventListAdapter? = null


    init {
        // The callback only acts on RESULT_OK. If the user declines consent, nothing starts and
        // serviceIsEnabled keeps its old value, so the red state stays.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The user agreed to use the VPN.
                App.instance.startVpn()
                dashboardViewModel.serviceIsEnabled.value = true
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Both receivers are registered here and unregistered in onStop, so broadcasts only reach
        // the dashboard while it is started. The action strings come from the companion object.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            startVpnBroadcastReceiver,  IntentFilter(START_VPN)
        )

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            stopVpnBroadcastReceiver,  IntentFilter(STOP_VPN)
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Records the language at creation. checkIfLanguageHasChangedAndDoTheNeedful compares
        // against it, so it must be set before updateUI first runs.
        lastLanguageUsed = L.getCurrentLanguage()
    }

    @Suppress("SameParameterValue")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Scoped to this fragment, so the view model and its LiveData survive view recreation. It
        // must be assigned before the observers below and the click handlers touch it.
        dashboardViewModel = ViewModelProvider(this).get(DashboardViewModel::class.java)

        val root: View = inflater.inflate(R.layout.fragment_dashboard, container, false)

        root.findViewById<AppCompatImageView>(R.id.share_but).apply {
            this.setOnClickListener {
                this.isEnabled = false
                // Builds a plain-text ACTION_SEND whose text is a web address made from
                // Brand.instance.brandUrl. The chooser with a null title lets the user pick the
                // app to share to.
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, "https://" + Brand.instance.brandUrl + ".com")
                    type = "text/plain"
                }
                val shareIntent = Intent.createChooser(sendIntent, null)
                startActivity(shareIntent)
                this.isEnabled = true
            }
        }

        root.findViewById<AppCompatImageView>(R.id.settings_but).apply {
            this.setOnClickListener {
                this.isEnabled = false
                findNavController().navigate(
                    R.id.action_Dashboard_to_Settings
                )
                this.isEnabled = true
            }
        }

        primaryTextView = root.findViewById(R.id.primaryTextView)
        secondaryTextView = root.findViewById(R.id.secondaryTextView)
        enableNowButton = root.findViewById(R.id.enable_now_button)
        widgetGroupAssociatedWithStats = root.findViewById(R.id.widgetGroupAssociatedWithStats)
        amberServiceStatusRelatedWidgetGroup =
            root.findViewById(R.id.amberServiceStatusRelatedWidgetGroup)
        carousalWidgetsGroup = root.findViewById(R.id.carousalWidgetsGroup)

        serviceStatusChangeButton = root.findViewById(R.id.serviceStatusColor)

        serviceStatusChangeButton?.let {
            it.setOnClickListenerWithUiLock {
                // Users who fail canUseAdblock are sent to the paywall instead of toggling
                // protection.
                if (canUseAdblock(UserAccount)) {
                    val haveVpnIsRunning = ProtectionVpnService.isServiceRunning()
                    if (haveVpnIsRunning == false) {
                        // VpnService.prepare returns null when consent was already given;
                        // otherwise it returns the consent Intent to launch.
                        val intent = VpnService.prepare(getContext()?.applicationContext)
                        if (intent != null) {
                            resultLauncher.launch(intent)
                            // Returns early so nothing else runs now. The VPN is started later in
                            // the resultLauncher callback if the user agrees.
                            return@setOnClickListenerWithUiLock
                        } else {
                            App.instance.startVpn()
                            dashboardViewModel.serviceIsEnabled.value = true // send this data to dashboard
                            // This runs on the application scope, not a lifecycle scope, so the
                            // 500 ms delay continues even if this fragment goes away meanwhile;
                            // the rating dialog is then skipped.
                            App.instance.applicationScope.launch(Dispatchers.Main) {
                                delay(500)
                                if (isAdded) {
                                    RatingDialogFragment.decideAndShow(parentFragmentManager, null)
                                }
                            }
                        }
                    } else {
                        // The running state is read again before stopping, so stopVpn and the
                        // false update only happen if the service is still up at this point.
                        if (ProtectionVpnService.isServiceRunning()) {
                            App.instance.stopVpn()
                            dashboardViewModel.serviceIsEnabled.value = false
                        }
                    }
                } else {
                    findNavController().navigate(R.id.action_Dashboard_to_Paywall)
                }
            }
        }

        // The single path from serviceIsEnabled to the UI. Each value set by the receivers, the
        // consent callback or the toggle button redraws through updateUI.
        dashboardViewModel.serviceIsEnabled.observe( viewLifecycleOwner,
            Observer<Boolean> { isVPNUp ->
                updateUI(isVPNUp)
            }
        )

        root.findViewById<AppCompatButton>(R.id.enable_now_button).apply {
            this.setOnClickListener {
                this.isEnabled = false
                val httpsFilteringEnabled = App.httpsCertificateService().findCertificateInKeyStore()
                // Leads to the HTTPS setup screen only in the amber case: the VPN is running but
                // no certificate is found. In every other state the tap does nothing.
                if(ProtectionVpnService.isServiceRunning() == true && httpsFilteringEnabled == false) {
                    findNavController().navigate(
                        R.id.action_Dashboard_to_Https
                    )
                }
                this.isEnabled = true
            }
        }

        // Seeds the LiveData with the real service state, so the first observer delivery shows the
        // right colour even when the VPN was started outside this screen.
        dashboardViewModel.serviceIsEnabled.value = ProtectionVpnService.isServiceRunning()

        //stats

        val txt: AppCompatTextView = root.findViewById(R.id.textViewStat1)
        // The view model supplies HTML strings. Each is parsed in legacy mode and set as spannable
        // text so the markup styling shows.
        dashboardViewModel.textForTotalAdsBlocked.observe(viewLifecycleOwner) {
            txt.setText(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        }

        val txt2: AppCompatTextView = root.findViewById(R.id.textViewStat2)
        dashboardViewModel.textForTrackersBlocked.observe(viewLifecycleOwner) {
            txt2.setText(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        }

        val txt3: AppCompatTextView = root.findViewById(R.id.textViewStat3)
        dashboardViewModel.textForDataSaved.observe(viewLifecycleOwner) {
            txt3.setText(HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        }

        // A new carousel is made for each view. The pager and tab layout assigned next are the
        // lateinit targets that updateUI passes to setupForGivenScenario, so they must be set
        // before the first updateUI.
        notificationCarousal = NotificationCarousal()
        notificationCarousalViewPager = root.findViewById(R.id.notificationCarousalViewPager)
        notificationCarousalTabLayout = root.findViewById(R.id.notificationCarousalPageIndicatorTabLayout)

        return root
    }

    override fun onResume() {
        super.onResume()
        // Redraws from the live service state rather than the LiveData value. This picks up
        // changes made while the screen was hidden, such as a newly installed certificate.
        updateUI( ProtectionVpnService.isServiceRunning())
    }

    /**
     * Three states: green when the VPN runs and the certificate exists, amber when the VPN runs
     * without it, and red when the VPN is off. In the green and red states the stats and carousel
     * show. In the amber state the secondary text and Enable Now button take their place.
     */
    private fun updateUI(isProtectionVPNServiceActive: Boolean) {
        // text for primary message and secondary message
        val primaryMessage: String
        if(isProtectionVPNServiceActive) {
            // HTTPS filtering counts as enabled only when the certificate is found in the key
            // store. The same check also gates the Enable Now navigation.
            if (App.httpsCertificateService().findCertificateInKeyStore()) {
                serviceStatusChangeButton?.setImageResource(R.drawable.green_button)
                secondaryTextView?.visibility = View.GONE
                enableNowButton?.visibility = View.GONE
                primaryMessage = L.t("Ad blocking is <font color='#0BC86D'>ON</font> for all websites")
                widgetGroupAssociatedWithStats?.visibility = View.VISIBLE
                amberServiceStatusRelatedWidgetGroup?.visibility = View.GONE
                notificationCarousal?.setupForGivenScenario(
                    isProtectionVPNServiceActive,
                    requireContext(),
                    notificationCarousalViewPager,
                    notificationCarousalTabLayout
                )
                carousalWidgetsGroup?.visibility = View.VISIBLE
                checkIfLanguageHasChangedAndDoTheNeedful()
            } else {
                // The amber branch skips the carousel setup and the language check. Those only run
                // in the green and red states.
                serviceStatusChangeButton?.setImageResource(R.drawable.amber_button)
                primaryMessage = L.t("HTTPS Filtering is <font color='#FA8027'>OFF</font>")
                val secondaryMessage = L.t("<font color='#2C3035'><b>Enable now for complete blocking</b></font>")
                secondaryTextView?.setText(HtmlCompat.fromHtml(secondaryMessage, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
                enableNowButton?.text = L.t("Enable Now")
                secondaryTextView?.visibility = View.VISIBLE
                enableNowButton?.visibility = View.VISIBLE
                widgetGroupAssociatedWithStats?.visibility = View.GONE
                amberServiceStatusRelatedWidgetGroup?.visibility = View.VISIBLE
                carousalWidgetsGroup?.visibility = View.GONE
            }

            // Shared by both running branches: primaryMessage is assigned in each, then rendered
            // once here.
            primaryTextView?.setText(HtmlCompat.fromHtml(primaryMessage, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

            // While protection runs, the red-status flag is cleared and the daily stats
            // notification is refreshed. The red branch below does the reverse.
            App.instance.performanceStatsForUserAttention?.redStatusOnDashBoardShowing = false
            App.instance.performanceStatsForUserAttention?.updateDailyStatsNotification()
        }
        else {
            serviceStatusChangeButton?.setImageResource(R.drawable.red_button)
            primaryMessage = L.t("Ad blocking is <font color='#FA1941'>OFF</font> for all websites")
            primaryTextView?.setText(HtmlCompat.fromHtml(primaryMessage, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
            secondaryTextView?.visibility = View.GONE
            enableNowButton?.visibility = View.GONE
            // cancel notification
            App.instance.performanceStatsForUserAttention?.redStatusOnDashBoardShowing = true
            // When protection is off, the daily stats notification is cancelled and the red-status
            // flag is set for performanceStatsForUserAttention.
            App.instance.performanceStatsForUserAttention?.cancelDailyStatsNotification()

            // show stats group
            widgetGroupAssociatedWithStats?.visibility = View.VISIBLE
            amberServiceStatusRelatedWidgetGroup?.visibility = View.GONE
            // show carousal
            notificationCarousal?.setupForGivenScenario(
                isProtectionVPNServiceActive,
                requireContext(),
                notificationCarousalViewPager,
                notificationCarousalTabLayout
            )
            carousalWidgetsGroup?.visibility = View.VISIBLE
            checkIfLanguageHasChangedAndDoTheNeedful()
        }
    }

    /**
     * Notifies performanceStatsForUserAttention once per language change, then stores the new
     * language so later redraws do not notify again.
     */
    private fun checkIfLanguageHasChangedAndDoTheNeedful() {
        if(lastLanguageUsed != L.getCurrentLanguage()) {
            App.instance.performanceStatsForUserAttention?.
                                                signalToViewModelThatLanguageHasChanged()
            lastLanguageUsed = L.getCurrentLanguage()
        }
    }

    /**
     * Undoes the onStart registrations in the same pairing. It then persists block stats if
     * performanceStatsForUserAttention exists.
     */
    @Suppress("DEPRECATION")
    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(
            requireContext()).unregisterReceiver(startVpnBroadcastReceiver
        )
        LocalBroadcastManager.getInstance(
            requireContext()).unregisterReceiver(stopVpnBroadcastReceiver
        )

        App.instance.performanceStatsForUserAttention?.let {
            it.saveBlockStats()
        }
    }

    /**
     * START_VPN and STOP_VPN are the broadcast actions matched by the IntentFilters in onStart;
     * senders must use these exact strings.
     */
    companion object {
        const val PREPARE_VPN_REQUEST_CODE = 6670
        const val START_VPN = "start_vpn"
        const val STOP_VPN = "stop_vpn"
    }

    /**
     * Assigned in onCreateView. The receivers and the consent callback write to it, so they rely
     * on onCreateView having run first.
     */
    private lateinit var dashboardViewModel: DashboardViewModel

    // UI Components
    private var primaryTextView: TextView? = null
    private var secondaryTextView: TextView? = null
    private var enableNowButton: Button? = null

    /**
     * The tappable status image. updateUI swaps its drawable among green, amber and red.
     */
    private var serviceStatusChangeButton: AppCompatImageView? = null

    /**
     * The stats group shows in the green and red states. The amber group shows only when the VPN
     * runs without the certificate.
     */
    private var widgetGroupAssociatedWithStats: androidx.constraintlayout.widget.Group? = null
    private var amberServiceStatusRelatedWidgetGroup: androidx.constraintlayout.widget.Group? = null

    private var carousalWidgetsGroup: androidx.constraintlayout.widget.Group? = null

    /**
     * lateinit views set in onCreateView. They are read in updateUI through setupForGivenScenario,
     * so updateUI must not run before the view exists.
     */
    private lateinit var notificationCarousalViewPager : ViewPager2
    private lateinit var notificationCarousalTabLayout : TabLayout
    var notificationCarousal: NotificationCarousal? = null

    /**
     * Language recorded in onCreate and updated by checkIfLanguageHasChangedAndDoTheNeedful after
     * each detected change.
     */
    private lateinit var lastLanguageUsed : String
}
