/*
 * Wraps a NavHostController so paywall screens can navigate by AdBlockNavigation destinations. A
 * composable keeps one wrapper per controller across recompositions.
 */
package com.av.adblocker.ui.paywall.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

class PaywallDestinationState(val navController: NavHostController) {

    fun navigateUp() {
        navController.popBackStack()
    }

    /**
     * An explicit route wins over the destination's own route.
     */
    fun navigate(destination: AdBlockNavigation, route: String? = null) {
        navController.navigate(route ?: destination.route)
    }

    fun popBackStack(
        destination: AdBlockNavigation, route: String? = null, inclusive: Boolean = false
    ) {
        // With inclusive true, the matched entry is popped as well as everything above it.
        navController.popBackStack(route ?: destination.route, inclusive)
    }
}

@Composable
fun rememberPaywallDestination(
    navController: NavHostController = rememberNavController()
): PaywallDestinationState {
    val context = LocalContext.current
    // Keyed on navController, so a new wrapper is built only when a different controller is
    // passed.
    return remember(navController) { PaywallDestinationState(navController) }
}
