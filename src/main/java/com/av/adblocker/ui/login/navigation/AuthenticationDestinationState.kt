/*
 * Wraps a NavHostController so that auth screens can navigate using AdBlockNavigation objects;
 * each method uses the explicit route when one is given and otherwise the destination's route.
 */
package com.av.adblocker.ui.login.navigation

import androidx.navigation.NavHostController
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

class AuthenticationDestinationState(val navController: NavHostController) {

    fun navigateUp() {
        navController.popBackStack()
    }

    fun navigate(destination: AdBlockNavigation, route: String? = null) {
        navController.navigate(route ?: destination.route)
    }

    /**
     * With inclusive true, the matched entry itself is also removed.
     */
    fun popBackStack(
        destination: AdBlockNavigation,
        route: String? = null,
        inclusive: Boolean = false
    ) {
        navController.popBackStack(
            route ?: destination.route, inclusive = inclusive
        )
    }
}
