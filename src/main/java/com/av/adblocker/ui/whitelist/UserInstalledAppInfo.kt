/*
 * Pairs an installed app's basic information with its checked state.
 */
package com.av.adblocker.ui.whitelist

import com.av.adblocker.utils.BasicApplicationInfo

data class UserInstalledAppInfo(
    val isChecked: Boolean,
    val info: BasicApplicationInfo
)
