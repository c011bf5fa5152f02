/*
 * Supplies a lambda that renders DashBoardScreen with fixed flags, fixed count text, a null value
 * and no-op callbacks, so its layout draws without live data.
 */
package com.av.adblocker.ui.dashboard

import androidx.compose.runtime.Composable

private val dashboardScreenPreview:@Composable ()->Unit = {
    DashBoardScreen(
        false,
        false,
        true,
        false,
        "999 Total ads blocked",
        "999 Total ads blocked",
        "999 Total ads blocked",
        null,
        {},
        {},
        {},
        {},
        {},
        {},
        true,
        {},
        {},
        {},
        {},
        {}
    )
}
