package com.av.adblocker.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.ts.sscore.UserAccount

/**
 * State shared by MainActivity and both dashboards: events MainActivity queues for the screen on
 * top (such as a push notification asking for Settings), drained one at a time by the dashboards.
 */
class MainViewModel : ViewModel() {

    var uiState by mutableStateOf(UiState())
        private set

    data class UiState(
        val events: List<MainEvent> = emptyList()
    )

    sealed class MainEvent {
        abstract val type: EventType

        enum class EventType {
            NAVIGATE
        }

        data class NavigateToSettingsScreen(
            override val type: EventType = EventType.NAVIGATE
        ) : MainEvent()
    }

    fun navigateToSettingsScreen() {
        uiState = uiState.copy(
            events = uiState.events + MainEvent.NavigateToSettingsScreen()
        )
    }

    // Removes every pending event of this type.
    fun handleEvent(type: MainEvent.EventType) {
        uiState = uiState.copy(
            events = uiState.events.filterNot { it.type == type }
        )
    }

    /**
     * True while a user who can use adblock has neither rated this version nor had the rating
     * notification queued yet; NotificationsHelper.initiateRateAppNotif records the queueing.
     */
    fun ratingDialogShouldBeShown(): Boolean {
        return MySettings.userThatRatedCurrentVersion.isEmpty() &&
                !MySettings.ratingNotifEnqueued &&
                canUseAdblock(UserAccount)
    }
}
