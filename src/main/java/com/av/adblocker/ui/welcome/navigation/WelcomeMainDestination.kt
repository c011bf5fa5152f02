/*
 * Defines the welcome flow's nested navigation graph under "main_route", starting at the welcome
 * screen and also holding the set-up screen. Callers supply navigation and activity callbacks,
 * which are forwarded to the welcome and set-up sub-graphs. The welcome screen reaches set-up by
 * calling navigateToScreen with SetUpDestination and a null route, so the set-up screen's default
 * route is used.
 */
package com.av.adblocker.ui.welcome.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.navigation
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation
import com.av.adblocker.ui.welcome.setupUi.SetUpDestination
import com.av.adblocker.ui.welcome.welcomeUi.WelcomeDestination

object WelcomeMainDestination : AdBlockNavigation {
    override val route: String
        get() = "main_route"
    override val destination: String
        get() = "main_destination"

    fun NavGraphBuilder.welcomeMainGraph(
        navigateToScreen: (AdBlockNavigation, String?) -> Unit,
        navigateUp: () -> Unit,
        windowInfo: WindowInfo,
        navigateToPayWall: () -> Unit,
        finishActivity: () -> Unit,
        navigateToHome: () -> Unit,
    ) {
        // Navigating to WelcomeMainDestination.route opens WelcomeDestination first, since it is
        // this graph's start destination.
        navigation(route = WelcomeMainDestination.route, startDestination = WelcomeDestination.route) {
            with(WelcomeDestination) {
                welcomeGraph(
                    windowInfo = windowInfo,
                    navigateToSetUpScreen = { navigateToScreen(SetUpDestination, null) },
                    navigateToPayWall = navigateToPayWall,
                    finishActivity = finishActivity
                )
            }

            // The set-up sub-graph receives finishActivity and navigateToHome but, unlike the
            // welcome sub-graph, no paywall callback.
            with(SetUpDestination) {
                setUpGraph(
                    windowInfo = windowInfo,
                    finishActivity = finishActivity,
                    navigateToHome = navigateToHome
                )
            }
        }
    }
}
