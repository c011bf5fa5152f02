/*
 * Keeps the excluded-app allow-list in preferences and the screen state in step. On creation it
 * loads the saved rules, pruning any that no longer resolve, then lists launchable non-system apps
 * other than this one, checking those that match a rule. saveApp and removeApp rewrite the stored
 * newline-joined package names, then update both lists together.
 */
package com.av.adblocker.ui.whitelist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.av.adblocker.App
import com.av.adblocker.Preferences
import com.av.adblocker.utils.BasicApplicationInfo
import com.av.adblocker.utils.PackageUtil
import com.av.adblocker.utils.isSystemApp
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppExclusionsViewModel @Inject constructor() : ViewModel() {
    /**
     * appLists holds candidate apps with checked flags; savedAppList holds resolved saved entries;
     * both stay empty until init fills them.
     */
    data class  AppExclusionsUiState(
        val appLists: List<UserInstalledAppInfo> = emptyList(),
        val savedAppList: List<BasicApplicationInfo> = emptyList()
    )

    private val _state = MutableStateFlow(AppExclusionsUiState())
    /**
     * Shared eagerly, so collectors get the latest state from the start.
     */
    val uiState = _state.stateIn(viewModelScope, SharingStarted.Eagerly, _state.value)

    init {
        /**
         * Order matters: loading saved rules first prunes unresolved entries from preferences
         * before loadAllApplication reads them again.
         */
        viewModelScope.launch {
            loadInternalSavedApplication()
            loadAllApplication()
        }
    }

    fun saveApp(app: BasicApplicationInfo) {
        val tmp = _state.value.savedAppList.toMutableList()
        tmp.add(app)
        if(tmp.isNotEmpty()) {
            val rules = tmp.map { it.packageName }
            Preferences(App.getInstance()).setAllowAppsListRules(rules.joinToString("\n"))
        }

        // Checks the row whose package matches the saved app and keeps every other row's flag.
        val tmpAppInfos = _state.value.appLists.map {
            UserInstalledAppInfo(
                isChecked = app.packageName == it.info.packageName || it.isChecked,
                info = it.info
            )
        }
        _state.update {
            it.copy(
                appLists = tmpAppInfos,
                savedAppList = tmp
            )
        }

    }

    fun removeApp(app: BasicApplicationInfo) {
        val tmp = _state.value.savedAppList.toMutableList()
        tmp.removeIf { it.packageName == app.packageName }

        val rules = tmp.map { it.packageName }
        // Written even when the list becomes empty, so removing the last app clears the stored
        // rules.
        Preferences(App.getInstance()).setAllowAppsListRules(rules.joinToString("\n"))
        val tmpAppInfos = _state.value.appLists.map {
            UserInstalledAppInfo(
                isChecked = if (app.packageName == it.info.packageName) false else it.isChecked,
                info = it.info
            )
        }
        _state.update {
            it.copy(
                appLists = tmpAppInfos,
                savedAppList = tmp
            )
        }
    }

    // Loads the saved allow-list and drops rules for packages that can no longer be resolved
    private fun loadInternalSavedApplication() {
        val notFoundRules = mutableListOf<String>()
        // Rules are stored as one newline-separated string of package names.
        val rules = Preferences(App.getInstance()).getAllowAppsListRules().split("\n")
        // Unresolved rules are collected for pruning and dropped from the result.
        val info = rules.mapNotNull{
            val basicInfo = PackageUtil
                .resolveAppInfo(App.getInstance(), it)
            if (basicInfo == null) {
                notFoundRules.add(it)
            }
            basicInfo
        }
        if(notFoundRules.isNotEmpty()) {
            // For example, stored rules a, b, c with b unresolved are written back as a and c.
            val cleanRules = rules.filter { it !in notFoundRules }
            Preferences(App.getInstance()).setAllowAppsListRules(
                cleanRules.joinToString("\n")
            )
        }
        _state.update {
            it.copy(
                savedAppList = info
            )
        }
    }

    private fun loadAllApplication() {
        val ruleList = Preferences(App.getInstance()).getAllowAppsListRules().split("\n")
        // Reads preferences again instead of state, so it sees the already pruned rules.
        val filterRuleList = ruleList.mapNotNull{
            PackageUtil
                .resolveAppInfo(App.getInstance(), it)
        }
        val appInfos = PackageUtil.getLaunchableApps(App.getInstance().applicationContext)
            .filter { !it.isSystemApp() && it.packageName != App.getInstance().applicationContext.packageName }

        val tmpAppInfos = appInfos.map {
            // For example, saved rules a and c with launchable apps a, b, d give rows checked,
            // unchecked, unchecked.
            UserInstalledAppInfo(
                isChecked = filterRuleList.any { app -> app.packageName == it.packageName },
                info = it
            )
        }
        _state.update {
            it.copy(
                appLists = tmpAppInfos
            )
        }
    }

}
