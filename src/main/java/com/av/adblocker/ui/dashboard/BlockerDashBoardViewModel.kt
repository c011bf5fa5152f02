/*
 * Keeps the dashboard's UI state as one Compose-observable, immutable snapshot, and every change
 * replaces it with a copy. Subscription and trial values are read from UserAccount when a UiState
 * is built and again in updateSubscriptionInfo. Click handlers append one-shot navigation events
 * to the events list, and handleEvent removes them by type.
 */
package com.av.adblocker.ui.dashboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.av.adblocker.canUseAdblock
import com.av.adblocker.trialDaysRemaining
import com.ts.sscore.UserAccount
import javax.inject.Inject

class BlockerDashBoardViewModel
@Inject
constructor() : ViewModel() {



    // Only this view model can assign it; each new copy is a new state value that Compose readers
    // observe.
    var uiState by mutableStateOf(UiState())
        private set

    // The default arguments run on every UiState() call, so the initial state at construction
    // already holds the current subscription and trial values.
    data class UiState(
        val isUserHasAValidSubscription: Boolean = canUseAdblock(
            UserAccount
        ),
        val userTrialDaysRemaining: Int? = trialDaysRemaining(
            UserAccount
        ),
        val isSupportInAppPurchase: Boolean = false,
        val events: List<BlockerDashBoardEvent> = emptyList(),
        val isButtonsEnable: Boolean = true,
        )

    // Each event carries a type so that handleEvent can clear events by category; both subclasses
    // default to NAVIGATE.
    sealed class BlockerDashBoardEvent {
        abstract val type: EventType

        enum class EventType {
            NAVIGATE
        }

        data class OpenExternalLink(
            override val type: EventType = EventType.NAVIGATE
        ) : BlockerDashBoardEvent()

        data class OpenLinkToDownloadAdBlock(
            val url: String,
            override val type: EventType = EventType.NAVIGATE
        ) : BlockerDashBoardEvent()
    }

    // Each click appends another event, so two clicks before handling leave two OpenExternalLink
    // entries.
    fun onWatchVideoClick() {
        uiState = uiState.copy(
            events = uiState.events + BlockerDashBoardEvent.OpenExternalLink()
        )
    }

    fun updateSubscriptionInfo() {
        uiState = uiState.copy(
            isUserHasAValidSubscription = canUseAdblock(
                UserAccount
            ),
            userTrialDaysRemaining = trialDaysRemaining(
                UserAccount
            ),
        )
    }


    fun onChromeIconClick() {
        uiState = uiState.copy(
            events = uiState.events + BlockerDashBoardEvent.OpenLinkToDownloadAdBlock(
                "https://product.example/full-android-app"
            )
        )
    }

    // Removes every event of the given type. Both events are NAVIGATE, so [OpenExternalLink,
    // OpenLinkToDownloadAdBlock] becomes an empty list.
    fun handleEvent(type: BlockerDashBoardEvent.EventType) {
        val events = uiState.events.filterNot {
            it.type == type
        }
        uiState = uiState.copy(
            events = events
        )
    }

    fun disableButton() {
        uiState = uiState.copy(
            isButtonsEnable = false
        )
    }

    fun enableButton() {
        uiState = uiState.copy(
            isButtonsEnable = true
        )
    }
}
