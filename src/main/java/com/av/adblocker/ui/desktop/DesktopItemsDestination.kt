/*
 * Registers the desktop-items screen in the navigation graph under a fixed route string. The
 * builder extension passes the window info and the back and share callbacks through to
 * DesktopItemRoute.
 */
package com.av.adblocker.ui.desktop

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

object DesktopItemsDestination: AdBlockNavigation {

    override val route: String
        get() = "desktop_items_route"

    override val destination: String
        get() = "desktop_items_destination"

    fun NavGraphBuilder.desktopItemGraph(
        windowInfo: WindowInfo,
        onBackPressed: () -> Unit,
        shareApp: () -> Unit)
    {
        // The screen is keyed by route, not destination, so navigation to it must use the route
        // value.
        composable(DesktopItemsDestination.route) {
            DesktopItemRoute(
                windowInfo = windowInfo,
                onBackPressed = onBackPressed,
                shareApp = shareApp
            )
        }
    }
}
