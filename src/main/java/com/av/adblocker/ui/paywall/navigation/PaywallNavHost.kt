/*
 * Hosts the paywall navigation graph on the controller held by the destination state, starting at
 * PaywallDestination.route. The shared view model and the activity-level callbacks for finishing,
 * logging in and subscribing are passed straight into the graph builder.
 */
package com.av.adblocker.ui.paywall.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost

import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.paywall.PaywallDestination
import com.av.adblocker.ui.paywall.PaywallViewModel

@Composable
fun PaywallNavHost(
    destinationState: PaywallDestinationState,
    modifier: Modifier,
    windowInfo: WindowInfo,
    finishActivity: () -> Unit,
    navigateToLoginScreen: () -> Unit,
    paywallViewModel: PaywallViewModel,
    actionSubscribe: () -> Unit,
) {

    // This is the same controller the destination state's navigate and pop calls act on, so those
    // calls drive this host.
    val navController = destinationState.navController

    NavHost(
        navController = navController,
        startDestination = PaywallDestination.route,
        modifier = modifier,
    ) {
        // With PaywallDestination as the receiver, paywallGraph is resolved on it to register its
        // screens in this NavHost.
        with(PaywallDestination) {
            paywallGraph(
                paywallViewModel = paywallViewModel,
                windowInfo = windowInfo,
                navigateToLoginScreen = navigateToLoginScreen,
                finishActivity = finishActivity,
                actionSubscribe = actionSubscribe
            )
        }
    }
}
