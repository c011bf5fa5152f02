/*
 * Registers the get-started screen in a navigation graph. A NavGraphBuilder extension adds one
 * composable entry at this object's route, which passes the view model, window info and callbacks
 * to GetStartedRoute.
 */
package com.av.adblocker.ui.login.getStarted

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation
import com.av.adblocker.ui.login.LoginViewModel

object GetStartedDestination : AdBlockNavigation {
    override val route: String = "get_started_route"
    override val destination: String = "get_started_destination"

    fun NavGraphBuilder.getStartedGraph(
        windowInfo: WindowInfo,
        navigateToLogin: () -> Unit,
        showLoginFailedError: (String) -> Unit,
        handleSuccessfulLogin: (String) -> Unit,
        loginViewModel: LoginViewModel,
        launchCustomTabsAuthOrGotoLoginPage: () -> Unit,
        launchBrowser: (String) -> Unit
    ) {
        // The entry is keyed by route; destination is not used here.
        composable(route = GetStartedDestination.route) {
            // Arguments are positional and ordered differently from getStartedGraph's parameters,
            // so any reordering must follow GetStartedRoute's signature.
            GetStartedRoute(
                loginViewModel,
                windowInfo,
                navigateToLogin,
                launchBrowser,
                launchCustomTabsAuthOrGotoLoginPage,
                showLoginFailedError,
                handleSuccessfulLogin
            )
        }
    }
}
