/*
 * Adds the certificate-generation screen to a Compose navigation graph under a fixed route string,
 * passing the caller's view model, window info and callbacks straight on to
 * GenerateCertificateRoute.
 */
package com.av.adblocker.ui.https

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

object GenerateCertificateDestination : AdBlockNavigation {
    override val destination: String
        get() = "generate_certificate_destination"
    override val route: String
        get() = "generate_certificate_route"

    /**
     * Being a NavGraphBuilder extension declared inside the object, this must be called with both
     * in scope, such as from a NavHost builder block.
     */
    fun NavGraphBuilder.generateCertificateGraph(
        windowInfo: WindowInfo,
        finishActivity: () -> Unit,
        generateCertificate: () -> Unit,
        httpsViewModel: HttpsViewModel,
        navigateToInstallCertScreen: () -> Unit,
        warnIfAutoRotOffOnTabLand: () -> Unit
        ) {
        composable(route = GenerateCertificateDestination.route) {
            GenerateCertificateRoute(httpsViewModel, windowInfo, finishActivity, generateCertificate, navigateToInstallCertScreen, warnIfAutoRotOffOnTabLand)
        }
    }
}
