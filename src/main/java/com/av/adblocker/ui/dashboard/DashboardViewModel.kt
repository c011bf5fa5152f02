/*
 * Holds the dashboard's screen state: it turns counters and protection status from
 * ProtectionStatusHolder into LiveData of translated display strings, and keeps a Compose UiState
 * with a queue of one-shot events. Each text MediatorLiveData recomputes when its counters change
 * and again when ProtectionStatusHolder.languageChanged fires, so the strings follow a language
 * switch. Button handlers set the status to in-transition and append events to UiState.events, and
 * the UI calls handleEvent with the matching type after acting on them. configureDashboard must
 * run before checkIfLanguageHasChangedAndDoTheNeedful, which reads the lateinit lastLanguageUsed.
 */
package com.av.adblocker.ui.dashboard

import android.os.SystemClock
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.torlanex.sdksample.ProtectionVpnService
import com.av.adblocker.App
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.utils.MiscellaneousHelpers
import com.quavero.utilizr.GetText.L
import com.ts.sscore.UserAccount
import com.ts.sscore.UserDetails

import javax.inject.Inject

class DashboardViewModel @Inject constructor() : ViewModel() {

    /**
     * Forwards each status from ProtectionStatusHolder unchanged; as a mediator it only receives
     * updates while it is observed.
     */
    val protectionStatus = MediatorLiveData<ProtectionStatus>().apply {
        addSource(ProtectionStatusHolder.protectionStatus) { value = it }
    }

    /**
     * VPN up or down as the fragment dashboard sees it; set by DashboardFragment and observed there.
     */
    val serviceIsEnabled = MutableLiveData<Boolean>()

    /**
     * Holds the SystemClock.elapsedRealtime of the last accepted enable tap. Starting at 0 lets
     * the first tap pass the five-second check once the device has been up that long.
     */
    private var lastClickTimeEnableNowButton: Long = 0

    /**
     * Set by configureDashboard; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lastLanguageUsed: String

    fun reportErrorToPsh(translatedErrorToShow: String, detailedErrorInfo: String?) {
        ProtectionStatusHolder.setStatusToError(translatedErrorToShow, detailedErrorInfo)
    }

    fun setStatusToInTransition() {
        ProtectionStatusHolder.setStatusToInTransition()
    }

    fun clearErrorStatus() {
        ProtectionStatusHolder.clearErrorStatus()
    }

    /**
     * Every change replaces the whole immutable UiState through copy, so Compose sees a new value
     * and recomposes.
     */
    var uiState by mutableStateOf(UiState())
        private set

    fun setLoadingState(state: Boolean) {
        uiState = uiState.copy(statusLoadingState = state)
    }

    fun disableOrEnableSwitchButton(state: Boolean) {
        uiState = uiState.copy(switchButtonEnable = state)
    }

    val textForTotalAdsBlocked = MediatorLiveData<String>().apply {
        val totalAdsBlockedEverLD = ProtectionStatusHolder.totalAdsBlockedEver

        addSource(totalAdsBlockedEverLD) { value = getTextToShowForTotalAdsBlockedEver(totalAdsBlockedEverLD) }

        // Re-translate the text when the language changes
        addSource(ProtectionStatusHolder.languageChanged) {
            value = getTextToShowForTotalAdsBlockedEver(totalAdsBlockedEverLD)
        }
    }

    /**
     * Chooses the text by exact count: 0 gives the fixed zero phrase, 1 the singular phrase, and
     * any other value the plural phrase with the count formatted by MiscellaneousHelpers. For
     * example, a count of 1500 takes the plural branch.
     */
    private fun getTextToShowForTotalAdsBlockedEver(totalAdsBlockedEverLD: LiveData<Long>): String {

        return when (totalAdsBlockedEverLD.value) {
            0L -> {
                L.t("<b>0 Ads</b> Blocked")
            }

            1L -> {
                L.t(
                    "<b>{0} Total</b> Ad Blocked",
                    MiscellaneousHelpers.formatTheNumberSuitablyForDisplay(
                        totalAdsBlockedEverLD.value!!
                    )
                )
            }

            else -> {
                L.t(
                    "<b>{0} Total</b> Ads Blocked",
                    MiscellaneousHelpers.formatTheNumberSuitablyForDisplay(
                        totalAdsBlockedEverLD.value!!
                    )
                )
            }
        }
    }

    val textForTrackersBlocked = MediatorLiveData<String>().apply {

        val totalTrackersBlockedEverLD = ProtectionStatusHolder.totalTrackersBlockedEver

        addSource(totalTrackersBlockedEverLD) {
            value = getTextToShowForTotalTrackersBlockedEver(totalTrackersBlockedEverLD)
        }

        addSource(ProtectionStatusHolder.languageChanged) {
            value = getTextToShowForTotalTrackersBlockedEver(totalTrackersBlockedEverLD)
        }
    }

    /**
     * Uses the same 0, 1 and other selection as the ads text, applied to the tracker counter.
     */
    private fun getTextToShowForTotalTrackersBlockedEver(totalTrackersBlockedEverLD: LiveData<Long>): String {

        return when (totalTrackersBlockedEverLD.value) {
            0L -> {
                L.t("<b>0 Trackers</b> Blocked")
            }

            1L -> {
                L.t(
                    "<b>{0} Total </b>Tracker Blocked",
                    MiscellaneousHelpers.formatTheNumberSuitablyForDisplay(
                        totalTrackersBlockedEverLD.value!!
                    )
                )
            }

            else -> {
                L.t(
                    "<b>{0} Total </b>Trackers Blocked",
                    MiscellaneousHelpers.formatTheNumberSuitablyForDisplay(
                        totalTrackersBlockedEverLD.value!!
                    )
                )
            }
        }

    }

    /**
     * Listens to both request counters because the total depends on both; a change in either one
     * recomputes the text from the current values of the two.
     */
    val textForDataSaved = MediatorLiveData<String>().apply {

        val totalWebRequestsBlockedLD = ProtectionStatusHolder.totalWebRequestsBlocked
        val totalDnsRequestsBlockedLD = ProtectionStatusHolder.totalDnsRequestsBlocked

        addSource(totalWebRequestsBlockedLD) {
            value = calculateDataSavedSoFarByBlockedDnsAndWebRequests(
                totalWebRequestsBlockedLD,
                totalDnsRequestsBlockedLD
            )
        }
        addSource(totalDnsRequestsBlockedLD) {
            value = calculateDataSavedSoFarByBlockedDnsAndWebRequests(
                totalWebRequestsBlockedLD,
                totalDnsRequestsBlockedLD
            )
        }

        addSource(ProtectionStatusHolder.languageChanged) {
            value = calculateDataSavedSoFarByBlockedDnsAndWebRequests(
                totalWebRequestsBlockedLD,
                totalDnsRequestsBlockedLD
            )
        }
    }

    /**
     * Compares the current language with the one recorded by configureDashboard or by the previous
     * change. Only on a difference does it notify the performance-stats object, if present, and
     * record the new language, so repeated calls without a switch do nothing.
     */
    fun checkIfLanguageHasChangedAndDoTheNeedful() {
        if (lastLanguageUsed != L.currentLanguage) {
            App.instance.performanceStatsForUserAttention?.signalToViewModelThatLanguageHasChanged()
            lastLanguageUsed = L.currentLanguage
        }
    }

    /**
     * A counter that has no value yet counts as 0 before MiscellaneousHelpers sums and formats the
     * pair, so the text is built even before either counter has emitted.
     */
    private fun calculateDataSavedSoFarByBlockedDnsAndWebRequests(
        totalWebRequestsBlockedLD: LiveData<Long>,
        totalDnsRequestsBlockedLD: LiveData<Long>
    ): String {
        val formattedDataSaved = MiscellaneousHelpers.aggregateDataSavedAndFormat(
            totalWebRequestsBlockedLD.value ?: 0L,
            totalDnsRequestsBlockedLD.value ?: 0L
        )
        return L.t(
            "<b>{0} Data</b> Saved",
            formattedDataSaved
        )
    }

    fun configureDashboard() {
        lastLanguageUsed = L.currentLanguage
        // Set up the predefined allow list once for this affiliate
        if (UserDetails.affiliateId.startsWith("FID:AFF:1471971148:QK00u6B8zEdVk") &&
            !MySettings.defaultWhitelistInitialized
        ) {
            // The flag is set before the allow list is applied, so while it holds, later calls
            // skip the predefined list for this affiliate.
            MySettings.defaultWhitelistInitialized = true
            App.instance.setPredefinedAllowList()
        }
        App.instance.whitelistQuaveRoContent()
    }

    fun serviceStatusAction() {
        // Only users allowed to use blocking see the in-transition status, but the start-service
        // event is queued for every user so the UI can respond.
        if (UserAccount.canUseAdblock()) {
            setStatusToInTransition()
        }
        val newEvents = uiState.events + DashBoardEvent.StartServiceAction()
        uiState = uiState.copy(events = newEvents)
    }

    fun enableVpnAction() {
        val timeTakenSinceLastClick =
            SystemClock.elapsedRealtime() - lastClickTimeEnableNowButton
        Log.d("DashboardFragment", "timeTakenSinceLastClick = $timeTakenSinceLastClick")
        // Ignore repeated taps within five seconds
        if (timeTakenSinceLastClick >= 5000) {
            // The timestamp updates only on accepted taps, so ignored taps do not extend the
            // window. For taps at 0 s, 3 s and 5 s, the 3 s tap is ignored and the 5 s tap is
            // accepted, because 5000 ms meets the limit.
            lastClickTimeEnableNowButton = SystemClock.elapsedRealtime()

            setStatusToInTransition()

            val httpsCertificateService = App.httpsCertificateService!!
            val isCertificateInstalled = httpsCertificateService.findCertificateInKeyStore()
            // The HTTPS navigation event is queued only when the VPN service is already running
            // and no certificate is found in the key store. Otherwise this method only sets the
            // in-transition status.
            if (ProtectionVpnService.isServiceRunning() && !isCertificateInstalled) {
                val newEvents = uiState.events + DashBoardEvent.NavigateToHttps()
                uiState = uiState.copy(events = newEvents)
            }
        }
    }

    /**
     * Removes every queued event of the given type, not just the first one, so duplicate events of
     * one type are consumed together.
     */
    fun handleEvent(type: DashBoardEvent.EventType) {
        uiState = uiState.copy(
            events = uiState.events.filterNot { it.type == type }
        )
    }

    /**
     * Events carry no data beyond their type. Each subclass fixes that type through the private
     * constructor, and handleEvent matches on it.
     */
    sealed class DashBoardEvent private constructor(val type: EventType) {
        enum class EventType {
            NAVIGATETOHTTPS,
            SERVICESTATUSACTION
        }

        class NavigateToHttps : DashBoardEvent(EventType.NAVIGATETOHTTPS)

        class StartServiceAction : DashBoardEvent(EventType.SERVICESTATUSACTION)
    }

    /**
     * switchButtonEnable starts false, so the switch stays disabled until
     * disableOrEnableSwitchButton(true) is called.
     */
    data class UiState(
        val isSupportInAppPurchase: Boolean = false,
        val events: List<DashBoardEvent> = emptyList(),
        val isButtonsEnable: Boolean = true,
        val statusLoadingState: Boolean = false,
        val switchButtonEnable: Boolean = false
    )
}
