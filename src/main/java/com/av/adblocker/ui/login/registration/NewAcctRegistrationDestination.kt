/*
 * Adds the new-account registration screen to a navigation graph, drawing NewAcctRegisterRoute
 * under this object's route with the caller's window info and dismiss callback.
 */
package com.av.adblocker.ui.login.registration

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

object NewAcctRegistrationDestination : AdBlockNavigation {

    override val route: String = "new_acct_register_route"

    /**
     * Not read by newAcctRegisterGraph, which registers the screen under route only.
     */
    override val destination: String = "new_acct_register_destination"

    fun NavGraphBuilder.newAcctRegisterGraph(
        windowInfo: WindowInfo,
        dismissScreen: () -> Unit
    ) {
        composable(route = NewAcctRegistrationDestination.route) {
            NewAcctRegisterRoute(windowInfo = windowInfo, dismissScreen = dismissScreen)
        }
    }
}
