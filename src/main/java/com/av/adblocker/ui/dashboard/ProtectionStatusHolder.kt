/*
 * Holds the one observable protection status the dashboard watches, and passes through the block
 * counters and language trigger kept by the app's stats helper. Every setter assigns directly on
 * the main thread and posts from any other thread. Error and transition states record a base state
 * taken from the status they replace. Clearing them maps that base state back to Stopped or
 * Started, so a run of errors or transitions keeps the base state from before the first one.
 */
package com.av.adblocker.ui.dashboard

import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.av.adblocker.App

object ProtectionStatusHolder {
    const val TAG = "ProtectionStatusHolder"

    private val protectionStatusMutable = MutableLiveData<ProtectionStatus>(
        ProtectionStatus.Stopped
    )

    val protectionStatus: LiveData<ProtectionStatus> = protectionStatusMutable

    // The block counters and the language trigger are kept by the stats helper App creates at
    // start; the dashboard reads them through here.
    private val stats get() = App.instance.performanceStatsForUserAttention!!
    val totalAdsBlockedEver: LiveData<Long> get() = stats.totalAdsBlockedEverLiveData
    val totalTrackersBlockedEver: LiveData<Long> get() = stats.totalTrackersBlockedEverLiveData
    val totalWebRequestsBlocked: LiveData<Long> get() = stats.totalWebRequestsBlockedEverLiveData
    val totalDnsRequestsBlocked: LiveData<Long> get() = stats.totalDnsRequestsBlockedEverLiveData
    val languageChanged: LiveData<Unit> get() = stats.changeLanguageThatTextIsShownInTrigger
    /**
     * LiveData.setValue must run on the main thread, so the setters compare loopers and fall back
     * to postValue everywhere else.
     */
    private fun isMainThread() : Boolean =
        Looper.myLooper() == Looper.getMainLooper()


    fun setStatusToStarted() {
        // HTTPS filtering counts as enabled when the certificate service finds its certificate in
        // the key store. This lookup runs on the calling thread before the status is written.
        val httpsFilteringAlsoEnabled = App.httpsCertificateService!!.findCertificateInKeyStore()
        if (isMainThread()) {
            protectionStatusMutable.value = ProtectionStatus.Started(httpsFilteringAlsoEnabled)
        } else {
            protectionStatusMutable.postValue(ProtectionStatus.Started(httpsFilteringAlsoEnabled))
        }
    }

    fun setStatusToStopped() {
        if (isMainThread()) {
            protectionStatusMutable.value = ProtectionStatus.Stopped
        } else {
            protectionStatusMutable.postValue(ProtectionStatus.Stopped)
        }
    }

    /**
     * findBaseStateBeforeChange reads the base straight out of an InTransition value, so this
     * comparison holds for any InTransition status and fails for every other status. For example,
     * InTransition(AMBER) reverts to Started(false), while Stopped is left unchanged.
     */
    fun clearTransitionState() {
        val baseStateBeforeChange: BaseState = findBaseStateBeforeChange()
        if (protectionStatusMutable.value == ProtectionStatus.InTransition(baseStateBeforeChange)) {
            val revertToState = when(baseStateBeforeChange) {
                BaseState.RED -> ProtectionStatus.Stopped
                BaseState.AMBER -> ProtectionStatus.Started(false)
                BaseState.GREEN -> ProtectionStatus.Started(true)
            }
            if (isMainThread()) {
                protectionStatusMutable.value = revertToState
            } else {
                protectionStatusMutable.postValue(revertToState)
            }
        }
    }

    fun isInErrorStateAlready() : Boolean {
        return (protectionStatusMutable.value is ProtectionStatus.Error)
    }

    /**
     * Unlike clearTransitionState, this does not check that the status is an error. A non-error
     * status is rewritten from its own colour: Started(true) maps through GREEN back to itself,
     * and Stopped stays Stopped.
     */
    fun clearErrorStatus() {
        val baseState = findBaseStateBeforeChange()

        val nextStatus = when(baseState) {
            BaseState.RED -> ProtectionStatus.Stopped
            BaseState.AMBER ->  ProtectionStatus.Started(false)
            BaseState.GREEN -> ProtectionStatus.Started(true)
        }
        if (isMainThread()) {
            protectionStatusMutable.value = nextStatus
        } else {
            protectionStatusMutable.postValue(nextStatus)
        }
    }

    /**
     * The base state is read before the error replaces the status, so an error raised during a
     * transition keeps that transition's base state. The detailed info only reaches the debug log,
     * and a null is logged as empty text.
     */
    fun setStatusToError(translatedErrorToShow: String, detailedErrorInfo: String? = null) {
        val baseState = findBaseStateBeforeChange()

        if (isMainThread()) {
            protectionStatusMutable.value = ProtectionStatus.Error(translatedErrorToShow, baseState)
        } else {
            protectionStatusMutable.postValue(ProtectionStatus.Error(translatedErrorToShow, baseState))
        }

        Log.d(TAG, "PSH detailed error info: ${detailedErrorInfo ?: ""}")
    }

    fun setStatusToInTransition() {
        val baseState = findBaseStateBeforeChange()

        if (isMainThread()) {
            protectionStatusMutable.value = ProtectionStatus.InTransition(baseState)
        } else {
            protectionStatusMutable.postValue(ProtectionStatus.InTransition(baseState))
        }
    }

    /**
     * Started with HTTPS maps to GREEN and Started without it maps to AMBER. Error and
     * InTransition return their stored base, and Stopped or no value maps to RED. Only the value
     * last set is seen, not one still pending from postValue.
     */
    private fun findBaseStateBeforeChange() : BaseState {
        return when(val currentValue = protectionStatusMutable.value) {
            is ProtectionStatus.Started -> if (currentValue.httpsFilteringAlsoEnabled) BaseState.GREEN else BaseState.AMBER
            is ProtectionStatus.InTransition -> currentValue.baseState
            is ProtectionStatus.Error -> currentValue.baseState
            ProtectionStatus.Stopped -> BaseState.RED
            null -> BaseState.RED
        }
    }
}
