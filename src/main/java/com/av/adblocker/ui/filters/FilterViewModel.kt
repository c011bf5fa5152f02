/*
 * Backs the filter settings screen: it builds the filter groups shown to the user, toggles whole
 * groups or single filters, and exposes the result as a StateFlow of FilterUiState. On creation
 * loadFilter fills each group from FilterListProvider and marks which groups and filters are on. A
 * change is saved in two places: a boolean flag per filter in App.preferences and the id-as-string
 * set MySettings.enabledFilters, both written by enableFilter. Turning something on first checks
 * canUseAdblock and, for single filters, the Wi-Fi-only setting; a failed check sends a local
 * broadcast ("show_paywall" or "show_wifi_dialog") and resets the switch instead of changing
 * state.
 */
package com.av.adblocker.ui.filters

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torlanex.lite.sdk.model.FilterList
import com.torlanex.sdksample.FiltersService
import com.av.adblocker.App
import com.av.adblocker.Preferences
import com.av.adblocker.canUseAdblock
import com.av.adblocker.COOKIES_FILTER_ID
import com.av.adblocker.EASY_LIST_COOKIES_FILTER_ID
import com.av.adblocker.EASY_LIST_FILTER_ID
import com.av.adblocker.EASY_PRIVACY_FILTER_ID
import com.av.adblocker.FAN_BOY_ENHANCED_TRACKING_LIST_FILTER_ID
import com.av.adblocker.FAN_BOY_SOCIAL_BLOCK_LIST_FILTER_ID
import com.av.adblocker.ONLINE_MALICIOUS_LIST_FILTER_ID
import com.av.adblocker.PETER_LOWE_BLOCK_LIST_FILTER_ID
import com.av.adblocker.SPAM_FILTER_ID
import com.av.adblocker.WARNING_REMOVAL_LIST_FILTER_ID
import com.av.adblocker.WEB_ANNOYANCE_ULTRA_LIST_FILTER_ID
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.ui.filters.FilterListProvider.FilterGroup
import com.quavero.utilizr.isWifiOn
import com.ts.sscore.UserAccount
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FilterViewModel @Inject constructor(
) : ViewModel() {

    /**
     * Private mutable source of the UI state; state below shares it eagerly in viewModelScope,
     * seeded with the current value, so collectors get the latest value at once.
     */
    private val _state = MutableStateFlow(value = FilterUiState())
    var state: StateFlow<FilterUiState> = _state.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = _state.value
    )

    /**
     * Chooses where filterIsEnabled reads from: false reads MySettings.enabledFilters, true reads
     * the per-filter preference flags.
     */
    private var isDnsFilters = false
    val settings = mutableListOf<FilterList>()
    var languages = mutableListOf<String>()
    /**
     * Guards handleFilterChange against a second toggle while one is in progress; every exit path
     * of that method sets it back to false.
     */
    private var isUpdating = false

    /**
     * Runs the first load so state already holds the groups before the screen collects it.
     */
    init {
        loadFilter()
    }

    /**
     * selectedFilterId gets a fresh random UUID on each group toggle, so the new state never
     * equals the old one and StateFlow emits it even when the group object is the same.
     */
    data class FilterUiState(
        val events: List<FilterEvent> = listOf(),
        val filterGroups: List<FilterGroup> = listOf(),
        val selectedFilterId: String = "",
        var selectedFilterGroup: FilterGroup? = null,
        val selectedFilter: FilterList? = null
    )

    /**
     * Each group gets its filters appended, its enabled flag from preferences and a count of its
     * enabled filters; for a group of 3 filters where only ids in enabledFilters are 2 of them and
     * adblock is allowed, selectedFilterCount is 2.
     */
    fun loadFilter() {
        val groups = FilterListProvider.groupList()
        val newGroups = mutableListOf<FilterGroup>()
        for (group in groups) {
            group.addAll(getFiltersInGroup(group.uniqueId))
            group.isEnabled = isFilterGroupEnabled(group.uniqueId)
            group.selectedFilterCount = group.count { filterIsEnabled(it.filterId) }
            newGroups.add(group)
        }
        _state.update { it.copy(filterGroups = newGroups) }
    }

    fun updateSelectedGroup(filterGroup: FilterGroup) {
        _state.update { it.copy(selectedFilterGroup = filterGroup) }
    }

    fun updateSelectedFilter(filter: FilterList) {
        _state.update { it.copy(selectedFilter = filter) }
    }

    private fun isFilterGroupEnabled(groupId: Int): Boolean {
        return App.preferences.getFilterGroupEnable(groupId)
    }

    /**
     * A blocked user gets updateSwitch called with the unchanged group.isEnabled so the UI switch
     * snaps back, and the paywall broadcast is sent; nothing is saved.
     */
    fun enableGroupFilter(group: FilterGroup, updateSwitch: (Boolean) -> Unit) {
        if (!canUseAdblock(UserAccount)) {
            updateSwitch(group.isEnabled)
            LocalBroadcastManager.getInstance(App.instance)
                .sendBroadcast(Intent("show_paywall"))
            return
        }

        viewModelScope.launch {
            group.isEnabled = !group.isEnabled
            val uuid = UUID.randomUUID().toString()
            val preferences = App.preferences
            // True only when the group is being switched on and none of its filters is on.
            val noneSelected = group.isEnabled && group.none { it.isEnabled }
            // With no stored group state yet, or when enabling a group with nothing selected, turn on all its filters
            if (!preferences.hasKey("filterGroup${group.uniqueId}") || noneSelected) {
                for (item in group) {
                    item.isEnabled = true
                    enableFilter(item.filterId, true, preferences)
                }
            }
            // Saved after the filters so the group key exists before the next toggle checks
            // hasKey.
            preferences.setFilterGroupEnable(group.uniqueId, group.isEnabled)
            _state.update { it.copy(selectedFilterId = uuid, selectedFilterGroup = group) }
        }
    }

    /**
     * Switches off every group except id 471, together with all of its filters in both stores;
     * group 471 keeps whatever state it had, and the list is then rebuilt from the saved state.
     */
    fun resetFilter() {
        val groups = _state.value.filterGroups
        val preferences = App.preferences
        val recommendedFilterGroupId = 471
        for (group in groups) {
            if (group.uniqueId != recommendedFilterGroupId) {
                preferences.setFilterGroupEnable(group.uniqueId, false)
                for (filter in group) {
                    enableFilter(filter.filterId, false, preferences)
                }
            }
        }
        loadFilter()
    }

    /**
     * Checks run only when turning a filter on; turning one off is never blocked. The Wi-Fi check
     * comes before the paywall check, so without Wi-Fi the Wi-Fi dialog is shown even to a user
     * who would also hit the paywall.
     */
    fun handleFilterChange(
        filter: FilterList,
        updateSwitch: (Boolean) -> Unit,
        enableSwitch: (Boolean) -> Unit
    ) {
        if (isUpdating) return
        isUpdating = true
        if (!filter.isEnabled) {
            if (MySettings.onlyUseWifiForUpdates && !App.instance.isWifiOn()) {
                updateSwitch.invoke(false)
                LocalBroadcastManager.getInstance(App.instance)
                    .sendBroadcast(Intent("show_wifi_dialog"))
                enableSwitch.invoke(true)
                isUpdating = false
                return
            }
            if (!canUseAdblock(UserAccount)) {
                updateSwitch.invoke(false)
                enableSwitch.invoke(true)
                LocalBroadcastManager.getInstance(App.instance)
                    .sendBroadcast(Intent("show_paywall"))
                isUpdating = false
                return
            }
        }
        // The model is flipped first, then the new value is written to both stores.
        filter.isEnabled = !filter.isEnabled
        val sharedPreferences = App.preferences
        enableFilter(filter.filterId, filter.isEnabled, sharedPreferences)
        isUpdating = false
    }

    /**
     * For example enableFilter(3, true, prefs) sets enableTrackingProtectionFilter and adds "3" to
     * enabledFilters. An id with no branch writes no flag but is still added to or removed from
     * the list.
     */
    internal fun enableFilter(filterId: Int, isEnabled: Boolean, sharedPreferences: Preferences) {
        when (filterId) {
            2 -> sharedPreferences.enableBaseFilter = isEnabled
            3 -> sharedPreferences.enableTrackingProtectionFilter =
                isEnabled

            4 -> sharedPreferences.enableSocialMediaFilter =
                isEnabled

            11 -> sharedPreferences.enableMobileAdsFilter =
                isEnabled

            14 -> sharedPreferences.enableAnnoyancesFilter =
                isEnabled

            FiltersService.WEB_ANNOYANCE_ULTRA_LIST_FILTER_ID -> sharedPreferences.enableWebAnnoyanceUltraListFilter =
                isEnabled

            FiltersService.WARNING_REMOVAL_LIST_FILTER_ID -> sharedPreferences.enableWarningRemovalListFilter =
                isEnabled

            FiltersService.EASY_LIST_FILTER_ID -> sharedPreferences.enableEasyListFilter =
                isEnabled

            FiltersService.PETER_LOWE_BLOCK_LIST_FILTER_ID -> sharedPreferences.enablePeterLoweBlockListFilter =
                isEnabled

            FiltersService.EASY_PRIVACY_FILTER_ID -> sharedPreferences.enableEasyPrivacyFilter =
                isEnabled

            FiltersService.FAN_BOY_ENHANCED_TRACKING_LIST_FILTER_ID -> sharedPreferences.enableFanBoyEnhancedTrackingListFilter =
                isEnabled

            FiltersService.ONLINE_MALICIOUS_LIST_FILTER_ID -> sharedPreferences.enableOnlineMaliciousUrlBlocklistFilter =
                isEnabled

            FiltersService.SPAM_FILTER_ID -> sharedPreferences.enableSpamFilter =
                isEnabled

            FiltersService.COOKIES_FILTER_ID -> sharedPreferences.enableCookiesFilter =
                isEnabled

            FiltersService.EASY_LIST_COOKIES_FILTER_ID -> sharedPreferences.enableEasyListCookiesFilter =
                isEnabled

            FiltersService.FAN_BOY_SOCIAL_BLOCK_LIST_FILTER_ID -> sharedPreferences.enableFanBoySocialBlockListFilter =
                isEnabled

            15 -> sharedPreferences.enableDnsFilter =
                isEnabled
        }
        // The contains checks keep each id at most once in enabledFilters and make repeated calls
        // harmless.
        if (isEnabled) {
            if (!MySettings.enabledFilters.contains(filterId.toString()))
                MySettings.enabledFilters.add(filterId.toString())
        } else {
            if (MySettings.enabledFilters.contains(filterId.toString()))
                MySettings.enabledFilters.remove(filterId.toString())
        }
    }

    /**
     * An unknown group id yields an empty list, so loadFilter adds nothing to that group.
     */
    private fun getFiltersInGroup(id: Int): List<FilterList> {
        val group = FilterListProvider.getFilterGroupById(id)
        return group?.let {
            val preferences = App.preferences
            val filtersInGroup =
                FilterListProvider.getFiltersInGroup(it.uniqueId)
            for (i in filtersInGroup) {
                // A stored time of 0 means no update is recorded, and lastTimeDownloaded is left
                // as provided.
                val lastUpdate = preferences.getFilterLastUpdatedTime(i.filterId.toString())
                if (lastUpdate != 0L) {
                    i.lastTimeDownloaded = Date(lastUpdate)
                }
                i.isEnabled = filterIsEnabled(i.filterId)
            }
            // Returns from getFiltersInGroup itself, not just from the let block.
            return filtersInGroup
        } ?: emptyList<FilterList>()
    }

    /**
     * Both paths also require canUseAdblock, so a user without access sees every filter as off
     * whatever is stored. In list mode id 5 is on only if "5" is in enabledFilters; in flag mode
     * ids without a branch read as off.
     */
    fun filterIsEnabled(id: Int): Boolean {
        return if (!isDnsFilters) {
            canUseAdblock(UserAccount) && MySettings.enabledFilters.contains(id.toString())
        } else {
            val preferences = App.preferences
            val isEnabled = when (id) {
                2 -> preferences.enableBaseFilter
                3 -> preferences.enableTrackingProtectionFilter
                4 -> preferences.enableSocialMediaFilter
                11 -> preferences.enableMobileAdsFilter
                14 -> preferences.enableAnnoyancesFilter
                FiltersService.WEB_ANNOYANCE_ULTRA_LIST_FILTER_ID -> preferences.enableWebAnnoyanceUltraListFilter
                FiltersService.WARNING_REMOVAL_LIST_FILTER_ID -> preferences.enableWarningRemovalListFilter
                FiltersService.EASY_LIST_FILTER_ID -> preferences.enableEasyListFilter
                FiltersService.PETER_LOWE_BLOCK_LIST_FILTER_ID -> preferences.enablePeterLoweBlockListFilter
                FiltersService.EASY_PRIVACY_FILTER_ID -> preferences.enableEasyPrivacyFilter
                FiltersService.FAN_BOY_ENHANCED_TRACKING_LIST_FILTER_ID -> preferences.enableFanBoyEnhancedTrackingListFilter
                FiltersService.ONLINE_MALICIOUS_LIST_FILTER_ID -> preferences.enableOnlineMaliciousUrlBlocklistFilter
                FiltersService.SPAM_FILTER_ID -> preferences.enableSpamFilter
                FiltersService.COOKIES_FILTER_ID -> preferences.enableCookiesFilter
                FiltersService.EASY_LIST_COOKIES_FILTER_ID -> preferences.enableEasyListCookiesFilter
                FiltersService.FAN_BOY_SOCIAL_BLOCK_LIST_FILTER_ID -> preferences.enableFanBoySocialBlockListFilter
                15 -> preferences.enableDnsFilter
                else -> false
            }

            return isEnabled && canUseAdblock(UserAccount)
        }
    }

    /**
     * One-off UI events carried in FilterUiState.events; OpenExternalLink carries a url and is
     * tagged NAVIGATE.
     */
    sealed class FilterEvent(val type: EventType) {
        data class OpenExternalLink(val url: String) : FilterEvent(EventType.NAVIGATE)
        enum class EventType {
            NAVIGATE
        }
    }
}
