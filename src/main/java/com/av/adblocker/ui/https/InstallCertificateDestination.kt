/*
 * Adds the certificate-installation screen to a Compose navigation graph under a fixed route
 * string, forwarding window info and the back, settings, finish and rotation-warning callbacks to
 * InstallCertificateRoute.
 */
package com.av.adblocker.ui.https

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.AdBlockNavigation

object InstallCertificateDestination : AdBlockNavigation {
    override val destination: String
        get() = "install_certificate_destination"
    override val route: String
        get() = "install_certificate_route"

    fun NavGraphBuilder.installCertificateGraph(
        windowInfo: WindowInfo,
        onBackPressed: () -> Unit,
        navigateToPhoneSettings: () -> Unit,
        finishActivity: () -> Unit,
        warnIfAutoRotOffOnTabLand: () -> Unit
    ) {
        // Unlike the generate screen, no HttpsViewModel is passed here, so this route receives no
        // queued events from it.
        composable(route = InstallCertificateDestination.route) {
            InstallCertificateRoute(windowInfo, onBackPressed, navigateToPhoneSettings, finishActivity, warnIfAutoRotOffOnTabLand)
        }
    }
}
