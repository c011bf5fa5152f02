/*
 * Keeps the whitelist screen's domain list in step with the newline-separated text stored as
 * allowListRules in Preferences. The list is read once when the view model is built. Each add,
 * edit or delete writes the whole text back, restarts the VPN through App.instance and then
 * publishes a new UiState. Compose picks that up because uiState is snapshot state.
 */
package com.av.adblocker.ui.whitelist

import android.app.Application

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel

import com.av.adblocker.App
import com.av.adblocker.Preferences

import javax.inject.Inject

class WhiteListViewModel @Inject constructor(application: Application) :
    AndroidViewModel(application) {

    data class UiState(
        val whiteList: List<String> = emptyList()
    )

    /**
     * Only this class replaces the state, always through copy, so each change is a new object that
     * triggers recomposition.
     */
    var uiState by mutableStateOf(UiState())
        private set

    init {
        loadWhiteList()
    }

    private fun loadWhiteList() {
        val applicationContext = getApplication<Application>().applicationContext
        val prefs = Preferences(applicationContext)
        // Blank lines are dropped, including the single empty piece that split returns for empty
        // stored text; for "a.com\n\nb.com" the list becomes [a.com, b.com].
        val list = prefs.allowListRules
            .split("\n")
            .filter { it.isNotBlank() }
            .toMutableList()
        uiState = uiState.copy(whiteList = list)
    }

    fun addNewDomain(newDomain: String) {
        val whiteList = uiState.whiteList
        val mutableList = whiteList.toMutableList()
        // Removing before adding moves an existing entry to the end instead of duplicating it:
        // with [a.com, b.com], adding a.com gives [b.com, a.com].
        mutableList.remove(newDomain) // remove if it already exists
        mutableList.add(newDomain)
        // Save the new list to the preferences
        val applicationContext = getApplication<Application>().applicationContext
        val prefs = Preferences(applicationContext)
        prefs.allowListRules = mutableList.joinToString("\n")
        // The check looks at the whole list, so it runs on every add while that exact entry is
        // present, not only when it is the one just added.
        if (mutableList.contains("taboola.com")) {
            App.instance.setPredefinedAllowList()
        }
        // The restart comes after the new text is saved.
        App.instance.restartVpn()
        uiState = uiState.copy(whiteList = mutableList)
    }

    /**
     * record is the entry currently at index and changeDomainText is its edited text; blank text
     * deletes the entry, anything else replaces it.
     */
    fun handleDomainChangeOnList(record: String, changeDomainText: String, index: Int) {
        // An unchanged non-blank entry needs no work; a blank record with blank text still goes on
        // to the delete path.
        if (changeDomainText == record && changeDomainText.isNotBlank()) return
        val whiteList = uiState.whiteList
        val mutableList = whiteList.toMutableList()
        // An out-of-range index leaves both storage and the state untouched.
        if (index < 0 || index >= mutableList.size) return
        val prefs = Preferences(App.instance)
        // Unlike loadWhiteList, blank lines are kept here; remove drops only the first stored line
        // equal to the trimmed record.
        val allowListRules = prefs.allowListRules.split("\n").toMutableList()
        allowListRules.remove(record.trim())
        if (changeDomainText.isBlank()) {
            // save the new list to the preferences
            val prefs = Preferences(App.instance)
            prefs.allowListRules = allowListRules.joinToString("\n")
            if (index < mutableList.size) {
                if (record.trim() == "taboola.com") {
                    App.instance.removePredefinedAllowList()
                }
                mutableList.removeAt(index)
            }
            App.instance.restartVpn()
            uiState.whiteList.toMutableList().clear()
            uiState = uiState.copy(whiteList = mutableList)
            return
        }
        // remove the old entry first
        // then add the record
        allowListRules.add(changeDomainText.trim())

        val applicationContext = getApplication<Application>().applicationContext
        val newPrefs = Preferences(applicationContext)
        newPrefs.allowListRules = allowListRules.joinToString("\n")
        App.instance.restartVpn()

        mutableList.removeAt(index)
        mutableList.add(index, changeDomainText)
        uiState = uiState.copy(whiteList = mutableList)
    }
}
