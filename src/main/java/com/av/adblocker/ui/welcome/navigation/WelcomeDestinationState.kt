/*
 * Wraps a NavHostController for the welcome flow, turning AdBlockNavigation destinations into
 * route strings; rememberWelcomeDestination keeps one wrapper per controller across
 * recompositions.
 */
package com.av.adblocker.ui.welcome.navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

class WelcomeDestinationState(val navController: NavHostController) {

    fun navigateUp() {
        navController.popBackStack()
    }

    /**
     * A non-null route overrides destination.route; with null, the destination's own route is
     * used.
     */
    fun navigate(destination: AdBlockNavigation, route: String? = null) {
        navController.navigate(route = route ?: destination.route)
    }

    /**
     * Pops back to the target route but keeps it on the stack (inclusive = false), so that screen
     * ends up on top.
     */
    fun popBackStack(destination: AdBlockNavigation, route: String? = null) {
        navController.popBackStack(
            route = route ?: destination.route,
            inclusive = false
        )
    }

}

@Composable
fun rememberWelcomeDestination(
    controller: NavHostController = rememberNavController()
): WelcomeDestinationState {
    val context = LocalContext.current
    return remember(controller) {
        WelcomeDestinationState(navController = controller)
    }
}
