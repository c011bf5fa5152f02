/*
 * Adds the registration screen to a navigation graph: registerGraph registers one composable under
 * this object's route, which passes the caller's LoginViewModel, window info and all navigation
 * and result callbacks straight to RegisterRoute.
 */
package com.av.adblocker.ui.login.registration

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation
import com.av.adblocker.ui.login.LoginViewModel

object RegisterDestination : AdBlockNavigation {

    override val route: String = "register_route"

    override val destination: String = "register_destination"

    fun NavGraphBuilder.registerGraph(
        windowInfo: WindowInfo,
        navigateToLogin: () -> Unit,
        showLoginFailedError: (String) -> Unit,
        handleSuccessfulLogin: (String) -> Unit,
        loginViewModel: LoginViewModel,
        onBackPressed: () -> Unit,
        navigateToGetStarted: () -> Unit
    ) {
        composable(route = RegisterDestination.route) {
            // Arguments go by position, so this order must match RegisterRoute's parameter order;
            // two swapped callbacks of the same type would still compile.
            RegisterRoute(
                loginViewModel,
                windowInfo,
                navigateToLogin,
                showLoginFailedError,
                handleSuccessfulLogin,
                onBackPressed,
                navigateToGetStarted
            )
        }
    }
}
