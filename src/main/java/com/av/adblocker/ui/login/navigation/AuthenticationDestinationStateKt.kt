/*
 * Provides the AuthenticationDestinationState to composition, remembered per navController, so
 * recomposition reuses one instance while a different controller yields a new state.
 */
package com.av.adblocker.ui.login.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

@Composable
fun rememberAuthenticationDestination(
    navController: NavHostController = rememberNavController()
): AuthenticationDestinationState {
    val context = LocalContext.current
    return remember(navController) {
        AuthenticationDestinationState(
            navController = navController
        )
    }
}
