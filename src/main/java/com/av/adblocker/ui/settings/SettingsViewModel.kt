/*
 * Holds the Compose state for a settings screen, built from account data, stored preferences and
 * the translation helper `L`. Every change goes through the `uiState` setter, which replaces the
 * whole immutable `UiState` inside a `mutableStateOf`, so observers always see a complete
 * snapshot. Construction fills the language names, then the settings items, then the login fields.
 * Navigation is sent as queued events: `navigateToSupport` appends one, and the UI removes it
 * through `handleEvent` once it has acted on it.
 */
package com.av.adblocker.ui.settings

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.av.adblocker.App
import com.av.adblocker.Brand
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.ui.shared.LanguageSetupHelper
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.toString
import com.ts.sscore.UserAccount
import com.ts.sscore.UserDetails
import java.util.Date
import javax.inject.Inject

class SettingsViewModel @Inject constructor() : ViewModel() {

    /**
     * The `type` lets `handleEvent` clear every queued event of one kind at once.
     */
    sealed class SettingsEvent(val type: EventType) {
        enum class EventType { NAVIGATE }
        data class OpenExternalLink(val url: String) : SettingsEvent(EventType.NAVIGATE)
    }

    data class UiState(
        val events: List<SettingsEvent> = emptyList(),
        val settings: List<SettingItem> = emptyList<SettingItem>(),
        val languages: List<String> = emptyList(),
        val userEmail: String = "",
        val languageSelectedIndex: Int = -1,
        val isUserLoggedIn: Boolean = false
    )

    private val uiStateHolder = mutableStateOf(UiState())
    var uiState: UiState
        get() {
            return uiStateHolder.value
        }
        private set(newState) {
            uiStateHolder.value = newState
        }

    /**
     * This is a working list that `loadSettings` refills. The UI receives a `toList` copy, so
     * clearing it later does not change a snapshot already published.
     */
    val settings = mutableListOf<SettingItem>()
    /**
     * Positions match `L.getSupportedLanguagesSorted()`, which `onLanguageSelected` and
     * `refreshLanguageSelected` also index into.
     */
    var languages: List<String> = ArrayList<String>()
    init {
        // native names of the supported languages, in display order
        var languages = ArrayList<String>()
        L.getSupportedLanguagesSorted().forEach {
            languages.add(it.nativeName)
        }
        this.languages = languages
        // Each step copies the current `uiState` and changes only its own fields, so the second
        // step keeps what the first one wrote.
        loadSettings()
        getUserDetails()
    }

    private fun getExpiry(): String {
        val expires = UserAccount.planExpires
        // `Date(Long)` reads `planExpires` as milliseconds since the epoch.
        return Date(expires).toString("dd/MM/yyyy")
    }

    /**
     * The list is rebuilt from scratch so the labels pick up the current language. Ids identify
     * the items, not their positions: Language (7) is added before Diagnostics (6).
     */
    fun loadSettings() {
        settings.clear()
        SettingItem(
                0,
                L.t("Update rules over Wi-Fi only"),
                L.t("Filter updates over Wi-Fi"),
                MySettings.onlyUseWifiForUpdates
        ).also {item ->
            item.boolValueChanged = {
                MySettings.onlyUseWifiForUpdates = item.boolValue!!
            }
            settings.add(item)
        }
        settings.add(SettingItem(
                1,
                L.t("Content Blocking Filters"),
                L.t("Tailor your ad blocking experience")
        ))
        settings.add(SettingItem(
                2,
                L.t("Support"),
                L.t("Help and support knowledgebase")
        ))
        settings.add(SettingItem(
                3,
                L.t("Subscription Plan"),
                getPlanDisplay()
        ))
        // If the current tag is not in the supported list, the raw tag is shown instead of a
        // language name.
        val currentLanguageDisplay = L.getSupportedLanguagesSorted().find {
            it.ietfLanguageTag == L.getCurrentLanguage()
        }?.name ?: L.getCurrentLanguage()
        settings.add(SettingItem(
                7,
                L.t("Language"),
                currentLanguageDisplay
        ))
        settings.add(SettingItem(
                6,
                L.t("Diagnostics"),
                L.t("Send log files")
        ))
        // The condition tests a literal string, so the label is always "1.3.7(64)".
        settings.add(SettingItem(
                8,
                L.t("Version"),
                "1.3.7" +
                        if ("totalcontentblockGalaxystore".contains("beta")) "" else "(64)"
        ))
        settings.add(SettingItem(
                9,
                L.t("Open Source Licenses"),
                ""
        ))

        // no delete account item for placeholder sign-up addresses
        if (!(UserDetails.recentlySetEmail
                ?: UserDetails.emailAddress).endsWith("@placeholder-accounts.example"))
            settings.add(SettingItem(
                    10,
                    L.t("Delete Account"),
                    ""
            ))

        uiState = uiState.copy(settings = settings.toList())
    }

    /**
     * The branches are checked in order and the first match wins. The trial template uses only
     * `{1}`, so `planName` fills no slot there.
     */
    private fun getPlanDisplay(): String = if (UserAccount.isPaidAndNotExpired()) {
        L.t("<b>{0}</b>, expires <b>{1}</b>", UserAccount.planName, getExpiry())
    } else if (UserAccount.isEvaluationTrialAndNotExpired()) {
        // If there is no evaluation expiry, the date shows as an empty string.
        val expires = UserAccount.getAdblockEvaluationExpiry()?.run {
            toString("dd/MM/yyyy")
        } ?: ""
        L.t("<b>Provisional access</b>, expires <b>{1}</b>", UserAccount.planName, expires)
    } else if (UserAccount.isExpiredPaidUser()) {
        L.t("<b>{0}</b>, expired <b>{1}</b>", UserAccount.planName, getExpiry())
    } else {
        L.t("Free account")
    }

    /**
     * The splash flag and the stats are reset before `logout`, so the next user starts fresh.
     */
    fun logOut() {
        MySettings.userHasSeenWelcomeSplash = false
        App.instance.performanceStatsForUserAttention?.resetAllStatsToZerosAndPersist()
        App.instance.logout()
    }


    fun getUserDetails() {
        val accountEmail = UserDetails.recentlySetEmail ?: UserDetails.displayEmail
        // Placeholder accounts count as logged out, and `userEmail` keeps whatever it held before.
        uiState = if (accountEmail.endsWith("@placeholder-accounts.example")) {
            uiState.copy(isUserLoggedIn = false)
        } else {
            uiState.copy(
                userEmail = accountEmail,
                isUserLoggedIn = true
            )
        }
    }

    fun onLanguageSelected(index: Int) {
        // The index must be inside the supported list; an out-of-range index is not caught. The
        // lowercased tag is used only for the "blank" check, and `setAppLanguage` gets the
        // original tag.
        val language = L.getSupportedLanguagesSorted()[index].ietfLanguageTag.lowercase()
        if (language == "blank") {
            L.setLanguage("blank")
            loadSettings()
        } else
            try {
                LanguageSetupHelper.setAppLanguage(L.getSupportedLanguagesSorted()[index].ietfLanguageTag)
                loadSettings()
            } catch (ex: IllegalArgumentException) {
                // If `setAppLanguage` throws, the settings are not reloaded, so the labels stay in
                // the old language.
                Log.d("createPopWindowList", "Error setting App language: ${ex.message}")
            }
    }

    fun refreshLanguageSelected() {
        // `languageSelectedIndex` is -1 when the current language is not in the list.
        uiState = uiState.copy(
            languages = languages,
            languageSelectedIndex = L.getSupportedLanguagesSorted().let { languages ->
                languages.find { it.ietfLanguageTag == L.getCurrentLanguage() }?.let { languages.indexOf(it) } ?: -1
            }
        )
    }

    fun handleEvent(type: SettingsEvent.EventType) {
        // Removes every event of the given type once the UI has handled it.
        val events = uiState.events.filterNot { it.type == type }
        uiState = uiState.copy(events = events)
    }

    fun navigateToSupport() {
        val url = "https://help.${Brand.instance.brandUrl}.com?&logintoken=${MySettings.autoLoginToken}"
        // Events are appended, so two taps queue two links until `handleEvent` clears them.
        val events = uiState.events + SettingsEvent.OpenExternalLink(url)
        uiState = uiState.copy(events = events)
    }
}
