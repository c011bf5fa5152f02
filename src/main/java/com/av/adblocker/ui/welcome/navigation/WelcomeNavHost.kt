/*
 * Builds the welcome flow's NavHost on the controller held by the given state, starting at the
 * caller's route. It registers the welcome main graph, which receives the state's navigate and
 * navigateUp plus the caller's window info and callbacks.
 */
package com.av.adblocker.ui.welcome.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import com.av.adblocker.ui.compose.component.common.WindowInfo

@Composable
internal fun WelcomeNavHost(
    state: WelcomeDestinationState,
    modifier: Modifier,
    startDestination: String,
    navigateToPayWall: () -> Unit,
    finishActivity: () -> Unit,
    windowInfo: WindowInfo,
    navigateToHome: () -> Unit,
) {
    val navController = state.navController

    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier
    ) {
        // The with block brings WelcomeMainDestination into scope so its welcomeMainGraph
        // extension can be called; arguments are positional, so their order must match its
        // parameters.
        with(WelcomeMainDestination) { welcomeMainGraph(
            state::navigate,
            state::navigateUp,
            windowInfo,
            navigateToPayWall,
            finishActivity,
            navigateToHome
        ) }

    }
}
