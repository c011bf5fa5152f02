/*
 * Holds the desktop-items screen state: four fixed browser rows that all link to one help article,
 * and a list of pending one-shot UI events. sendEmail posts an install-link request. A success, an
 * unsuccessful response or a request error each append an OnEmailRequestResponse event.
 * openExternalLink appends a navigation event. handleEvent clears every pending event of a given
 * type, so the UI can remove events once it has acted on them.
 */
package com.av.adblocker.ui.desktop

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.av.adblocker.R
import com.quavero.utilizr.GetText.L
import com.ts.sscore.ApiRequests
import com.ts.sscore.InstallLinkRequest
import com.ts.sscore.InstallLinkResponse
import javax.inject.Inject

class DesktopItemsViewModel @Inject constructor(): ViewModel() {
    private val TAG = "DESKTOP_ITEMS_SCREEN"

    /**
     * Every change replaces the whole state through copy(), so Compose readers see a new value and
     * recompose.
     */
    var uiState by mutableStateOf(UiState())

    val URL_FOR_INSTALLING_TOTAL_ADBLOCK_ON_DESKTOP_HELP_ARTICLE = "https://support.example/article/111/installing-first-time-setup#windows_5x-tab"

    /**
     * All four rows carry the same help URL and differ only in icon, name and label text.
     */
    val browserDataList: MutableList<BrowserDataForOneRow> = mutableListOf(
        BrowserDataForOneRow(
            R.drawable.desktop_screen_google_chrome_browser_icon,
            L.t("Google Chrome"),
            L.t("Help article for installing on Chrome"),
            URL_FOR_INSTALLING_TOTAL_ADBLOCK_ON_DESKTOP_HELP_ARTICLE,
        ),
        BrowserDataForOneRow(
            R.drawable.desktop_screen_edge_browser_icon,
            L.t("Microsoft Edge"),
            L.t("Help article for installing on Edge"),
            URL_FOR_INSTALLING_TOTAL_ADBLOCK_ON_DESKTOP_HELP_ARTICLE,
        ),
        BrowserDataForOneRow(
            R.drawable.desktop_screen_firefox_browser_icon,
            L.t("Mozilla Firefox"),
            L.t("Help article for installing on Firefox"),
            URL_FOR_INSTALLING_TOTAL_ADBLOCK_ON_DESKTOP_HELP_ARTICLE,
        ),
        BrowserDataForOneRow(
            R.drawable.desktop_screen_safari_browser_icon,
            L.t("Safari"),
            L.t("Help article for installing on Safari"),
            URL_FOR_INSTALLING_TOTAL_ADBLOCK_ON_DESKTOP_HELP_ARTICLE,
        ),
    )

    data class UiState(
        val events: List<DesktopItemsEvent> = emptyList(),
        val isButtonsEnable: Boolean = true
    )

    /**
     * Each event carries an EventType, so a whole category can be cleared at once.
     */
    sealed class DesktopItemsEvent(val type: EventType)
    {
        enum class EventType {
            NAVIGATE,
            ERROR
        }

        data class OnEmailRequestResponse(val error: String): DesktopItemsEvent(EventType.ERROR)
        data class OpenExternalLink(val url: String): DesktopItemsEvent(EventType.NAVIGATE)
    }

    /**
     * Removes every event of the type, not just the oldest. For example, two pending NAVIGATE
     * events both disappear after a single call with NAVIGATE.
     */
    fun handleEvent(type: DesktopItemsEvent.EventType) {
        uiState = uiState.copy(
            events = uiState.events.filterNot { it.type == type }
        )
    }

    fun sendEmail(email: String) {
        // The request uses the trimmed email, while the success message below shows the email
        // exactly as passed in.
        val installLinkRequest = InstallLinkRequest(email.trim())
        ApiRequests.instance.makeRequest(
            installLinkRequest,
            InstallLinkResponse::class.java,
            {
                if(it.success) {
                    Log.d(TAG, "Email sent successfully")
                    showResponseFromEmailRequest(L.t("Email sent to {0}", email))
                } else {
                    Log.d(TAG, "Something went wrong: ${it.errorMessage}")
                    showResponseFromEmailRequest(L.t("Something went wrong sending the email. Please Try again"))
                }
            },
            fun(error: String) {
                Log.d(TAG, "Something went wrong, please try again (from the error block)")
                Log.d(TAG, "Something went wrong: ${error}")
                showResponseFromEmailRequest(L.t("Something went wrong sending the email. Please try again"))
            }
        )
    }

    fun openExternalLink(url: String) {
        uiState = uiState.copy(
            events = uiState.events + DesktopItemsEvent.OpenExternalLink(url),
        )
    }

    /**
     * Despite the parameter name, this also carries the success text, so every email outcome
     * becomes an ERROR-type event.
     */
    private fun showResponseFromEmailRequest(error: String) {
        uiState = uiState.copy(
            events = uiState.events + DesktopItemsEvent.OnEmailRequestResponse(error),
        )
    }
}
