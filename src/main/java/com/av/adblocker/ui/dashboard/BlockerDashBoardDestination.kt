/*
 * Adds the blocker dashboard screen to a navigation graph. The extension function registers a
 * composable under this object's route string, and that composable renders BlockerDashboardRoute.
 * The view model, the window info and every callback are passed straight through, so this object
 * holds no navigation state of its own.
 */
package com.av.adblocker.ui.dashboard

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.MainViewModel
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

object BlockerDashBoardDestination : AdBlockNavigation {
    override val route = "blocker_dashboard_route"
    override val destination = "blocker_dashboard_destination"


    /**
     * This is a member extension declared inside the object, so callers need
     * BlockerDashBoardDestination in scope, for example with(BlockerDashBoardDestination), to call
     * it on a NavGraphBuilder.
     */
    fun NavGraphBuilder.blockerDashBoardGraph(
        windowInfo: WindowInfo,
        openSettingsScreen: () -> Unit,
        shareApp: () -> Unit,
        openYouTubeGuidePage: () -> Unit,
        mainViewModel: MainViewModel,
        navigateToWelcomeActivity: () -> Unit,
        navigateToPayWall: () -> Unit
    ) {
        composable(route = BlockerDashBoardDestination.route) {
            BlockerDashboardRoute(
                mainViewModel = mainViewModel,
                windowInfo = windowInfo,
                navigateToSettings = openSettingsScreen,
                shareApp = shareApp,
                openYouTubeGuidePage = openYouTubeGuidePage,
                navigateToWelcomeActivity = navigateToWelcomeActivity,
                navigateToPayWall = navigateToPayWall
            )
        }
    }
}
