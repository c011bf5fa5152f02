/*
 * Shows the welcome screen: a Lottie animation, a heading, a description and one action button
 * over a background image. WelcomePageRoute works out the layout flags from windowInfo and passes
 * them, along with the view model's enableButton and disableButton, to WelcomePageScreen.
 * WelcomePageScreen places the animation beside TextContent on landscape tablets and above it
 * otherwise. The button's click handler calls disableClick, then chooses between the setup screen,
 * the paywall, or marking the splash as seen and finishing the activity, and calls enableClick
 * last.
 */
package com.av.adblocker.ui.welcome.welcomeUi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.av.adblocker.R
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.shared.MiscellaneousUiHelpers
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorLightBlackText
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.darkerGray
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.spacing_06
import com.av.adblocker.ui.theme.tabletLargeText
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletSmallText
import com.av.adblocker.ui.welcome.WelcomeViewModel
import com.quavero.utilizr.GetText.L
import com.ts.sscore.UserAccount

/**
 * Wires the view model into a screen that otherwise receives only flags and callbacks, so
 * WelcomePageScreen needs no view model to be used.
 */
@Composable
fun WelcomePageRoute(
    model: WelcomeViewModel = hiltViewModel(),
    windowInfo: WindowInfo,
    navigateToSetUpScreen: () -> Unit,
    navigateToPayWall: () -> Unit,
    finishActivity: () -> Unit,
) {
    // Both conditions must hold, so a tablet in portrait gets false here and falls through to the
    // stacked phone-style layout.
    val isTabletLandScape = windowInfo.isTablet && windowInfo.isLandscape
    val isTablet = windowInfo.isTablet
    WelcomePageScreen(
        isTabletLandScape,
        isTablet,
        navigateToSetUpScreen = navigateToSetUpScreen,
        navigateToPayWall = navigateToPayWall,
        finishActivity = finishActivity,
        enableClick = model::enableButton,
        disableClick = model::disableButton
    )
}

@Composable
fun WelcomePageScreen(
    isTabletLandScape: Boolean,
    isTablet: Boolean,
    navigateToSetUpScreen: () -> Unit,
    navigateToPayWall: () -> Unit,
    finishActivity: () -> Unit,
    enableClick: () -> Unit,
    disableClick: () -> Unit,
) {
    AdblockBackground(color = Color.White) {
        Box(modifier = Modifier.fillMaxSize()) {
            BackgroundImage()
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
        ) {

            if (isTabletLandScape) {
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center
                ) {
                    // Landscape tablets get a single centered row with the animation on the left
                    // and the text and button on the right.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This column and TextContent each carry weight 1f, so they split the row
                        // width equally. For example, a 1200dp row minus 32dp of padding leaves
                        // about 584dp for each.
                        Column(
                            modifier = Modifier.weight(1f),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            AnimationUi(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(1.6f)
                                    .padding(horizontal = 20.dp)
                            )
                        }
                        TextContent(
                            modifier = Modifier.weight(1f),
                            isTabletLandScape = true,
                            navigateToSetUpScreen = navigateToSetUpScreen,
                            navigateToPayWall = navigateToPayWall,
                            finishActivity = finishActivity,
                            enableClick = enableClick,
                            disableClick = disableClick
                        )
                    }
                }

            } else {
                Column(Modifier.fillMaxSize()) {
                    // Adds a gap of spacing_06 above the stacked content so the animation does not
                    // touch the top bar inset.
                    Spacer(modifier = Modifier.padding(top = spacing_06))
                    Column(
                        Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center
                    ) {
                        // With fill = false the animation takes at most the height left over once
                        // TextContent is measured, rather than always all of it. Because
                        // matchHeightConstraintsFirst is set, the width follows from that height.
                        // For example, 450dp of height gives about 354dp of width.
                        AnimationUi(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f, fill = false)
                                .aspectRatio(0.7866667f, matchHeightConstraintsFirst = true)
                                .padding(horizontal = 20.dp)
                        )
                        TextContent(
                            isTabletLandScape = false,
                            navigateToSetUpScreen = navigateToSetUpScreen,
                            navigateToPayWall = navigateToPayWall,
                            finishActivity = finishActivity,
                            enableClick = enableClick,
                            disableClick = disableClick
                        )
                    }
                }
            }

        }

    }
}

@Composable
fun TextContent(
    modifier: Modifier = Modifier,
    isTabletLandScape: Boolean,
    navigateToSetUpScreen: () -> Unit,
    navigateToPayWall: () -> Unit,
    finishActivity: () -> Unit,
    enableClick: () -> Unit,
    disableClick: () -> Unit,
) {

    Column(
        modifier = modifier.padding(horizontal = if (isTabletLandScape) 8.dp else 20.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // On landscape tablets the heading is left-aligned and gets larger top padding. On phones
        // it is centered with the default line height.
        Text(
            text = L.t("Block Ads in Samsung Internet Browser"),
            modifier = Modifier
                .padding(top = if (isTabletLandScape) 50.dp else 32.dp)
                .align(if (isTabletLandScape) Alignment.Start else Alignment.CenterHorizontally),
            style = TextStyle(
                color = darkerGray,
                fontSize = if (isTabletLandScape) tabletLargeText else phoneLargeText,
                fontWeight = FontWeight.Bold,
                textAlign = if (isTabletLandScape) TextAlign.Start else TextAlign.Center,
                lineHeight = if (isTabletLandScape) tabletLargeText * 1.3 else TextUnit.Unspecified
            )
        )
        Text(
            text = L.t("Total Adblock blocks ads on any website in Samsung Internet Browser, meaning you experience fast and ad-free browsing."),
            modifier = Modifier
                .padding(top = 32.dp)
                .align(if (isTabletLandScape) Alignment.Start else Alignment.CenterHorizontally),
            style = TextStyle(
                color = colorLightBlackText,
                fontSize = if (isTabletLandScape) tabletSmallText else phoneMediumText,
                fontWeight = if (isTabletLandScape) FontWeight.Normal else FontWeight.Bold,
                textAlign = if (isTabletLandScape) TextAlign.Start else TextAlign.Center,
                lineHeight = if (isTabletLandScape) tabletSmallText * 1.2 else TextUnit.Unspecified
            ),
        )
        val context = LocalContext.current
        // Keyed on the context and every callback, so the click lambda is rebuilt only when one of
        // them changes, not on every recomposition.
        val onClick = remember(
            context,
            disableClick,
            navigateToSetUpScreen,
            navigateToPayWall,
            finishActivity,
            enableClick
        ) {
            {
                // Clicks are disabled before any navigation runs. enableClick is called only after
                // the chosen callback has returned.
                disableClick.invoke()
                // The setup check wins in both branches, so the setup screen opens whenever
                // showSetupFragment is true, whatever canUseAdblock returns. Otherwise a user who
                // cannot use the adblocker goes to the paywall.
                if (!canUseAdblock(UserAccount)) {
                    if (MiscellaneousUiHelpers.showSetupFragment(context)) {
                        navigateToSetUpScreen.invoke()
                    } else {
                        navigateToPayWall.invoke()
                    }
                } else {
                    // Repeats the setup check so that a user who can already use the adblocker
                    // still sees setup while it is needed.
                    if (MiscellaneousUiHelpers.showSetupFragment(context)) {
                        navigateToSetUpScreen.invoke()
                    } else {
                        // The flag is set only on the path that leaves the welcome flow, and it is
                        // written before finishActivity runs.
                        MySettings.userHasSeenWelcomeSplash = true
                        finishActivity.invoke()
                    }
                }
                enableClick.invoke()
            }
        }
        Button(
            modifier = Modifier
                .padding(
                    top = 32.dp,
                    bottom = if (isTabletLandScape) 50.dp else 0.dp
                )
                .align(if (isTabletLandScape) Alignment.Start else Alignment.CenterHorizontally)
                .defaultMinSize(
                    minWidth = if (isTabletLandScape) 200.dp else 175.dp,
                    minHeight = 50.dp
                ),
            onClick = onClick,
            shape = RoundedCornerShape(0.dp),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorLightGreen)
        )
        {
            Text(
                text = if (MiscellaneousUiHelpers.showSetupFragment(context)) {
                    L.t("Start Blocking Ads")
                } else {
                    L.t("Continue")
                },
                style = MaterialTheme.typography.button.copy(
                    fontSize = if (isTabletLandScape) tabletMediumText else phoneMediumText,
                    fontWeight = FontWeight.Medium
                ),
            )
        }
    }
}

@Composable
private fun AnimationUi(
    modifier: Modifier = Modifier,
) {
    // The composition loads asynchronously, and its value stays null until R.raw.anim_second has
    // been parsed. LottieAnimation draws nothing until then.
    val composition =
        rememberLottieComposition(
            spec = LottieCompositionSpec.RawRes(R.raw.anim_second)
        )
    // With its default arguments this plays the composition once. It restarts when the composition
    // value changes from null to the loaded one.
    val progress by animateLottieCompositionAsState(composition.value)

    LottieAnimation(
        composition = composition.value,
        progress = {
            progress
        },
        modifier = modifier
    )
}


@Composable
private fun PreviewWelcomeScreen() {
    AdBlockerTheme {}
}

@Composable
private fun PreviewWelcomeScreenTabletP() {
    AdBlockerTheme {}
}

@Composable
private fun PreviewWelcomeScreenTabletL() {
    AdBlockerTheme {}
}

@Composable
private fun PreviewWelcomeScreenFoldable() {
    AdBlockerTheme {}
}
