/*
 * Wraps a NavHostController in a state holder that is remembered per controller and offers guarded
 * navigation helpers to the screens. Route-based moves go through navigate and popBackStack, where
 * an explicit route string, if given, replaces the destination's own route. navigateUp never pops
 * the graph's start destination. The registration screen is only opened when it is not already
 * current. The hiltViewModel extension ties a view model to the enclosing graph's entry, so
 * sibling screens share one instance.
 */
package com.av.adblocker.ui.dashboard.navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.av.adblocker.ui.compose.navigation.AdBlockNavigation
import com.av.adblocker.ui.login.registration.NewAcctRegistrationDestination

@Composable
fun rememberMainDestination(controller: NavHostController = rememberNavController()): MainDestinationState {
    val context = LocalContext.current
    // Keyed on the controller, so the same holder survives recomposition and a new one is built
    // only for a different controller.
    val blahState = remember(controller) {
        MainDestinationState(controller)
    }


    return blahState
}

class MainDestinationState(navController: NavHostController) {
    val navController = navController

    fun navigateToNewAcctScreen() {
        val currentRoute = navController.currentBackStackEntry?.destination?.route

        // Guards against stacking a second registration screen on top of itself.
        if (currentRoute != NewAcctRegistrationDestination.route) {
            navigate(NewAcctRegistrationDestination)
        }
    }


    fun navigateUp() {
        // Returns early on the start destination, so the host is never left without a root entry.
        if (navController.currentDestination?.id == navController.graph.startDestinationId) {
            return
        }

        navController.popBackStack()
    }


    fun navigate(destination: AdBlockNavigation, route: String? = null) {
        navController.navigate(route ?: destination.route)
    }


    fun popBackStack(destination: AdBlockNavigation, route: String? = null) {
        // inclusive = false leaves the target entry on the stack as the new top.
        navController.popBackStack(route ?: destination.route, inclusive = false)
    }

    // Scopes the view model to the parent graph's back stack entry.
    @Composable
    inline fun <reified VM : ViewModel> NavBackStackEntry.hiltViewModel(
        navigator: MainDestinationState
    ): VM {
        // The entry must sit inside a nested graph; the non-null assertion throws otherwise.
        val parentBackStackEntry = remember(this) {
            navigator.navController.getBackStackEntry(destination.parent!!.id)
        }

        return androidx.hilt.navigation.compose.hiltViewModel<VM>(parentBackStackEntry)

    }

}
