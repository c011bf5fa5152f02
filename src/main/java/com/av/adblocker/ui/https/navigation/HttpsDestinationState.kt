/*
 * Wraps a NavHostController so the HTTPS screens navigate by AdBlockNavigation destinations, and
 * rememberHttpsDestination keeps one wrapper per controller across recompositions.
 */
package com.av.adblocker.ui.https.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

@Stable
class HttpsDestinationState(val navController: NavHostController) {
    fun navigateUp() {
        navController.popBackStack()
    }

    /**
     * A non-null route takes precedence over destination.route, so a caller can pass any route
     * string.
     */
    fun navigate(destination: AdBlockNavigation, route: String? = null) {
        navController.navigate(route ?: destination.route)
    }

    /**
     * Pops back to that route, and with inclusive true the matched entry is removed as well.
     */
    fun popBackStack(
        destination: AdBlockNavigation, route: String? = null, inclusive: Boolean = false) {
        navController.popBackStack(route ?: destination.route, inclusive)
    }
}

@Composable
fun rememberHttpsDestination(
    navController: NavHostController = rememberNavController(),
): HttpsDestinationState {
    val context = LocalContext.current
    // Keyed on navController, so a new controller gets a new wrapper while recompositions reuse
    // the old one.
    return remember(navController) {
        HttpsDestinationState(navController = navController)
    }
}
