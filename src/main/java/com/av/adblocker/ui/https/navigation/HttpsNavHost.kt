/*
 * Builds the navigation host for the HTTPS certificate flow out of two graphs, one for generating
 * a certificate and one for installing it. Callbacks from the host activity and the view model are
 * passed through to both graphs. The generate graph moves on to the install step through
 * destinationState, and the install graph goes back with navigateUp.
 */
package com.av.adblocker.ui.https.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.https.GenerateCertificateDestination
import com.av.adblocker.ui.https.HttpsViewModel
import com.av.adblocker.ui.https.InstallCertificateDestination

@Composable
fun HttpsNavHost(
    destinationState: HttpsDestinationState,
    modifier: Modifier,
    startDestination: String?,
    windowInfo: WindowInfo,
    finishActivity: () -> Unit,
    generateCertificate: () -> Unit,
    navigateToPhoneSettings: () -> Unit,
    httpsViewModel: HttpsViewModel,
    warnIfAutoRotOffOnTabLand: () -> Unit
) {
    val navController = destinationState.navController
    // A null start falls back to the generate-certificate route.
    val realStartDestination = startDestination ?: GenerateCertificateDestination.route

    // Every input is a key here, so the graph builder is rebuilt only when one of them changes,
    // not on each recomposition.
    val builder: NavGraphBuilder.() -> Unit =
        remember(windowInfo, destinationState, navigateToPhoneSettings, finishActivity,
            warnIfAutoRotOffOnTabLand, generateCertificate, httpsViewModel) {
            return@remember {
                with(InstallCertificateDestination) { installCertificateGraph(
                    windowInfo, destinationState::navigateUp, navigateToPhoneSettings, finishActivity,
                    warnIfAutoRotOffOnTabLand
                ) }
                // The install step is reached with destinationState.navigate, which pushes it
                // above the generate step, so navigateUp from install returns there.
                with(GenerateCertificateDestination) { generateCertificateGraph(
                    windowInfo, finishActivity, { generateCertificate() },
                    httpsViewModel, { destinationState.navigate(InstallCertificateDestination)},
                    warnIfAutoRotOffOnTabLand) }
            }
        }
    NavHost(navController, realStartDestination, modifier, builder = builder)
}
