/*
 * Builds the authentication graph with three screens (get started, login and register), which all
 * share one LoginViewModel and the caller's callbacks. The graph runs on the controller held by
 * destinationState and starts at get started when startDestination is null. Moves between screens
 * go through destinationState, while login success, failure, back presses and browser launches are
 * handed back to the caller.
 */
package com.av.adblocker.ui.login.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.login.LoginViewModel
import com.av.adblocker.ui.login.getStarted.GetStartedDestination
import com.av.adblocker.ui.login.loginUi.LoginDestination
import com.av.adblocker.ui.login.registration.RegisterDestination

@Composable
fun AuthenticationNavHost(
    destinationState: AuthenticationDestinationState,
    modifier: Modifier,
    startDestination: String?,
    windowInfo: WindowInfo,
    showLoginFailedError: (String) -> Unit,
    handleSuccessfulLogin: (String) -> Unit,
    loginViewModel: LoginViewModel,
    onBackPressed: () -> Unit,
    launchCustomTabsAuthOrGotoLoginPage: () -> Unit,
    launchBrowser: (String) -> Unit
) {
    NavHost(
        modifier = modifier,
        navController = destinationState.navController,
        startDestination = startDestination ?: GetStartedDestination.route
    ) {
        // with brings each destination object into scope so that its member extension graph
        // builder can be called on this NavGraphBuilder.
        with(GetStartedDestination) {
            getStartedGraph(
                windowInfo = windowInfo,
                navigateToLogin = {
                    destinationState.navigate(LoginDestination, null)
                },
                showLoginFailedError = showLoginFailedError,
                handleSuccessfulLogin = handleSuccessfulLogin,
                loginViewModel = loginViewModel,
                launchCustomTabsAuthOrGotoLoginPage = launchCustomTabsAuthOrGotoLoginPage,
                launchBrowser = launchBrowser,
            )
        }
        // createAccount pushes register on top of login instead of replacing it.
        with(LoginDestination) {
            // navigateToGetStarted pops the login and get started entries, both inclusive, calls
            // setMode(3) on the shared view model and only then pushes get started, so the mode is
            // already set when the new entry is created and get started is shown as a new entry
            // rather than an old one.
            loginGraph(
                windowInfo = windowInfo,
                showLoginFailedError = showLoginFailedError,
                handleSuccessfulLogin = handleSuccessfulLogin,
                createAccount = {
                    destinationState.navigate(RegisterDestination, null)
                },
                navigateToGetStarted = {
                    destinationState.popBackStack(LoginDestination, inclusive = true)
                    destinationState.popBackStack(GetStartedDestination, inclusive = true)
                    loginViewModel.setMode(3)
                    destinationState.navigate(GetStartedDestination, null)
                },
                loginViewModel = loginViewModel,
                onBackPressed = onBackPressed
            )

        }

        // navigateToLogin pushes login on top of register, whereas navigateToGetStarted repeats
        // the reset used from login but pops the register entry first.
        with(RegisterDestination) {
            registerGraph(
                windowInfo = windowInfo,
                navigateToLogin = {
                    destinationState.navigate(LoginDestination, null)
                },
                showLoginFailedError = showLoginFailedError,
                handleSuccessfulLogin = handleSuccessfulLogin,
                loginViewModel = loginViewModel,
                onBackPressed = onBackPressed,
                navigateToGetStarted = {
                    destinationState.popBackStack(RegisterDestination, inclusive = true)
                    destinationState.popBackStack(GetStartedDestination, inclusive = true)
                    loginViewModel.setMode(3)
                    destinationState.navigate(GetStartedDestination, null)
                }
            )
        }
    }
}
