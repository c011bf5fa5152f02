/*
 * Registers the allow-list screen in a Compose navigation graph by naming its destination and
 * route strings and mapping that route to AllowListRoute, passing along the caller's window info
 * and back handler.
 */
package com.av.adblocker.ui.whitelist

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

/**
 * AdBlock routing destination related to user-allowed list
 */
object AllowListDestination : AdBlockNavigation {
    override val destination: String
        get() = "allow_list_destination"
    override val route: String
        get() = "allow_list_route"


    /**
     * As a member extension, this is only callable inside a NavGraphBuilder block with this object
     * in scope.
     */
    fun NavGraphBuilder.allowListGraph(
        windowInfo: WindowInfo,
        onBackPressed: () -> Unit
    ){
        // The screen is keyed by route, so navigation must target "allow_list_route", not the
        // destination string.
        composable(AllowListDestination.route) {
            AllowListRoute(windowInfo = windowInfo, onBackPressed = onBackPressed)
        }
    }
}
