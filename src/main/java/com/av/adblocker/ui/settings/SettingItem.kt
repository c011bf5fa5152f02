package com.av.adblocker.ui.settings

/**
 * One row of the settings list. The subtitle may hold HTML markup. boolValue is null for rows
 * without a switch; boolValueChanged runs after the switch has flipped it.
 */
class SettingItem(
    val id: Int,
    val title: String,
    val subtitle: String,
    var boolValue: Boolean? = null
) {
    var boolValueChanged: () -> Unit = {}
}
