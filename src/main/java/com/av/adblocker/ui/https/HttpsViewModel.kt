/*
 * Keeps a Compose-observable list of one-off navigation events for the HTTPS screens: callers
 * append an event, and the UI acts on it and then calls handleEvent to remove it so it is not
 * acted on twice.
 */
package com.av.adblocker.ui.https

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import javax.inject.Inject

class HttpsViewModel @Inject constructor() : ViewModel() {
    var uiState by mutableStateOf(UiState())
        private set

    sealed class HTTPSEvent(val type: EventType) {
        enum class EventType {
            NAVIGATETOINSTALLCERTSCREEN
        }

        class NavigateToInstallCertScreen : HTTPSEvent(EventType.NAVIGATETOINSTALLCERTSCREEN)
    }

    data class UiState(
        val events: List<HTTPSEvent> = emptyList()
    )

    /**
     * Removes every queued event of the given type, so duplicates are cleared together; if none
     * match, the list content stays the same.
     */
    fun handleEvent(type: HTTPSEvent.EventType) {
        uiState = uiState.copy(
            events = uiState.events.filterNot {
                it.type == type
            }
        )
    }

    /**
     * Each call appends a new instance, so two calls made before handling queue two events.
     */
    fun navigateToInstallCertScreen() {
        uiState = uiState.copy(
            events = uiState.events + HTTPSEvent.NavigateToInstallCertScreen()
        )
    }
    
}
