/*
 * Adds the login screen to a navigation graph: loginGraph, called on a NavGraphBuilder inside a
 * NavHost, registers a composable at the login route that renders LoginRoute and passes the shared
 * view model and every callback straight through. loginGraph is a member extension, so callers
 * must first bring this object into scope, for example with with(LoginDestination).
 */
package com.av.adblocker.ui.login.loginUi

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation
import com.av.adblocker.ui.login.LoginViewModel

object LoginDestination :
    AdBlockNavigation {
    override val destination = "login_destination"
    override val route = "login_route"

    fun NavGraphBuilder.loginGraph(
        windowInfo: WindowInfo,
        showLoginFailedError: (String) -> Unit,
        handleSuccessfulLogin: (String) -> Unit,
        createAccount: () -> Unit,
        navigateToGetStarted: () -> Unit,
        loginViewModel: LoginViewModel,
        onBackPressed: () -> Unit
    ) {
        // The entry is registered under route, not destination, so navigation to this screen has
        // to use route.
        composable(LoginDestination.route) {
            LoginRoute(
                loginViewModel = loginViewModel,
                windowInfo = windowInfo,
                showLoginFailedError = showLoginFailedError,
                handleSuccessfulLogin = handleSuccessfulLogin,
                createAccount = createAccount,
                navigateToGetStarted = navigateToGetStarted,
                onBackPressed = onBackPressed
            )
        }
    }


}
