/*
 * Shows the screen that asks the user to generate and save the HTTPS filtering authority
 * certificate, and connects it to back presses, lifecycle and view-model events.
 * GenerateCertificateRoute holds all the behaviour. It records an aborted setup in
 * ProtectionStatusHolder when the user leaves. It rechecks the key store on every resume and
 * closes the activity once a certificate exists. It passes the first pending view-model event to
 * HandleEvents. GenerateCertificateScreen is stateless layout that only reports close and generate
 * taps through its callbacks, which lets the preview render it with empty lambdas.
 */
package com.av.adblocker.ui.https

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import com.av.adblocker.ui.theme.spacing_00
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.spacing_06
import com.av.adblocker.ui.theme.spacing_07
import com.av.adblocker.ui.theme.spacing_08
import com.av.adblocker.ui.theme.tabletLargeText
import com.av.adblocker.ui.theme.tabletSmallMediumText
import com.av.adblocker.utils.OnLifecycleEvent
import com.quavero.utilizr.GetText.L

/**
 * Entry point used by the hosting activity: the callbacks supply finishing, certificate
 * generation, navigation and the rotation warning, so this function only decides when each one
 * runs.
 */
@Composable
fun GenerateCertificateRoute(
    httpsViewModel: HttpsViewModel,
    windowInfo: WindowInfo,
    finishActivity: () -> Unit,
    generateCertificate: () -> Unit,
    navigateToInstallCertScreen: () -> Unit,
    warnIfAutoRotOffOnTabLand: () -> Unit,
) {

    // The system back press calls setStatusToError without the isInErrorStateAlready check that
    // the close button uses, so it always records this message, even over an existing error.
    BackHandler {
        // Back button pressed on the HttpsActivity when the generate certificate screen was showing.
        ProtectionStatusHolder.setStatusToError(
            L.t("HTTPS filtering setup aborted"),
            "Back button pressed on the HttpsActivity when the generate certificate screen was showing"
        )
        // The status is set before the activity is finished, so it is already recorded when the
        // screen goes away.
        finishActivity()
    }
    // Only the layout's close button reaches onBackPressed; the system back press is handled by
    // the BackHandler above.
    GenerateCertificateScreen(
        isTablet = windowInfo.isTablet(),
        onBackPressed = {

            if (!ProtectionStatusHolder.isInErrorStateAlready()) {
                // Close button on GenerateCertificateFragment tapped on.
                ProtectionStatusHolder.setStatusToError(
                    L.t("HTTPS filtering setup aborted"),
                    "Close button on GenerateCertificateFragment tapped on"
                )
            }
            finishActivity()
        },
        generateCertificate = generateCertificate
    )

    // Runs each time the lifecycle reaches ON_RESUME, so the first display and every return to
    // this activity both repeat the key store check below.
    OnLifecycleEvent(Lifecycle.Event.ON_RESUME) {
        // Called on every resume before the key store is checked, whatever the check returns.
        ProtectionStatusHolder.clearTransitionState()
        // Precondition: App.httpsCertificateService must be set before this screen resumes,
        // because the !! throws a NullPointerException on null.
        val isCertAvailable = App.httpsCertificateService!!.findCertificateInKeyStore()
        if (isCertAvailable) {
            // Certificate is found in the KeyStore.
            finishActivity()
        } else {
            // The rotation warning is shown only while no certificate is found; when one exists,
            // the activity finishes instead.
            warnIfAutoRotOffOnTabLand()
        }
    }
    // Only the head of the event list is handled in each composition; later events wait until the
    // list changes. An empty list does nothing.
    httpsViewModel.uiState.events.firstOrNull()?.let {
        HandleEvents(it, httpsViewModel::handleEvent, navigateToInstallCertScreen)
    }
}


@Composable
fun GenerateCertificateScreen(
    isTablet: Boolean,
    onBackPressed: () -> Unit,
    generateCertificate: () -> Unit,
) {
    // The background image sits inside the full-size Box under the Column, so the content is drawn
    // on top of it.
    AdblockBackground {
        Box(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            BackgroundImage()
            Column(
                modifier = Modifier
                    .padding(spacing_055)
                    .fillMaxWidth()
            ) {
                // close image
                Box(modifier = Modifier.fillMaxWidth()) {
                    // The close image calls onBackPressed, so it runs the route's guarded error
                    // recording and then finishes the activity.
                    CloseImage(
                        finishActivity = { onBackPressed() },
                        modifier = Modifier.align(Alignment.TopEnd)
                    )
                }

                // content
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(if (isTablet) spacing_00 else spacing_06)
                ) {
                    // The icon, title and button are centred horizontally, while the HTML body
                    // keeps the column's default start alignment.
                    Image(
                        painter = painterResource(id = R.drawable.cert_generate_red_icon),
                        contentDescription = "certificate authority image",
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )

                    // Tablets get the larger spacing_08 top gap and tabletLargeText; phones get
                    // spacing_07 and phoneLargeText.
                    Text(
                        text = L.t("Certificate Authority"),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = if (isTablet) spacing_08 else spacing_07),
                        style = TextStyle(
                            color = darkerGray,
                            fontSize = if (isTablet) {
                                tabletLargeText
                            } else {
                                phoneLargeText
                            },
                            fontWeight = FontWeight.Bold,
                        )
                    )

                    // The whole markup string, including its font colour and line breaks, is one
                    // key for L.t, so a translation must keep the tags for HtmlText to render the
                    // same formatting.
                    HtmlText(
                        html =
                        L.t("<b><font color='#5A636D'>To enable HTTPS filtering, an authority certificate needs to be installed.</font></b> <br/><br/> This special certificate is generated and stored onto your device and is used to perform the filtering. <br/><br/> You must generate & save the certificate and make note of where it is saved, then follow the instructions on the next screen."),
                        modifier = Modifier
                            .padding(top = if (isTablet) spacing_08 else spacing_07),
                        style = TextStyle(
                            color = colorLightBlackText,
                            fontSize = if (isTablet) {
                                tabletSmallMediumText
                            } else {
                                phoneSmallMediumText
                            }

                        )
                    )

                    // The button only calls generateCertificate. Moving to the install screen does
                    // not happen here; it happens when the route receives the
                    // NavigateToInstallCertScreen event.
                    ActionButton(
                        modifier = Modifier
                            .defaultMinSize(minWidth = 180.dp)
                            .align(Alignment.CenterHorizontally)
                            .padding(top = spacing_08),
                        label = L.t("Generate & Save"),
                        buttonBackgroundColor = colorLightGreen,
                        buttonStyle = MaterialTheme.typography.button.copy(
                            fontSize = if (isTablet) tabletLargeText else phoneLargeText,
                            fontWeight = FontWeight.Medium,
                        ),
                        onActionClick = {
                            generateCertificate()
                        }
                    )
                }
            }
        }
    }
}

@Composable
private fun HandleEvents(
    event: HttpsViewModel.HTTPSEvent,
    handleEvent: (HttpsViewModel.HTTPSEvent.EventType) -> Unit,
    navigateToInstallCertScreen: () -> Unit,
) {
    // The when has a single branch, so any other HTTPSEvent subtype reaching here is ignored.
    when (event) {
        is HttpsViewModel.HTTPSEvent.NavigateToInstallCertScreen -> {
            // Navigation runs before handleEvent reports the event type back to the view model, so
            // the move starts before the event is marked as handled.
            navigateToInstallCertScreen()
            handleEvent(event.type)
        }
    }
}

/**
 * Renders the phone layout only (isTablet false), with no-op callbacks, inside the app theme.
 */
@Composable
@Preview(showSystemUi = true)
private fun PreviewGenerateCertificateScreen() {
    AdBlockerTheme {
        GenerateCertificateScreen(
            isTablet = false,
            onBackPressed = {},
            generateCertificate = {}
        )
    }
}
