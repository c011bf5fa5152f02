/*
 * Defines the set-up screen's navigation target, with its destination and route strings and a
 * NavGraphBuilder extension that adds SetUpRoute to a graph, passing on the window info and the
 * finish and home callbacks.
 */
package com.av.adblocker.ui.welcome.setupUi

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

object SetUpDestination : AdBlockNavigation {
    override val destination: String
        get() = "set_up_destination"
    override val route: String
        get() = "set_up_route"

    fun NavGraphBuilder.setUpGraph(
        windowInfo: WindowInfo,
        finishActivity: () -> Unit,
        navigateToHome: () -> Unit,
    ) {
        // The screen is registered under route, not destination, so navigation to it must use
        // "set_up_route".
        composable(SetUpDestination.route) {
            SetUpRoute(
                windowInfo = windowInfo,
                finishActivity = finishActivity,
                navigateToHome = navigateToHome
            )
        }
    }
}
