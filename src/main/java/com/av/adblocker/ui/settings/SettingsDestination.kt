/*
 * Registers the settings screen in a Compose navigation graph and hands the caller's navigation
 * callbacks on to SettingsRoute. Call settingsGraph from a NavGraphBuilder scope, such as a
 * NavHost builder, so that navigating to route renders SettingsRoute.
 */
package com.av.adblocker.ui.settings

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

object SettingsDestination : AdBlockNavigation {

    override val route: String = "settings_route"
    override val destination: String = "settings_destination"

    fun NavGraphBuilder.settingsGraph(
        windowInfo: WindowInfo,
        onBackPressed: () -> Unit,
        navigateToLogin: () -> Unit,
        navigateToCreateAccount: () -> Unit,
        navigateToSettingsDesktop: () -> Unit,
        navigateToAllowListScreen: () -> Unit,
        navigateToFilterScreen: () -> Unit,
        sendDiagnostics: () -> Unit
    ) {
        // Only route is used to register this entry, and the destination string is not read here.
        composable(route = SettingsDestination.route) {
            // onBackPressed is passed as navigateToDashboard, so going to the dashboard from
            // settings goes through the caller's back handler.
            SettingsRoute(
                windowInfo = windowInfo,
                navigateToSignIn = navigateToLogin,
                navigateToSignUp = navigateToCreateAccount,
                navigateToDashboard = onBackPressed,
                navigateToSettingsDesktop = navigateToSettingsDesktop,
                navigateToAllowListScreen = navigateToAllowListScreen,
                navigateToFilterScreen = navigateToFilterScreen,
                sendDiagnostics = sendDiagnostics
            )
        }
    }
}
