/*
 * Provides a composable lambda that draws DesktopItemsScreen in phone layout, with an empty
 * desktop list, no-op callbacks and a freshly remembered scaffold state.
 */
package com.av.adblocker.ui.desktop

import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable

internal val lambda:  @Composable () -> Unit = {
    DesktopItemsScreen(
        isTablet = false,
        onBackPressed = {},
        shareApp = {},
        desktopList = emptyList(),
        openUrl = {},
        sendEmail = {},
        scaffoldState = rememberScaffoldState()
    )
}
