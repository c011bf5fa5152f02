/*
 * Shows step-by-step instructions for installing the HTTPS filtering CA certificate by hand, with
 * a button that opens the system security settings. InstallCertificateRoute connects the stateless
 * InstallCertificateScreen to app state. The system back gesture and the on-screen close button
 * take different paths. When a resume event arrives, the route checks the key store and finishes
 * the activity once the certificate is present. All layout sizing follows the single isTablet
 * flag, and the instruction text is chosen by device manufacturer.
 */
package com.av.adblocker.ui.https

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import com.av.adblocker.App
import com.av.adblocker.R
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.CloseImage
import com.av.adblocker.ui.compose.component.common.HtmlText
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.dashboard.ProtectionStatusHolder
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorLightBlackText
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.darkerGray
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneSmallMediumText
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.spacing_06
import com.av.adblocker.ui.theme.spacing_07
import com.av.adblocker.ui.theme.spacing_08
import com.av.adblocker.ui.theme.tabletLargeText
import com.av.adblocker.ui.theme.tabletSmallMediumText
import com.av.adblocker.utils.OnLifecycleEvent
import com.quavero.utilizr.GetText.L

@Composable
fun InstallCertificateRoute(
    windowInfo: WindowInfo,
    onBackPressed: () -> Unit,
    navigateToPhoneSettings: () -> Unit,
    finishActivity: () -> Unit,
    warnIfAutoRotOffOnTabLand: () -> Unit
) {
    // The system back gesture goes straight to the caller's onBackPressed and records nothing,
    // unlike the close button wired below.
    BackHandler {  onBackPressed() }

    // The onBackPressed handed to the screen is a different lambda from the route's parameter. It
    // marks protection as errored with a translated "setup aborted" message plus a detail string,
    // then finishes the activity, so tapping close counts as an abandoned setup.
    InstallCertificateScreen(
        isTablet = windowInfo.isTablet,
        onBackPressed = {
            ProtectionStatusHolder.setStatusToError(
                translatedErrorToShow = L.t("HTTPS filtering setup aborted"),
                detailedErrorInfo = "Close button on InstallCertificateFragment tapped on"
            )
            finishActivity()
        },
        navigateToPhoneSettings = navigateToPhoneSettings

    )

    // Coming back from the settings app resumes this screen, so this check is how a successful
    // install is noticed. If the key store now holds the certificate, the activity finishes
    // without further user action.
    OnLifecycleEvent( event = Lifecycle.Event.ON_RESUME ) {

        if (App.httpsCertificateService().findCertificateInKeyStore()) {
            finishActivity()

        } else {
            // The certificate is still missing, so the instructions stay on screen and the caller
            // gets a chance to warn about auto-rotation on a tablet in landscape.
            warnIfAutoRotOffOnTabLand()
        }
    }
}

/**
 * Holds no state of its own and calls no app services; every action goes through the two lambdas,
 * and isTablet only picks paddings, font sizes and one alignment.
 */
@Composable
fun InstallCertificateScreen(
    isTablet: Boolean,
    onBackPressed: () -> Unit,
    navigateToPhoneSettings: () -> Unit
) {
    AdblockBackground {
        Box(modifier = Modifier.fillMaxSize()) {
            BackgroundImage()
            // Close button above the scrollable content
            Column(
                modifier = Modifier
                    .padding(spacing_055)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // This Box fills the width, so aligning the close image to TopEnd places it at the
                // right edge even though the enclosing column aligns children to Start.
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {

                    CloseImage(modifier = Modifier.align(Alignment.TopEnd),finishActivity = onBackPressed )
                }

                // Scrollable main content below top bar
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState())
                        .padding(if (isTablet) spacing_08 else spacing_06),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.cert_install_red_icon),
                        contentDescription = "Install certificate image",
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )

                    Text(
                        text = L.t("How to install the certificate"),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = if (isTablet) spacing_08 else spacing_07),
                        style = TextStyle(
                            color = darkerGray,
                            fontSize = if (isTablet) tabletLargeText else phoneLargeText,
                            fontWeight = FontWeight.Bold
                        ),
                    )

                    // The match is a case-insensitive substring test on Build.MANUFACTURER, so
                    // "samsung" and "Samsung" both select the seven-step path through Biometrics
                    // and security. Every other manufacturer gets six steps through Encryption &
                    // credentials.
                    val fullText = if (Build.MANUFACTURER.contains("samsung", ignoreCase = true)) {
                        L.t(
                            "<b>1.</b> Tap the button below to launch Security Settings. <br/><br/> " +
                                    "<b>2.</b> Scroll down and select <b>Biometrics and security</b> <br/><br/> " +
                                    "<b>3.</b> Scroll down and select <b>Other security settings</b> <br/><br/> " +
                                    "<b>4.</b> Select <b>Install from device storage</b> <br/><br/> " +
                                    "<b>5.</b> Select <b>CA certificate</b> <br/><br/> " +
                                    "<b>6.</b> Tap <b>Install anyway</b> <br/><br/> " +
                                    "<b>7.</b> Choose the previously saved <b>CA Certificate</b>"
                        )
                    } else {
                        L.t(
                            "<b>1.</b> Tap the button below to launch Security Settings.<br/><br/>" +
                                    "<b>2.</b> Scroll down to <b>Encryption & credentials</b><br/><br/>" +
                                    "<b>3.</b> Tap <b>Install a Certificate</b> <br/><br/>" +
                                    "<b>4.</b> Select <b>CA certificate</b> <br/><br/>" +
                                    "<b>5.</b> Tap <b>Install anyway</b> <br/><br/>" +
                                    "<b>6.</b> Choose the previously saved <b>CA Certificate</b>"
                        )
                    }

                    // The chosen text carries b and br tags, so it goes to HtmlText rather than
                    // Text. It is centered on tablets and start-aligned on phones, while the title
                    // above is centered on both.
                    HtmlText(
                        html = fullText,
                        modifier = Modifier
                            .align(if (isTablet) Alignment.CenterHorizontally else Alignment.Start)
                            .padding(top = if (isTablet) spacing_08 else spacing_07),
                        style = TextStyle(
                            color = colorLightBlackText,
                            fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText
                        )
                    )


                    // The 180 dp minimum width stops the button from shrinking to the width of a
                    // short translated label. Its font size reuses the title's large size for the
                    // current device class.
                    ActionButton(
                        modifier = Modifier
                            .defaultMinSize(minWidth = 180.dp)
                            .align(Alignment.CenterHorizontally)
                            .padding(top = spacing_07),
                        buttonBackgroundColor = colorLightGreen,
                        label = L.t("Go to settings"),
                        buttonStyle = MaterialTheme.typography.button.copy(fontSize = if (isTablet) tabletLargeText else phoneLargeText, fontWeight = FontWeight.Medium),
                        onActionClick = {
                            navigateToPhoneSettings()
                        },
                    )

                }
            }
        }
    }

}


/**
 * Renders the phone layout with no-op callbacks. Because the screen never touches App or
 * ProtectionStatusHolder, the preview needs no app services.
 */
@Preview
@Composable
private fun PreviewInstallCertificateScreen() {
    AdBlockerTheme {
        InstallCertificateScreen(
            isTablet = false,
            onBackPressed = {

            },
            navigateToPhoneSettings = {}
        )
    }
}
