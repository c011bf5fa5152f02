/*
 * Builds the ad-blocking dashboard in Jetpack Compose and connects it to a screen view model and
 * the shared main view model. BlockerDashboardRoute reads view-model state and handles the first
 * queued event of each model. It also keeps local flags for first opening, setup steps and
 * blocking status, and passes plain values and callbacks down to the stateless
 * BlockerDashboardScreen. That screen shows either a status view or a scrollable list of setup
 * steps, with a bottom icon row under both. Resume events refresh subscription data, may route to
 * the welcome flow, and decide when the screen stops counting as the first opening.
 */
package com.av.adblocker.ui.dashboard

import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import com.av.adblocker.App
import com.av.adblocker.Brand
import com.av.adblocker.R
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.notification.NotificationsHelper
import com.av.adblocker.ui.MainViewModel
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.HtmlText
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.OpenWebView
import com.av.adblocker.ui.compose.navigation.OpenWebViewForBlockerDashboard
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorDarkBlackText
import com.av.adblocker.ui.theme.colorDarkGray
import com.av.adblocker.ui.theme.darkerGray
import com.av.adblocker.ui.theme.colorLightBlackText
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.colorLightRedVariant1
import com.av.adblocker.ui.theme.colorRedVariant1
import com.av.adblocker.ui.theme.colorVeryLightGreen
import com.av.adblocker.ui.theme.darkGray
import com.av.adblocker.ui.theme.phoneXLargeText
import com.av.adblocker.ui.theme.tabletXLargeText
import com.av.adblocker.ui.theme.radius_02
import com.av.adblocker.ui.theme.radius_03
import com.av.adblocker.ui.theme.spacing_05
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.spacing_06
import com.av.adblocker.ui.theme.spacing_085
import com.av.adblocker.ui.theme.spacing_10
import com.av.adblocker.utils.OnLifecycleEvent
import com.quavero.utilizr.GetText.L
import com.ts.sscore.UserAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the screen's local state and turns view-model state into the parameters and callbacks that
 * BlockerDashboardScreen takes. The dashboard view model defaults to a Hilt instance scoped to the
 * current navigation entry.
 */
@Composable
fun BlockerDashboardRoute(
    mainViewModel: MainViewModel,
    blockerDashBoardViewModel: BlockerDashBoardViewModel = hiltViewModel(),
    windowInfo: WindowInfo,
    navigateToSettings: () -> Unit,
    shareApp: () -> Unit,
    openYouTubeGuidePage: () -> Unit,
    navigateToWelcomeActivity: () -> Unit,
    navigateToPayWall: () -> Unit
) {
    
    val uiState = blockerDashBoardViewModel.uiState
    val context = LocalContext.current

    // Only the first queued dashboard event is looked at in a composition. HandleEvents gets the
    // purchase-support flag so the external-link branch can forward it.
    val blockerDashBoardEvent = uiState.events.firstOrNull()
    if (blockerDashBoardEvent != null) {
        HandleEvents(
            blockerDashBoardEvent,
            handleEvent = blockerDashBoardViewModel::handleEvent,
            isSupportInAppPurchase = uiState.isSupportInAppPurchase
        )
    }

    // The same first-event-only pattern is used for the shared main view model, whose event sends
    // this screen to settings.
    val mainEvent = mainViewModel.uiState.events.firstOrNull()
    if (mainEvent != null) {
        HandleMainEvents(
            mainEvent,
            mainViewModel::handleEvent,
            navigateToSettings
        )
    }

    // rememberSaveable keeps this flag across configuration changes and saved-state restoration,
    // so rotating the device does not return the screen to first-opening mode.
    var isFirstTimeOpening by rememberSaveable {
        mutableStateOf(true)
    }

    // Build.MANUFACTURER does not change while the app runs, so the check is computed once per
    // composition. Together with isFirstTimeOpening it chooses both the label and the behaviour of
    // the setup button.
    val isSamsung = remember {
        Build.MANUFACTURER.contains("samsung", ignoreCase = true)
    }

    // Unlike the flag above, this uses plain remember and resets when the activity is recreated.
    // After that, the next resume only sets it again; it does not clear isFirstTimeOpening.
    var showOnResume by remember {
        mutableStateOf(false)
    }

    // The setup steps start hidden. They are shown only when the status button is tapped while
    // blocking is off and the user has a valid subscription.
    var showInstructionSteps by remember {
        mutableStateOf(false)
    }

    // Starts as OFF. It is read from the account only on first composition after setup was
    // completed, or set true when the user confirms the steps.
    var blockingActive by remember {
        mutableStateOf(false)
    }

    // Keyed on Unit, so it runs once when the route enters composition. If setup was never
    // completed, the status stays OFF until the user goes through the steps.
    LaunchedEffect(Unit) {
        if (MySettings.hasCompletedSetupSteps) {
            showInstructionSteps = false
            blockingActive = UserAccount.canUseAdblock()
        }
    }
    // The tablet-landscape value is derived here as isTablet && isLandscape, so a phone held
    // sideways is not treated as a landscape tablet.
    BlockerDashboardScreen(
        windowInfo.isTablet,
        windowInfo.isTablet && windowInfo.isLandscape,
        uiState.isSupportInAppPurchase,
        isBlockingActive = blockingActive,
        trialDaysRemaining = uiState.userTrialDaysRemaining,
        showInstructionSteps = showInstructionSteps,
        onStatusButtonClicked = {
            if (blockingActive) return@BlockerDashboardScreen
            if (uiState.isUserHasAValidSubscription) {
                // A tap is ignored while blocking is on. Otherwise subscribers get the setup steps
                // and everyone else is sent to the paywall.
                showInstructionSteps = true
            } else {
                navigateToPayWall.invoke()
            }
        },
        openSettingsScreen = navigateToSettings,
        onInstructionsActionClicked = {
            if (isSamsung && isFirstTimeOpening) {
                // On the first opening of a device that matches the manufacturer check, the tap
                // goes to onWatchVideoClick and setup is not marked complete. After a later resume
                // clears the first-opening flag, the same button confirms the steps.
                blockerDashBoardViewModel.onWatchVideoClick()
            } else {
                // Saving this flag lets the LaunchedEffect above restore the status from the
                // account on later launches. The local flags change at once, so the screen shows
                // ON without a reload.
                MySettings.hasCompletedSetupSteps = true
                showInstructionSteps = false
                blockingActive = true
            }
        },
        shareApp = shareApp,
        openYouTubeGuidePage = openYouTubeGuidePage,
        openDownloadFullVersionPage = blockerDashBoardViewModel::onChromeIconClick,
        enableClick = {
            blockerDashBoardViewModel.enableButton()
        },
        disableClick = {
            blockerDashBoardViewModel.disableButton()
        },
        isViewClickEnable = uiState.isButtonsEnable,
        isFirstTimeOpening = isFirstTimeOpening,
        isSamsung = isSamsung
    )

    // Runs on every ON_RESUME. Trace: on the first resume showOnResume is false, so the screen
    // stays first-time and the flag becomes true. The user leaves and comes back, the second
    // resume sets isFirstTimeOpening to false, and the setup button switches from "Settings" to
    // the confirmation label.
    OnLifecycleEvent(Lifecycle.Event.ON_RESUME) {

        // only the first resume counts as the first opening
        if (showOnResume) {
            isFirstTimeOpening = false
        }
        showOnResume = true
        // Called on every resume, so the subscription and trial values that the status button and
        // trial box read are refreshed each time the screen returns.
        blockerDashBoardViewModel.updateSubscriptionInfo()

        // if user has not seen the welcome screen then enable default filters then show the welcome screen
        if (!MySettings.userHasSeenWelcomeSplash) {
            // Default filters are enabled before the welcome navigation. Both steps repeat on
            // every resume until userHasSeenWelcomeSplash becomes true.
            MySettings.enableDefaultFilters(context)
            navigateToWelcomeActivity.invoke()
        }

        if (mainViewModel.ratingDialogShouldBeShown()) {
            NotificationsHelper.initiateRateAppNotif()
        }

        // Launched on the application scope with the IO dispatcher, so the call runs off the main
        // thread and outlives this composable. Its result is thrown away here and does not update
        // blockingActive.
        App.getInstance().applicationScope.launch(Dispatchers.IO) {
            UserAccount.canUseAdblock()
        }
    }

}

/**
 * Maps each dashboard event to a navigation composable and then gives the event's type back to the
 * view model. The navigation composables are emitted during composition, not from a click handler.
 */
@Composable
private fun HandleEvents(
    event: BlockerDashBoardViewModel.BlockerDashBoardEvent,
    handleEvent: (BlockerDashBoardViewModel.BlockerDashBoardEvent.EventType) -> Unit,
    isSupportInAppPurchase: Boolean
) {
    when (event) {
        is BlockerDashBoardViewModel.BlockerDashBoardEvent.OpenExternalLink -> {
            // Unlike the next branch, this event carries no URL; only the purchase-support flag is
            // passed to the web-view helper.
            OpenWebViewForBlockerDashboard(isSupportInAppPurchase)
            handleEvent(event.type)
        }

        is BlockerDashBoardViewModel.BlockerDashBoardEvent.OpenLinkToDownloadAdBlock -> {
            OpenWebView(event.url)
            handleEvent(event.type)
        }
    }
}

/**
 * Stateless layout that gets every value and callback from its caller, which lets previews render
 * it with fixed inputs. A background image lies under a column whose main part takes weight 1,
 * which keeps the bottom icon row at the bottom edge.
 */
@Composable
internal fun BlockerDashboardScreen(
    isTablet: Boolean,
    isTabletLandScape: Boolean,
    isSupportInAppPurchase: Boolean,
    isBlockingActive: Boolean,
    trialDaysRemaining: Int?,
    showInstructionSteps: Boolean,
    onStatusButtonClicked: () -> Unit,
    openSettingsScreen: () -> Unit,
    onInstructionsActionClicked: () -> Unit,
    shareApp: () -> Unit,
    openYouTubeGuidePage: () -> Unit,
    openDownloadFullVersionPage: () -> Unit,
    enableClick: () -> Unit,
    disableClick: () -> Unit,
    isViewClickEnable: Boolean,
    isFirstTimeOpening: Boolean,
    isSamsung: Boolean
) {
    
    AdblockBackground(
        color = Color.White
    ) {


        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            BackgroundImage()
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                // The setup list and the status view are never shown together. Each fills the
                // remaining height with weight 1 above the icon row.
                if (showInstructionSteps) {
                    SetupInstructions(
                        isTablet,
                        isSupportInAppPurchase,
                        onActionClicked = onInstructionsActionClicked,
                        isFirstTimeOpening = isFirstTimeOpening,
                        isSamsung = isSamsung,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f) // Takes available space
                    )
                } else {
                    // The top padding is a share of the screen height: 10% on a portrait tablet,
                    // 5% otherwise. An 800dp portrait tablet gets 80dp and a 700dp phone gets
                    // 35dp. Both taps call disableClick, then the action, then enableClick, in
                    // that order.
                    BlockerDashboardScreenContent(
                        isTablet = isTablet,
                        isTabletLandscape = isTabletLandScape,
                        isSupportInAppPurchase = isSupportInAppPurchase,
                        trialDaysRemaining = trialDaysRemaining,
                        onChromeBoxClicked = {
                            disableClick.invoke()
                            openDownloadFullVersionPage.invoke()
                            enableClick.invoke()
                        },
                        isBlockingActive = isBlockingActive,
                        onButtonClicked = {
                            disableClick.invoke()
                            onStatusButtonClicked.invoke()
                            enableClick.invoke()
                        },
                        modifier = Modifier
                            .padding(
                                top = (LocalConfiguration.current.screenHeightDp * if (isTablet && !isTabletLandScape) 0.1 else 0.05 ).toInt().dp
                            )
                            .fillMaxWidth()
                            .weight(1f)
                    )
                }
                // Bottom row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = spacing_05,
                            end = spacing_05,
                            bottom = spacing_05
                        ),
                    horizontalArrangement = if (isTablet) Arrangement.SpaceEvenly else Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Tablets spread the icons evenly and phones push the first and last icons to
                    // the edges. Every icon honours isViewClickEnable from view-model state and
                    // wraps its action between disableClick and enableClick.
                    Image(
                        painter = painterResource(id = R.drawable.share_ic),
                        contentDescription = "Share image",
                        modifier = Modifier
                            .wrapContentSize()
                            .clickable(enabled = isViewClickEnable) {
                                disableClick.invoke() // removing multiple clicks
                                shareApp.invoke()
                                enableClick.invoke() // enable after completing task
                            },
                        contentScale = ContentScale.Crop
                    )

                    // With in-app purchase support the row holds only share and settings. Without
                    // it, the download and video-guide icons sit between them, four icons in all.
                    if (!isSupportInAppPurchase) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_chrome_black),
                            contentDescription = "browser image",
                            modifier = Modifier
                                .wrapContentSize()
                                .clickable(enabled = isViewClickEnable) {
                                    disableClick.invoke() // removing multiple clicks
                                    openDownloadFullVersionPage.invoke()
                                    enableClick.invoke() // enable after completing task
                                },
                            contentScale = ContentScale.Crop
                        )
                        Image(
                            painter = painterResource(id = R.drawable.ic_video_black),
                            contentDescription = "Video image",
                            modifier = Modifier
                                .wrapContentSize()
                                .clickable(enabled = isViewClickEnable) {
                                    disableClick.invoke() // removing multiple clicks
                                    openYouTubeGuidePage.invoke()
                                    enableClick.invoke() // enable after completing task
                                },
                            contentScale = ContentScale.Crop
                        )
                    }

                    Image(
                        painter = painterResource(id = R.drawable.cog_ic),
                        contentDescription = "Setting image",
                        modifier = Modifier
                            .wrapContentSize()
                            .clickable(enabled = isViewClickEnable) {
                                disableClick.invoke() // removing multiple clicks
                                openSettingsScreen.invoke()
                                enableClick.invoke() // enable after completing task
                            },
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }
    }

}

/**
 * Scrollable list of setup steps above a fixed confirmation button. Weight 1 on the scroll column
 * keeps the button on screen however long the list grows.
 */
@Composable
private fun SetupInstructions(
    isTablet: Boolean,
    isSupportInAppPurchase: Boolean,
    onActionClicked: () -> Unit,
    isFirstTimeOpening: Boolean,
    isSamsung: Boolean,
    modifier: Modifier = Modifier
) {

    Column(modifier = modifier) {

        // Scrollable content
        Column(

            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(state = rememberScrollState()),
        ) {

            // Header Logo
            Logo()

            Column(
                modifier = Modifier
                    .padding(
                        horizontal = if (isTablet) spacing_085 else 30.dp
                    )
            ) {
                // Heading
                Text(
                    text = L.t("Use Total Adblock in Samsung Internet Browser by following the steps below"),
                    modifier = Modifier
                        .padding(
                            top = if (isTablet) spacing_085 else spacing_06,
                            bottom = spacing_06
                        ),
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = colorDarkBlackText,
                        fontSize = if (isTablet) 30.sp else 20.sp,
                        lineHeight = if (isTablet) 45.sp else 28.sp
                    )
                )

                // One top spacing is shared by every step row: 30dp on tablets, spacing_055 on
                // phones.
                val imageTextModifier = if (isTablet) {
                    Modifier.padding(top = 30.dp)
                } else {
                    Modifier.padding(top = spacing_055)
                }

                // The list depends on purchase support. With it there are four rows: launch the
                // browser, open the menu, pick ad blockers, switch on. Without it there are two
                // rows: tap Settings, switch on.
                if (isSupportInAppPurchase) {
                    ImageText(
                        imageTextModifier,
                        R.drawable.samsung_ic,
                        L.t("Launch <b>Samsung Internet Browser</b>"),
                        isTablet = isTablet
                    )
                } else {
                    ImageText(
                        imageTextModifier,
                        R.drawable.index_finger_tap_dashboard_icon,
                        L.t("Tap the <b>Settings</b> button below"),
                        isTablet = isTablet
                    )
                }


                if (isSupportInAppPurchase) {
                    ImageText(
                        imageTextModifier,
                        R.drawable.index_finger_tap_dashboard_icon,
                        L.t("Tap the <b>Menu icon</b> in the bottom right"),
                        isTablet = isTablet
                    )
                    ImageText(
                        imageTextModifier,
                        R.drawable.index_finger_tap_dashboard_icon,
                        L.t("Select <b>Ad blockers</b>"),
                        isTablet = isTablet
                    )

                }

                // The final switch-on step is shown in both variants.
                ImageText(
                    imageTextModifier,
                    R.drawable.green_slider_switch_dashboard_icon,
                    L.t("Switch on the <b>Total Adblock content blocker</b>"),
                    isTablet = isTablet
                )
            }
        }

        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Action Button that should have only a minWidth and height  in dp
            Button(
                onClick = onActionClicked,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(
                        vertical = 20.dp
                    )
                    .defaultMinSize(
                        minWidth = if (isTablet) 260.dp else 256.dp,
                        minHeight = 50.dp
                    ),
                shape = RoundedCornerShape(radius_03),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = colorLightGreen
                ),
            ) {
                // The label uses the same condition as the route's action handler, so the text
                // always matches what the tap will do: "Settings" on a first opening that passes
                // the manufacturer check, the confirmation text otherwise.
                Text(
                    text = if (isSamsung && isFirstTimeOpening) {
                        L.t("Settings")
                    } else
                        L.t("I've completed these steps"),
                    style = MaterialTheme.typography.button.copy(
                        fontSize = if (isTablet) 20.sp else 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                )
            }
        }
    }

}

/**
 * Status view: logo, a tappable switch image, the ON/OFF line and an optional info box, spread
 * with SpaceEvenly in the area under the logo.
 */
@Composable
private fun BlockerDashboardScreenContent(
    isTablet: Boolean,
    isTabletLandscape: Boolean,
    isSupportInAppPurchase: Boolean,
    trialDaysRemaining: Int?,
    onChromeBoxClicked: () -> Unit,
    isBlockingActive: Boolean,
    onButtonClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        // Header Logo
        Logo()
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.SpaceEvenly
        ) {
            // Only the image resource shows the state. The tap always reaches the callback, which
            // the route ignores while blocking is active.
            Image(
                painter = painterResource(
                    id = if (isBlockingActive) R.drawable.green_button else R.drawable.red_button
                ),
                contentDescription = "Switch button",
                modifier = Modifier
                    .clickable(onClick = onButtonClicked)
                    .align(Alignment.CenterHorizontally),
                contentScale = ContentScale.Crop
            )
            // Example: with blocking off, adblockingActive holds the OFF string. If text comes
            // back as "Adblocking is OFF", startIndex is 14, so "Adblocking is " stays dark gray
            // and "OFF" is red. Everything from startIndex to the end is coloured, not just the
            // word.
            val adblockingActive = if (isBlockingActive) L.t("ON") else L.t("OFF")
            val text = L.t("Adblocking is {0}", adblockingActive)
            val startIndex = text.indexOf(adblockingActive)
            Text(
                text = buildAnnotatedString {
                    append(text.substring(0, startIndex))
                    pushStyle(
                        SpanStyle(
                            color = if (isBlockingActive) colorLightGreen else colorRedVariant1
                        )
                    )
                    append(text.substring(startIndex))
                    pop()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally)
                    .padding(start = spacing_055, top = spacing_10, end = spacing_055),
                style = TextStyle(
                    color = darkerGray,
                    fontSize = if (isTabletLandscape) tabletXLargeText else phoneXLargeText,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            )
            // Any non-null trial value, including 0 or a negative number, shows the trial box. The
            // download box appears only when there is no trial value and no in-app purchase
            // support.
            if (trialDaysRemaining != null) {
                TrialExpiryBox(
                    trialDaysRemaining,
                    isTablet = isTablet,
                    modifier = Modifier
                        .padding(horizontal = if (isTablet || isTabletLandscape) 0.dp else 30.dp)
                        .align(Alignment.CenterHorizontally)
                )
            } else {
                if (!isSupportInAppPurchase) {
                    ChromeBox(onClick = onChromeBoxClicked,
                        isTablet = isTablet,
                        modifier = Modifier
                            .padding(horizontal = if (isTablet || isTabletLandscape) 0.dp else 30.dp)
                            .align(Alignment.CenterHorizontally)
                            )
                }
            }

        }
    }
}

/**
 * Full-width logo with top spacing, used by both the status view and the setup list.
 */
@Composable
private fun Logo(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(id = R.drawable.login_logo),
        contentDescription = null,
        modifier = modifier
            .padding(top = spacing_05)
            .fillMaxWidth()
    )
}

/**
 * One instruction row: an icon of 24dp on phones or 32dp on tablets, followed by text whose <b>
 * markup is passed to HtmlText as html.
 */
@Composable
private fun ImageText(
    modifier: Modifier,
    image: Int,
    text: String,
    isTablet: Boolean
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Image(
            painter = painterResource(id = image),
            contentDescription = "Image",
            modifier = Modifier.size(if (!isTablet) 24.dp else 32.dp)
        )
        HtmlText(
            html = text,
            modifier = Modifier.padding(start = spacing_055 * 1),
            style = TextStyle(
                color = colorLightBlackText,
                fontSize = if (isTablet) 18.sp else 15.sp
            )
        )
    }

}

/**
 * The border and background turn red when one day or less remains. remember is keyed on
 * daysRemaining, so the flag is recomputed when the count changes.
 */
@Composable
private fun TrialExpiryBox(
    daysRemaining: Int,
    isTablet: Boolean,
    modifier: Modifier = Modifier
) {

    val colorFontRed = remember(daysRemaining) { daysRemaining <= 1 }
    InfoBox(
        modifier = modifier,
        borderColor = if (colorFontRed) colorRedVariant1 else darkGray,
        backgroundColor = if (colorFontRed) colorLightRedVariant1 else Color.White
    ) {

        val partBeforeHighlight: String
        val partAfterHighlight: String
        // Three cases: below 1 uses the expired wording, exactly 1 the expire-today wording, and
        // above 1 the plural form with the count. Each text is split where the highlighted word or
        // number starts, and that start plus everything after it is drawn red.
        when {
            daysRemaining < 1 -> {
                val expired = L.t("Expired")
                val fullText = L.t("Your trial has {0}", expired)
                val index = fullText.indexOf(expired)
                partBeforeHighlight = fullText.substring(0, index) // This is the part "Your trial has "
                partAfterHighlight = fullText.substring(index)
            }
            daysRemaining == 1 -> {
                val today = L.t("Today")
                val fullText = L.t("Your trial will expire {0}", today)
                val index = fullText.indexOf(today)
                partBeforeHighlight = fullText.substring(0, index) // This is the part "Your trial will expire "
                partAfterHighlight = fullText.substring(index)
            }
            else -> {
                // Example: daysRemaining = 5 is passed both as the fourth and the fifth argument.
                // If the result is "Your trial will expire in 5 days", x is 26 and "5 days" is
                // red. indexOf finds the first place those digits appear.
                val expire = L.p(
                    "Your trial will expire in {0} day",
                    "Your trial will expire in {0} days",
                    daysRemaining,
                    daysRemaining
                )

                // find the index of number and split
                // including the number in text afterHighlight
                val x = expire.indexOf(daysRemaining.toString())
                partBeforeHighlight = expire.substring(0, x)
                partAfterHighlight = expire.substring(x)
            }
        }

        // Build the annotated string
        val annotatedText = buildAnnotatedString {
            // Only the tail gets the red span; pop closes it so that nothing appended afterwards
            // would inherit it.
            append(partBeforeHighlight)
            pushStyle(SpanStyle(color = colorRedVariant1))
            append(partAfterHighlight)
            pop()
        }

        // Display the Text with the highlighted portion
        Text(
            text = annotatedText,
            style = TextStyle(
                color = colorDarkBlackText,
                fontSize = if (isTablet) 30.sp else 16.sp,
                fontWeight = FontWeight.Medium
            )
        )
        Text(
            text = L.t("Upgrade Now to Continue Blocking Unlimited Ads"),
            modifier = Modifier.padding(top = 1.dp),
            style = TextStyle(
                color = colorDarkGray,
                fontSize = if (isTablet) 18.sp else 15.sp
            )
        )

    }
}

/**
 * Tappable green box offering the full version, with the brand name read from the Brand singleton.
 * The route wires its click to openDownloadFullVersionPage between disableClick and enableClick.
 */
@Composable
internal fun ChromeBox(onClick: () -> Unit, isTablet: Boolean, modifier: Modifier = Modifier) {
    InfoBox(
        modifier = modifier,
        borderColor = colorLightGreen,
        backgroundColor = colorVeryLightGreen,
        onClick = onClick
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Image(
                painter = painterResource(id = R.drawable.chrome_browser_dashboard_icon),
                contentDescription = "Chrome icon",
                modifier = Modifier
                    .size(32.dp)
            )
            Column(
                modifier = Modifier.padding(start = 15.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = L.t("Block ads in Chrome Now"),
                    style = TextStyle(
                        color = colorDarkBlackText,
                        fontSize = if (isTablet) 20.sp else 16.sp
                    )
                )
                Text(
                    text = L.t("Tap to download the full version of {0}", Brand.getInstance().brandName),
                    modifier = Modifier.padding(top = 1.dp),
                    style = TextStyle(
                        color = colorDarkGray,
                        fontSize = if (isTablet) 18.sp else 15.sp
                    )
                )
            }
        }
    }
}

/**
 * Shared card. The shadow comes first because, with non-zero elevation, it clips later drawing to
 * the rounded shape by default. That is why the plain rectangular background shows rounded corners
 * inside the 1dp border.
 */
@Composable
private fun InfoBox(
    modifier: Modifier = Modifier,
    borderColor: Color = darkGray,
    backgroundColor: Color = Color.White,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {

    val normalModifier = modifier
        .shadow(
            elevation = 4.dp,
            shape = RoundedCornerShape(radius_02)
        )
        .border(
            width = 1.dp,
            color = borderColor,
            shape = RoundedCornerShape(radius_02)
        )
        .background(color = backgroundColor)


    // clickable is applied before padding, so the padded area is part of the tap target. When
    // onClick is null, an empty Modifier is added and the box is not clickable.
    Column(
        modifier = normalModifier
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        content()
    }

}

/**
 * Preview that renders only an empty padded column inside the light theme.
 */
@Composable
@Preview(showBackground = true)
fun P() {
    AdBlockerTheme(false) {
        Column(
            modifier = Modifier.padding(20.dp)
        ) {


        }

    }

}

/**
 * Handles only NavigateToSettingsScreen: navigation runs during composition, and then the event's
 * type is passed back to the main view model.
 */
@Composable
private fun HandleMainEvents(
    event: MainViewModel.MainEvent,
    handleEvent: (MainViewModel.MainEvent.EventType) -> Unit,
    navigateToSettings: () -> Unit
) {
    when (event) {

        is MainViewModel.MainEvent.NavigateToSettingsScreen -> {
            // Navigate to the Settings screen
            navigateToSettings.invoke()
            handleEvent(event.type)
        }
    }
}

/**
 * Shows the status view with two trial days left, so the plural trial text and trial box replace
 * the download box. isTablet false with isTabletLandScape true picks the tablet extra-large status
 * text but keeps the phone paddings.
 */
@Composable
@Preview(uiMode = UI_MODE_NIGHT_NO, heightDp = 360, widthDp = 800, group = "landscape")
@Preview(name = "phone landscape", device = Devices.TABLET, showBackground = true, group = "landscape")
private fun PreviewBlockerDashBoardScreen() {
    AdBlockerTheme(false) {
        BlockerDashboardScreen(
            showInstructionSteps = false,
            onInstructionsActionClicked = {},
            onStatusButtonClicked = {},
            openSettingsScreen = {},
            shareApp = {},
            openYouTubeGuidePage = {},
            openDownloadFullVersionPage = {},
            isBlockingActive = false,
            trialDaysRemaining = 2,
            isSupportInAppPurchase = false,
            isTablet = false,
            isTabletLandScape = true,
            enableClick = {},
            disableClick = {},
            isViewClickEnable = true,
            isFirstTimeOpening = false,
            isSamsung = false
        )
    }
}
