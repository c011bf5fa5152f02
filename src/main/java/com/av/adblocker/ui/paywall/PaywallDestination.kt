/*
 * Names the paywall route and destination and adds a graph-builder extension that registers one
 * composable at that route. The composable renders PaywallRoute and passes the view model, window
 * info and callbacks through unchanged.
 */
package com.av.adblocker.ui.paywall

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

object PaywallDestination : AdBlockNavigation {
    override val route: String
        get() = "paywall_route"
    override val destination: String
        get() = "paywall_destination"


    fun NavGraphBuilder.paywallGraph(
        paywallViewModel: PaywallViewModel,
        windowInfo: WindowInfo,
        navigateToLoginScreen: () -> Unit,
        finishActivity: () -> Unit,
        actionSubscribe: () -> Unit,
    ) {
        // The arguments are passed by position, with finishActivity before navigateToLoginScreen,
        // so this order must match PaywallRoute's parameter order rather than this function's.
        composable(route = PaywallDestination.route,) {
            PaywallRoute(
                paywallViewModel,
                windowInfo,
                finishActivity,
                navigateToLoginScreen,
                actionSubscribe,
            )
        }
    }
}
