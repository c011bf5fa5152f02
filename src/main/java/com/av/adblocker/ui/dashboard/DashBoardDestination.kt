/*
 * Registers the dashboard screen in a navigation graph. The NavGraphBuilder extension adds one
 * composable destination under this object's route, and when that destination is composed it
 * builds DashBoardRoute from both view models, the window info and the navigation and action
 * callbacks.
 */
package com.av.adblocker.ui.dashboard

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import com.av.adblocker.ui.MainViewModel
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

object DashBoardDestination : AdBlockNavigation {

    override val route = "dashboard_route"

    override val destination = "dashboard_destination"

    /**
     * The callbacks are not invoked here. They are only forwarded to DashBoardRoute each time the
     * destination is composed.
     */
    fun NavGraphBuilder.dashBoardGraph(
        dashboardViewModel: DashboardViewModel,
        mainViewModel: MainViewModel,
        windowInfo: WindowInfo,
        navigateToDeskTop: () -> Unit,
        navigateToBlockYouTube: () -> Unit,
        shareApp: () -> Unit,
        navigateToSettings: () -> Unit,
        navigateToHttps: () -> Unit,
        startServiceStatusAction: () -> Unit
    ) {
        composable(route = DashBoardDestination.route) {
            DashBoardRoute(
                mainViewModel,
                dashboardViewModel,
                windowInfo,
                navigateToDeskTop,
                navigateToBlockYouTube,
                startServiceStatusAction,
                navigateToHttps,
                shareApp,
                navigateToSettings
            )
        }
    }
}
