/*
 * Builds the paywall screen in Jetpack Compose. PaywallRoute reads the view model's UI state and
 * the window info, then passes them as plain flags to the stateless PaywallScreen. PaywallScreen
 * stacks a background image, a close button drawn on top, and a scrolling column of images, texts
 * and a subscribe button. Three flags choose what the column shows: in-app purchase support, a
 * free-scan account, and login status. User actions travel back up only through the three
 * callbacks supplied by the caller.
 */
package com.av.adblocker.ui.paywall

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.av.adblocker.R
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.CloseImage
import com.av.adblocker.ui.compose.component.common.HtmlText
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorLightBlackText
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.colorPaywallBlackText
import com.av.adblocker.ui.theme.colorRedVariant1
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.phoneSmallMediumText
import com.av.adblocker.ui.theme.phoneXLargeText
import com.av.adblocker.ui.theme.spacing_02
import com.av.adblocker.ui.theme.spacing_05
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.spacing_08
import com.av.adblocker.ui.theme.tabletLargeText
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletSmallMediumText
import com.av.adblocker.ui.theme.tabletXLargeText
import com.quavero.utilizr.GetText.L

/**
 * Turns view model state and window info into the plain parameters that PaywallScreen takes.
 * isTabletLandscape is true only when the device is a tablet and is in landscape, so a tablet in
 * portrait gets false and keeps the larger image ratio.
 */
@Composable
internal fun PaywallRoute(
    paywallViewModel: PaywallViewModel,
    windowInfo: WindowInfo,
    onBackPressed: () -> Unit,
    navigateToLoginScreen: () -> Unit,
    actionSubscribe: () -> Unit
) {
    val uiState = paywallViewModel.uiState
    PaywallScreen(
        isTablet = windowInfo.isTablet,
        isSupportInAppPurchase = uiState.isSupportInAppPurchase,
        isUserAccountFreeScan = uiState.isUserAccountFreeScan,
        isUserLoggedIn = uiState.isUserLogin,
        subscriptionPrice = uiState.subscriptionPrice,
        isTabletLandscape = windowInfo.isTablet && windowInfo.isLandscape,
        onBackPressed = onBackPressed,
        navigateToLoginScreen = navigateToLoginScreen,
        actionSubscribe = actionSubscribe
    )
}

/**
 * Stateless screen: every visible choice comes from its parameters, which lets the preview below
 * render any combination without a view model.
 */
@Composable
internal fun PaywallScreen(
    isTablet: Boolean,
    isSupportInAppPurchase: Boolean,
    isUserAccountFreeScan: Boolean,
    isUserLoggedIn: Boolean,
    subscriptionPrice: String,
    isTabletLandscape: Boolean,
    onBackPressed: () -> Unit,
    navigateToLoginScreen: () -> Unit,
    actionSubscribe: () -> Unit
) {
    AdblockBackground {
        Box(modifier = Modifier.fillMaxSize()) {
            // The first child of the Box is drawn first, so this image stays underneath the close
            // button and the column.
            BackgroundImage()
            // The shadow uses the top app bar elevation with both shadow colors transparent, so no
            // shadow tint is drawn. zIndex(1f) lifts the button above the Column declared after
            // it. Without it, the later, full-size column would draw over the button and take its
            // taps.
            CloseImage(modifier = Modifier
                .shadow(
                    elevation = AppBarDefaults.TopAppBarElevation,
                    ambientColor = Color.Transparent,
                    spotColor = Color.Transparent
                )
                .zIndex(1f)
                .align(Alignment.TopEnd),
                finishActivity = onBackPressed
            )
            // verticalScroll comes before padding, so the padding scrolls together with the
            // content rather than staying fixed around the viewport.
            Column(
                modifier = Modifier
                    .verticalScroll(state = rememberScrollState())
                    .padding(spacing_08)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // This is the fraction of screen height given to the illustration. A tablet in
                // landscape uses 0.2 so the rest of the column still fits on the short, wide
                // screen. For example, an 800dp-tall screen gives 360dp normally and 160dp on a
                // landscape tablet.
                var ratio = 0.45
                if (isTabletLandscape) {
                    ratio = 0.2
                }
                Image(
                    painter = painterResource(R.drawable.paywall_logo),
                    contentDescription = "Brand image",
                    modifier = Modifier
                        .padding(top = spacing_055)
                        .align(Alignment.CenterHorizontally)
                )

                // The height is truncated by toInt before being converted to dp. For example, 731
                // × 0.45 = 328.95 becomes 328dp.
                Image(
                    painter = painterResource(R.drawable.paywall_ing),
                    contentDescription = "paywall image",
                    modifier = Modifier
                        .height((LocalConfiguration.current.screenHeightDp * ratio).toInt().dp)
                        .align(Alignment.CenterHorizontally)
                )

                // The red expired notice appears only for accounts that are not free-scan
                // accounts.
                if (!isUserAccountFreeScan) {
                    Text(
                        text = L.t("Your Adblock Has Expired"),
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally),
                        style = TextStyle(
                            color = colorRedVariant1,
                            fontSize = if (isTablet) tabletLargeText else phoneLargeText
                        )
                    )
                }
                // The headline is picked from two flags, giving four cases. With in-app purchase
                // and a free-scan account it reads "Block Annoying Ads For Free!". With neither
                // flag it reads "Reactivate To Block Unlimited Ads!".
                Text(
                    text = if (isSupportInAppPurchase) {
                        if (isUserAccountFreeScan) {
                            L.t("Block Annoying Ads For Free!")
                        } else {
                            L.t("Reactivate Your Antivirus For Free!")
                        }
                    } else {
                        if (isUserAccountFreeScan) {
                            L.t("Block Unlimited Ads Now")
                        } else {
                            L.t("Reactivate To Block Unlimited Ads!")
                        }
                    },
                    modifier = Modifier
                        .padding(top = spacing_055)
                        .align(Alignment.CenterHorizontally),
                    style = TextStyle(
                        color = colorPaywallBlackText,
                        fontSize = if (isTablet) tabletXLargeText else phoneXLargeText,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                )
                // The body text depends only on the free-scan flag, not on in-app purchase
                // support.
                Text(
                    text = if (isUserAccountFreeScan) {
                        L.t("Instantly take control of your browsing experience by blocking annoying & intrusive ads across all of your favorite websites at home & on-the-go!")
                    } else {
                        L.t("Reactivate Total Adblock today and take control of your browsing experience by blocking unwanted ads!")
                    },
                    modifier = Modifier
                        .padding(top = spacing_055)
                        .align(Alignment.CenterHorizontally),
                    style = TextStyle(
                        color = colorLightBlackText,
                        fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                        textAlign = TextAlign.Center
                    )
                )
                // On tablets the button is centered with a minimum width of 160dp. On phones it
                // fills the column width. Its label depends only on isSupportInAppPurchase, and a
                // tap calls actionSubscribe.
                ActionButton(
                    modifier = if (isTablet) {
                        Modifier
                            .padding(top = spacing_055)
                            .align(Alignment.CenterHorizontally)
                            .defaultMinSize(minWidth = 160.dp)
                    } else {
                        Modifier
                            .padding(top = spacing_055)
                            .fillMaxWidth()
                    },
                    buttonBackgroundColor = colorLightGreen,
                    onActionClick = actionSubscribe,
                    label = if (isSupportInAppPurchase) {
                        L.t("Block Ads For Free")
                    } else {
                        L.t("Block Unlimited Ads Now")
                    },
                    buttonStyle = MaterialTheme.typography.button.copy(
                        fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                        fontWeight = FontWeight.Medium
                    )
                )
                // The trial offer, the price line and the auto-renew notice appear only when
                // in-app purchase is supported. Otherwise the price passed in is never shown.
                if (isSupportInAppPurchase) {
                    Text(
                        text = L.t("7-days FREE Unlimited Adblock"),
                        modifier = Modifier
                            .padding(top = spacing_055)
                            .align(Alignment.CenterHorizontally),
                        style = TextStyle(
                            color = colorPaywallBlackText,
                            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
                    )
                    // subscriptionPrice is passed as the argument for the {0} placeholder. With
                    // "$24.99" the line reads "Unlimited Adblock only $24.99/mo after".
                    Text(
                        text = L.t("Unlimited Adblock only {0}/mo after", subscriptionPrice),
                        modifier = Modifier
                            .padding(top = spacing_02)
                            .align(Alignment.CenterHorizontally),
                        style = TextStyle(
                            color = colorLightBlackText,
                            fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText,
                            textAlign = TextAlign.Center
                        )
                    )

                    // Both placeholders use index {0}, so under positional formatting the single
                    // argument 7 fills each of them. The 7 here must stay in step with the
                    // "7-days" text above.
                    Text(
                        text = L.t(
                            "Your free trial will automatically convert to a paid subscription in {0} days unless cancelled. Cancel anytime within {0} days for no charge.",
                            7
                        ),
                        modifier = Modifier
                            .padding(top = spacing_05)
                            .align(Alignment.CenterHorizontally),
                        style = TextStyle(
                            color = colorLightBlackText,
                            fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText,
                            textAlign = TextAlign.Center
                        )
                    )
                }

                // The login link appears only for logged-out users. clickable comes before
                // padding, so the vertical padding is part of the tappable area.
                if (!isUserLoggedIn) {
                    HtmlText(
                        html = L.t("<font color='#1D2023'>Already have an account?</font><font color='#0BC86D'>  Login</font>"),
                        modifier = Modifier
                            .clickable(onClick = navigateToLoginScreen)
                            .padding(
                                top = spacing_05,
                                bottom = spacing_05
                            )
                            .align(Alignment.CenterHorizontally),
                        style = TextStyle(
                            color = colorPaywallBlackText,
                            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    )
                }
            }
        }
    }
}

/**
 * Renders the screen in three preview groups: with system UI, plain on the theme background, and
 * on a Nexus 9 tablet.
 */
@Preview(showSystemUi = true, showBackground = true, group = "System UI")
@Preview(showBackground = true, group = "Theme")
@Preview(
    showBackground = true,
    device = Devices.NEXUS_9,
    group = "Tablet"
)
@Composable
private fun PreviewPaywallScreen() {
    AdBlockerTheme {
        // Positional arguments set isTablet and isSupportInAppPurchase to true, the price to
        // "$24.99", and the three callbacks to no-ops. With isUserAccountFreeScan false, the
        // preview shows the expired notice, the reactivation headline and the trial block. Because
        // isUserLoggedIn is true, the login link is hidden.
        PaywallScreen(
            true,
            true,
            isUserAccountFreeScan = false,
            isUserLoggedIn = true,
            "$24.99",
            isTabletLandscape = false,
            {},
            {},
            {}
        )
    }
}
