/*
 * Registers the welcome screen in a Compose navigation graph, adding an entry at
 * WelcomeDestination.route whose content passes the window info and callbacks unchanged to
 * WelcomePageRoute.
 */
package com.av.adblocker.ui.welcome.welcomeUi

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

object WelcomeDestination : AdBlockNavigation {
    override val route: String = "welcome_route"
    override val destination: String = "welcome_destination"

    /**
     * As a member extension, this is callable only with WelcomeDestination in scope as a receiver,
     * for example inside with(WelcomeDestination) while building a graph.
     */
    fun NavGraphBuilder.welcomeGraph(
        windowInfo: WindowInfo,
        navigateToSetUpScreen: () -> Unit,
        navigateToPayWall: () -> Unit,
        finishActivity: () -> Unit
    ) {
        // Qualified so it does not resolve to NavGraphBuilder.route
        composable(
            route = WelcomeDestination.route,
        ) {
            WelcomePageRoute(
                windowInfo = windowInfo,
                navigateToSetUpScreen = navigateToSetUpScreen,
                navigateToPayWall = navigateToPayWall,
                finishActivity = finishActivity
            )
        }
    }
}
