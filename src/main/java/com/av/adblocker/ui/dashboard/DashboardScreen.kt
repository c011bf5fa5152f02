/*
 * Renders the ad-blocking dashboard in Jetpack Compose and turns the current protection status
 * into one of three views: Green, Amber or Red. DashBoardRoute reads state and one-shot events
 * from MainViewModel and DashboardViewModel, converts LiveData into Compose values and passes
 * plain values and callbacks to DashBoardScreen, which holds no view-model references.
 * DashBoardScreen picks a Green, Amber or Red wrapper from the ProtectionStatus subtype and its
 * base state. Each wrapper calls SetUpUiBasedOnStatus with its own image, texts and widget flags,
 * then sends loading and switch-enable changes back through the callbacks. The wrappers also write
 * to the shared app-wide performance stats object, so the view being composed decides whether the
 * daily stats notification is refreshed or cancelled.
 */
package com.av.adblocker.ui.dashboard

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import com.av.adblocker.App
import com.av.adblocker.MainActivity
import com.av.adblocker.R
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.notification.NotificationsHelper
import com.av.adblocker.ui.MainViewModel
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.HtmlText
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorDarkGray
import com.av.adblocker.ui.theme.colorLightBlackText
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.darkerGray
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_05
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.spacing_07
import com.av.adblocker.ui.theme.spacing_085
import com.av.adblocker.ui.theme.tabletLargeText
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.utils.OnLifecycleEvent
import com.quavero.utilizr.GetText.L
import com.ts.sscore.UserAccount
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Turns view-model state into parameters for DashBoardScreen and dispatches pending events. Every
 * value here is read on each composition, so it is read again each time the route recomposes.
 */
@Composable
fun DashBoardRoute(
    mainViewModel: MainViewModel,
    dashboardViewModel: DashboardViewModel,
    windowInfo: WindowInfo,
    navigateToDeskTop: () -> Unit,
    navigateToBlockYouTube: () -> Unit,
    startServiceStatusAction: () -> Unit,
    navigateToHttps: () -> Unit,
    shareApp: () -> Unit,
    navigateToSettings: () -> Unit
) {
    // The UI state is read once per composition, and both its events list and its
    // switchButtonEnable flag come from this same snapshot.
    val dasBoardUiState = dashboardViewModel.uiState
    // Only the first event in the list is handled in a given composition. HandleEvents runs the
    // matching navigation or service callback and then passes the event's type to handleEvent.
    // Later events wait for a later composition, and an empty list handles nothing.
    dasBoardUiState.events.firstOrNull()?.let { event ->
        HandleEvents(
            event = event,
            onEventConsumed = dashboardViewModel::handleEvent,
            navigateToHttps = navigateToHttps,
            startServiceAction = startServiceStatusAction
        )
    }

    // Main-level events use the same first-event-only pattern. The single main event handled here
    // opens settings through the navigateToSettings parameter.
    mainViewModel.uiState.events.firstOrNull()?.let { event ->
        HandleMainEvents(
            event = event,
            onEventConsumed = mainViewModel::handleEvent,
            navigateToSettings = { navigateToSettings() }
        )
    }

    // The stats texts start as empty strings until the LiveData delivers a value, so the three
    // stat rows render blank while the first figures load.
    val textForTotalAdsBlocked =
        dashboardViewModel.textForTotalAdsBlocked.observeAsState(initial = "").value

    val textForTrackersBlocked =
        dashboardViewModel.textForTrackersBlocked.observeAsState(initial = "").value

    val textForDataSaved =
        dashboardViewModel.textForDataSaved.observeAsState(initial = "").value

    // No initial value is given, so protectionStatus is null until the LiveData has emitted. While
    // it is null, DashBoardScreen leaves the status area empty and shows only the logo, the spacer
    // and the share and settings row.
    val protectionStatus = dashboardViewModel.protectionStatus.observeAsState().value

    // A phone in landscape yields false here. The layouts below test isTablet &&
    // !isTabletLandScape to mean a tablet held in portrait.
    val isTabletLandScape = windowInfo.isTablet && windowInfo.isLandscape
    val isTablet = windowInfo.isTablet

    // Callbacks are adapted here so the screen receives no-argument lambdas. Enable and disable
    // both forward to disableOrEnableSwitchButton with true or false. The switch's enabled flag
    // itself is read from uiState.switchButtonEnable on each composition.
    DashBoardScreen(
        isTabletLandScape = isTabletLandScape,
        isTablet = isTablet,
        isFoldable = windowInfo.isFoldable,
        isRatingDialogShouldBeShow = mainViewModel.ratingDialogShouldBeShown(),
        textForTotalAdsBlocked = textForTotalAdsBlocked,
        textForTrackersBlocked = textForTrackersBlocked,
        textForDataSaved = textForDataSaved,
        protectionStatus = protectionStatus,
        clearErrorStatus = dashboardViewModel::clearErrorStatus,
        checkIfLanguageHasChangedAndDoTheNeedful = dashboardViewModel::checkIfLanguageHasChangedAndDoTheNeedful,
        enableServiceStatusButton = { dashboardViewModel.disableOrEnableSwitchButton(true) },
        disableServiceStatusButton = { dashboardViewModel.disableOrEnableSwitchButton(false) },
        setIsLoadingViewStatus = { isLoadingViewIsEnabled ->
            dashboardViewModel.setLoadingState(isLoadingViewIsEnabled)
        },
        serviceStatusButtonClick = dashboardViewModel::serviceStatusAction,
        switchImageEnable = dasBoardUiState.switchButtonEnable,
        navigateToDeskTop = navigateToDeskTop,
        navigateToBlockYouTube = navigateToBlockYouTube,
        enableVpn = dashboardViewModel::enableVpnAction,
        shareApp = shareApp,
        navigateToSettings = navigateToSettings
    )
    // When the hosting lifecycle stops, block statistics are saved through the shared performance
    // stats object. The safe call skips the save if that object is null.
    OnLifecycleEvent(Lifecycle.Event.ON_STOP) {
        App.instance.performanceStatsForUserAttention?.saveBlockStats()
    }
    // configureDashboard is tied to ON_CREATE through OnLifecycleEvent rather than called in the
    // body, which would run it on every recomposition of this route.
    OnLifecycleEvent(Lifecycle.Event.ON_CREATE) { dashboardViewModel.configureDashboard() }
}

@Preview(
    showBackground = true,
    name = "DashboardScreen",
    widthDp = 360,
    heightDp = 720,
    device = "id:pixel_3a"
)
@Composable
private fun PreviewDashboardScreen() {
    AdBlockerTheme {
    }
}

/**
 * A stateless layout: everything it draws comes from its parameters, and every user action or
 * status side effect leaves through a callback. Its only state is a ScaffoldState and a coroutine
 * scope. Both are remembered, so the snackbar host and the scope survive recomposition and are
 * shared with the Error branch.
 */
@Composable
fun DashBoardScreen(
    isTabletLandScape: Boolean,
    isTablet: Boolean,
    isFoldable: Boolean,
    isRatingDialogShouldBeShow: Boolean,
    textForTotalAdsBlocked: String,
    textForTrackersBlocked: String,
    textForDataSaved: String,
    protectionStatus: ProtectionStatus?,
    clearErrorStatus: () -> Unit,
    checkIfLanguageHasChangedAndDoTheNeedful: () -> Unit,
    enableServiceStatusButton: () -> Unit,
    disableServiceStatusButton: () -> Unit,
    setIsLoadingViewStatus: (Boolean) -> Unit,
    serviceStatusButtonClick: () -> Unit,
    switchImageEnable: Boolean,
    navigateToDeskTop: () -> Unit,
    navigateToBlockYouTube: () -> Unit,
    enableVpn: () -> Unit,
    shareApp: () -> Unit,
    navigateToSettings: () -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()

    // Only the bottom inset from the Scaffold is applied. The top and sides are left to
    // AdblockBackground and the inner paddings.
    Scaffold(scaffoldState = scaffoldState, content = { paddingValues ->
        AdblockBackground {
            // TopStart anchors both children at the top-left corner. BackgroundImage is composed
            // first, so the column that follows is drawn on top of it.
            Box(
                modifier = Modifier
                    .padding(bottom = paddingValues.calculateBottomPadding())
                    .fillMaxSize(), contentAlignment = Alignment.TopStart
            ) {
                BackgroundImage()
                // The outer column splits the height: the status area takes all remaining space
                // through weight(1f), and the share and settings row keeps its natural height at
                // the bottom.
                Column(modifier = Modifier.fillMaxSize()) {
                    //region ==== Main content area ====
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(bottom = spacing_05)
                    ) {
                        // The logo has a null content description, so accessibility services treat
                        // it as decorative. It is centred horizontally below spacing_085 of top
                        // padding.
                        Image(
                            painter = painterResource(id = R.drawable.login_logo),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(top = spacing_085)
                                .wrapContentSize()
                                .align(Alignment.CenterHorizontally)
                        )
                        // The gap under the logo scales with screen height. The when checks the
                        // portrait-tablet case first and excludes foldables from it, so a foldable
                        // always gets 0.04. For example, a 720 dp tall phone gets 720 × 0.06 =
                        // 43.2, which toInt truncates to 43 dp; a portrait tablet 1280 dp tall
                        // gets 1280 × 0.09 = 115.2, truncated to 115 dp.
                        Spacer(
                            modifier = Modifier
                                .padding(
                                    top = (LocalConfiguration.current.screenHeightDp * when {
                                        isTablet && !isTabletLandScape && !isFoldable -> {
                                            0.09
                                        }
                                        isFoldable -> {
                                            0.04
                                        }
                                        else -> 0.06
                                    }).toInt()
                                        .dp
                                )
                        )

                        val amberServiceStatusRelatedWidgetGroup = rememberSaveable {
                            mutableStateOf(false)
                        }

                        // A null status draws nothing here. InTransition and Error follow
                        // baseState (RED, AMBER or GREEN) and differ only in the spinner and the
                        // snackbar. Started chooses Green or Amber from httpsFilteringAlsoEnabled,
                        // and Stopped always shows Red.
                        protectionStatus?.let {
                            when (protectionStatus) {
                                is ProtectionStatus.InTransition -> {
                                    // InTransition passes showProgressIndicator = true. This draws
                                    // the spinning ring over the switch and makes the chosen
                                    // wrapper call disableServiceStatusButton and
                                    // setIsLoadingViewStatus(false).
                                    when (protectionStatus.baseState) {
                                        BaseState.RED -> {
                                            amberServiceStatusRelatedWidgetGroup.value = false
                                            RedUiStatus(
                                                isTabletLandScape = isTabletLandScape,
                                                showProgressIndicator = true,
                                                enableServiceStatusButton = enableServiceStatusButton,
                                                checkIfLanguageHasChangedAndDoTheNeedful = checkIfLanguageHasChangedAndDoTheNeedful,
                                                disableServiceStatusButton = disableServiceStatusButton,
                                                setIsLoadingViewStatus = setIsLoadingViewStatus,
                                                switchImageEnable = switchImageEnable,
                                                switchImageClick = serviceStatusButtonClick,
                                                isTablet = isTablet,
                                                textForTotalAdsBlocked = textForTotalAdsBlocked,
                                                textForTrackersBlocked = textForTrackersBlocked,
                                                textForDataSaved = textForDataSaved,
                                                navigateToDeskTop = navigateToDeskTop,
                                                navigateToBlockYouTube = navigateToBlockYouTube,
                                                enableVpn = enableVpn,
                                                isFoldable = isFoldable
                                            )
                                        }

                                        BaseState.AMBER -> {
                                            AmberUiStatus(
                                                isTabletLandScape = isTabletLandScape,
                                                showProgressIndicator = true,
                                                enableServiceStatusButton = enableServiceStatusButton,
                                                disableServiceStatusButton = disableServiceStatusButton,
                                                setIsLoadingViewStatus = setIsLoadingViewStatus,
                                                switchImageEnable = switchImageEnable,
                                                switchImageClick = serviceStatusButtonClick,
                                                isTablet = isTablet,
                                                isFoldable = isFoldable,
                                                textForTotalAdsBlocked = textForTotalAdsBlocked,
                                                textForTrackersBlocked = textForTrackersBlocked,
                                                textForDataSaved = textForDataSaved,
                                                navigateToDeskTop = navigateToDeskTop,
                                                navigateToBlockYouTube = navigateToBlockYouTube,
                                                enableVpn = enableVpn
                                            )
                                            amberServiceStatusRelatedWidgetGroup.value = true
                                        }

                                        BaseState.GREEN -> {
                                            GreenUiStatus(
                                                isTabletLandScape = isTabletLandScape,
                                                showProgressIndicator = true,
                                                enableServiceStatusButton = enableServiceStatusButton,
                                                disableServiceStatusButton = disableServiceStatusButton,
                                                setIsLoadingViewStatus = setIsLoadingViewStatus,
                                                switchImageEnable = switchImageEnable,
                                                switchImageClick = serviceStatusButtonClick,
                                                isTablet = isTablet,
                                                textForTotalAdsBlocked = textForTotalAdsBlocked,
                                                textForTrackersBlocked = textForTrackersBlocked,
                                                textForDataSaved = textForDataSaved,
                                                navigateToDeskTop = navigateToDeskTop,
                                                navigateToBlockYouTube = navigateToBlockYouTube,
                                                enableVpn = enableVpn,
                                                isFoldable = isFoldable
                                            )
                                            amberServiceStatusRelatedWidgetGroup.value = false
                                        }
                                    }
                                }

                                is ProtectionStatus.Started -> {
                                    // 12 hours
                                    val isReadyForRatingDialogToBeShown =
                                        (Date().time - MySettings.lastRatingPromptTime > 43200000L)
                                    // The certificate lookup on the HTTPS certificate service runs
                                    // each time the Started branch is composed, before the rating
                                    // checks and whatever their outcome.
                                    val foundCertificateInKeyStore =
                                        com.torlanex.sdksample.App.httpsCertificateService().findCertificateInKeyStore()

                                    // The rating prompt needs four conditions, tested in this
                                    // order: userThatRatedCurrentVersion is empty,
                                    // canUseAdblock(UserAccount) returns true, the interval has
                                    // elapsed, and the certificate was found. If any one fails,
                                    // the prompt is skipped, but the status view below is still
                                    // drawn.
                                    if (MySettings.userThatRatedCurrentVersion.isEmpty()) {
                                        if (canUseAdblock(UserAccount)) {
                                            // The test holds when more than 43,200,000 ms (12 × 60
                                            // × 60 × 1000) have passed since lastRatingPromptTime.
                                            // For example, 13 hours is 46,800,000 ms and passes,
                                            // while exactly 12 hours fails because the comparison
                                            // is strictly greater.
                                            if (isReadyForRatingDialogToBeShown) {
                                                if (foundCertificateInKeyStore) {
                                                    // The prompt is requested by an explicit Intent for
                                                    // MainActivity, built on the application context,
                                                    // with the boolean extra SHOW_RATINGS_DIALOG set to
                                                    // true. The with block returns the configured Intent
                                                    // through this.
                                                    val showDialogIntent = with(
                                                        Intent(
                                                            App.instance.applicationContext,
                                                            MainActivity::class.java
                                                        )
                                                    ) {
                                                        putExtra(
                                                            "SHOW_RATINGS_DIALOG",
                                                            true
                                                        )
                                                        this
                                                    }
                                                    // The Intent is started from whatever activity
                                                    // App.getCurrentActivity() returns. If that is null,
                                                    // nothing is launched, but the notification below is
                                                    // still cleared.
                                                    App.getCurrentActivity()?.startActivity(
                                                        showDialogIntent
                                                    )
                                                    // Notification id 2 is cleared through
                                                    // NotificationsHelper after the launch attempt,
                                                    // inside the same four-condition block.
                                                    NotificationsHelper.clearNotification(2)
                                                }


                                            }
                                        }
                                    }

                                    // Once protection has started, HTTPS filtering decides the
                                    // view. With it, the Green view shows stats and the pager;
                                    // without it, the Amber view shows the Enable Now button in
                                    // place of the stats.
                                    if (protectionStatus.httpsFilteringAlsoEnabled) {
                                        GreenUiStatus(
                                            isTabletLandScape = isTabletLandScape,
                                            showProgressIndicator = false,
                                            enableServiceStatusButton = enableServiceStatusButton,
                                            disableServiceStatusButton = disableServiceStatusButton,
                                            setIsLoadingViewStatus = setIsLoadingViewStatus,
                                            switchImageEnable = switchImageEnable,
                                            switchImageClick = serviceStatusButtonClick,
                                            isTablet = isTablet,
                                            textForTotalAdsBlocked = textForTotalAdsBlocked,
                                            textForTrackersBlocked = textForTrackersBlocked,
                                            textForDataSaved = textForDataSaved,
                                            navigateToDeskTop = navigateToDeskTop,
                                            navigateToBlockYouTube = navigateToBlockYouTube,
                                            enableVpn = enableVpn,
                                            isFoldable = isFoldable
                                        )
                                    } else {
                                        AmberUiStatus(
                                            isTabletLandScape = isTabletLandScape,
                                            showProgressIndicator = false,
                                            enableServiceStatusButton = enableServiceStatusButton,
                                            disableServiceStatusButton = disableServiceStatusButton,
                                            setIsLoadingViewStatus = setIsLoadingViewStatus,
                                            switchImageEnable = switchImageEnable,
                                            switchImageClick = serviceStatusButtonClick,
                                            isTablet = isTablet,
                                            isFoldable = isFoldable,
                                            textForTotalAdsBlocked = textForTotalAdsBlocked,
                                            textForTrackersBlocked = textForTrackersBlocked,
                                            textForDataSaved = textForDataSaved,
                                            navigateToDeskTop = navigateToDeskTop,
                                            navigateToBlockYouTube = navigateToBlockYouTube,
                                            enableVpn = enableVpn
                                        )
                                    }
                                }

                                is ProtectionStatus.Error -> {
                                    // Error reuses the InTransition mapping from baseState, but
                                    // with the spinner off, so each wrapper enables the switch
                                    // while the error is reported.
                                    when (protectionStatus.baseState) {
                                        BaseState.RED -> {
                                            amberServiceStatusRelatedWidgetGroup.value = false
                                            RedUiStatus(
                                                isTabletLandScape = isTabletLandScape,
                                                showProgressIndicator = false,
                                                enableServiceStatusButton = enableServiceStatusButton,
                                                checkIfLanguageHasChangedAndDoTheNeedful = checkIfLanguageHasChangedAndDoTheNeedful,
                                                disableServiceStatusButton = disableServiceStatusButton,
                                                setIsLoadingViewStatus = setIsLoadingViewStatus,
                                                switchImageEnable = switchImageEnable,
                                                switchImageClick = serviceStatusButtonClick,
                                                isTablet = isTablet,
                                                isFoldable = isFoldable,
                                                textForTotalAdsBlocked = textForTotalAdsBlocked,
                                                textForTrackersBlocked = textForTrackersBlocked,
                                                textForDataSaved = textForDataSaved,
                                                navigateToDeskTop = navigateToDeskTop,
                                                navigateToBlockYouTube = navigateToBlockYouTube,
                                                enableVpn = enableVpn
                                            )
                                        }

                                        BaseState.AMBER -> {
                                            AmberUiStatus(
                                                isTabletLandScape = isTabletLandScape,
                                                showProgressIndicator = false,
                                                enableServiceStatusButton = enableServiceStatusButton,
                                                disableServiceStatusButton = disableServiceStatusButton,
                                                setIsLoadingViewStatus = setIsLoadingViewStatus,
                                                switchImageEnable = switchImageEnable,
                                                switchImageClick = serviceStatusButtonClick,
                                                isTablet = isTablet,
                                                isFoldable = isFoldable,
                                                textForTotalAdsBlocked = textForTotalAdsBlocked,
                                                textForTrackersBlocked = textForTrackersBlocked,
                                                textForDataSaved = textForDataSaved,
                                                navigateToDeskTop = navigateToDeskTop,
                                                navigateToBlockYouTube = navigateToBlockYouTube,
                                                enableVpn = enableVpn
                                            )
                                            amberServiceStatusRelatedWidgetGroup.value = true
                                        }

                                        BaseState.GREEN -> {
                                            GreenUiStatus(
                                                isTabletLandScape = isTabletLandScape,
                                                showProgressIndicator = false,
                                                enableServiceStatusButton = enableServiceStatusButton,
                                                disableServiceStatusButton = disableServiceStatusButton,
                                                setIsLoadingViewStatus = setIsLoadingViewStatus,
                                                switchImageEnable = switchImageEnable,
                                                switchImageClick = serviceStatusButtonClick,
                                                isTablet = isTablet,
                                                textForTotalAdsBlocked = textForTotalAdsBlocked,
                                                textForTrackersBlocked = textForTrackersBlocked,
                                                textForDataSaved = textForDataSaved,
                                                navigateToDeskTop = navigateToDeskTop,
                                                navigateToBlockYouTube = navigateToBlockYouTube,
                                                enableVpn = enableVpn,
                                                isFoldable = isFoldable
                                            )
                                            amberServiceStatusRelatedWidgetGroup.value = false
                                        }
                                    }
                                    // showSnackBar launches into the remembered scope and returns
                                    // at once. clearErrorStatus therefore runs in the same
                                    // composition while the message is still queued or showing.
                                    showSnackBar(protectionStatus.errorMessage, scope, scaffoldState)
                                    clearErrorStatus()
                                }

                                is ProtectionStatus.Stopped -> {
                                    // Stopped ignores any base state and always shows the Red view
                                    // without a spinner, which leaves the switch enabled.
                                    RedUiStatus(
                                        isTabletLandScape = isTabletLandScape,
                                        showProgressIndicator = false,
                                        enableServiceStatusButton = enableServiceStatusButton,
                                        checkIfLanguageHasChangedAndDoTheNeedful = checkIfLanguageHasChangedAndDoTheNeedful,
                                        disableServiceStatusButton = disableServiceStatusButton,
                                        setIsLoadingViewStatus = setIsLoadingViewStatus,
                                        switchImageEnable = switchImageEnable,
                                        switchImageClick = serviceStatusButtonClick,
                                        isTablet = isTablet,
                                        isFoldable = isFoldable,
                                        textForTotalAdsBlocked = textForTotalAdsBlocked,
                                        textForTrackersBlocked = textForTrackersBlocked,
                                        textForDataSaved = textForDataSaved,
                                        navigateToDeskTop = navigateToDeskTop,
                                        navigateToBlockYouTube = navigateToBlockYouTube,
                                        enableVpn = enableVpn
                                    )
                                }
                            }
                        }
                    }
                    //endregion
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = spacing_05, end = spacing_05, bottom = spacing_05),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // With SpaceBetween, share sits at the start edge and settings at the end
                        // edge, and each icon is tappable over its own image bounds.
                        Image(
                            painter = painterResource(id = R.drawable.share_ic),
                            contentDescription = "Share image",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .wrapContentSize()
                                .clickable { shareApp() }
                        )
                        Image(
                            painter = painterResource(id = R.drawable.cog_ic),
                            contentDescription = "Setting image",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .wrapContentSize()
                                .clickable { navigateToSettings() }
                        )
                    }
                }
            }
        }
    })
}

/**
 * Shows the Green state: the green_button image, the stats group and the pager with adBlockingIsOn
 * = true. After the layout it clears the red flag on the shared performance stats, refreshes the
 * daily stats notification and then sets the loading view and the switch through the callbacks.
 */
@Composable
private fun GreenUiStatus(
    isTabletLandScape: Boolean,
    showProgressIndicator: Boolean,
    enableServiceStatusButton: () -> Unit,
    disableServiceStatusButton: () -> Unit,
    setIsLoadingViewStatus: (Boolean) -> Unit,
    switchImageEnable: Boolean,
    switchImageClick: () -> Unit,
    isTablet: Boolean,
    textForTotalAdsBlocked: String,
    textForTrackersBlocked: String,
    textForDataSaved: String,
    navigateToDeskTop: () -> Unit,
    navigateToBlockYouTube: () -> Unit,
    enableVpn: () -> Unit,
    isFoldable: Boolean
) {
    // secondaryText is empty and the amber flag is false, so this layout shows the stats rows and
    // the pager and skips the HTML text lines and the Enable Now button.
    SetUpUiBasedOnStatus(
        isTabletLandScape = isTabletLandScape,
        switchImage = R.drawable.green_button,
        primaryText = L.t("Ad blocking is <font color='#0BC86D'>ON</font> for all websites"),
        secondaryText = "",
        showProgressIndicator = showProgressIndicator,
        amberServiceStatusRelatedWidgetGroup = false,
        widgetGroupAssociatedWithStats = true,
        switchImageEnable = switchImageEnable,
        switchImageClick = switchImageClick,
        isTablet = isTablet,
        isFoldable = isFoldable,
        textForTotalAdsBlocked = textForTotalAdsBlocked,
        textForTrackersBlocked = textForTrackersBlocked,
        textForDataSaved = textForDataSaved,
        navigateToDeskTop = navigateToDeskTop,
        navigateToBlockYouTube = navigateToBlockYouTube,
        enableVpn = enableVpn,
        showSlider = true,
        isAdBlockOn = true
    )
    // These writes happen on every composition of the Green view. The safe calls do nothing when
    // performanceStatsForUserAttention is null.
    App.instance.performanceStatsForUserAttention?.redStatusOnDashBoardShowing = false
    App.instance.performanceStatsForUserAttention?.updateDailyStatsNotification()
    // The spinner flag picks the callbacks. While the spinner shows, setIsLoadingViewStatus gets
    // false and the switch is disabled; otherwise it gets true and the switch is enabled. The
    // Amber and Red wrappers repeat the same mapping.
    if (showProgressIndicator) {
        setIsLoadingViewStatus(false)
        disableServiceStatusButton()
    } else {
        setIsLoadingViewStatus(true)
        enableServiceStatusButton()
    }
}

/**
 * Shows the Amber state: the amber_button image, the HTTPS-off text, a secondary prompt and the
 * Enable Now button wired to enableVpn, with the stats and the pager hidden. Its side effects
 * match Green's: the red flag is cleared and the daily stats notification is refreshed.
 */
@Composable
private fun AmberUiStatus(
    isTabletLandScape: Boolean,
    showProgressIndicator: Boolean,
    enableServiceStatusButton: () -> Unit,
    disableServiceStatusButton: () -> Unit,
    setIsLoadingViewStatus: (Boolean) -> Unit,
    switchImageEnable: Boolean,
    switchImageClick: () -> Unit,
    isTablet: Boolean,
    isFoldable: Boolean,
    textForTotalAdsBlocked: String,
    textForTrackersBlocked: String,
    textForDataSaved: String,
    navigateToDeskTop: () -> Unit,
    navigateToBlockYouTube: () -> Unit,
    enableVpn: () -> Unit
) {
    // Both strings pass through L.t and are rendered by HtmlText, which receives the inline font
    // tags as part of the string. These are the only texts the shared layout draws as lines,
    // because only this caller sets the amber flag.
    SetUpUiBasedOnStatus(
        isTabletLandScape = isTabletLandScape,
        switchImage = R.drawable.amber_button,
        primaryText = L.t("HTTPS Filtering is <font color='#FA8027'>OFF</font>"),
        secondaryText = L.t("<font color='#2C3035'>Enable now for complete blocking</font>"),
        showProgressIndicator = showProgressIndicator,
        amberServiceStatusRelatedWidgetGroup = true,
        widgetGroupAssociatedWithStats = false,
        switchImageEnable = switchImageEnable,
        switchImageClick = switchImageClick,
        isTablet = isTablet,
        isFoldable = isFoldable,
        textForTotalAdsBlocked = textForTotalAdsBlocked,
        textForTrackersBlocked = textForTrackersBlocked,
        textForDataSaved = textForDataSaved,
        navigateToDeskTop = navigateToDeskTop,
        navigateToBlockYouTube = navigateToBlockYouTube,
        enableVpn = enableVpn,
        showSlider = false,
        isAdBlockOn = false
    )
    App.instance.performanceStatsForUserAttention?.redStatusOnDashBoardShowing = false
    App.instance.performanceStatsForUserAttention?.updateDailyStatsNotification()
    if (showProgressIndicator) {
        setIsLoadingViewStatus(false)
        disableServiceStatusButton()
    } else {
        setIsLoadingViewStatus(true)
        enableServiceStatusButton()
    }
}

/**
 * Shows the Red state: the red_button image, the stats group and the pager with adBlockingIsOn =
 * false. Unlike the other wrappers, it calls checkIfLanguageHasChangedAndDoTheNeedful, marks the
 * red status as showing on the shared stats object, and cancels the daily stats notification
 * instead of refreshing it.
 */
@Composable
private fun RedUiStatus(
    isTabletLandScape: Boolean,
    showProgressIndicator: Boolean,
    checkIfLanguageHasChangedAndDoTheNeedful: () -> Unit,
    enableServiceStatusButton: () -> Unit,
    disableServiceStatusButton: () -> Unit,
    setIsLoadingViewStatus: (Boolean) -> Unit,
    switchImageEnable: Boolean,
    switchImageClick: () -> Unit,
    isTablet: Boolean,
    isFoldable: Boolean,
    textForTotalAdsBlocked: String,
    textForTrackersBlocked: String,
    textForDataSaved: String,
    navigateToDeskTop: () -> Unit,
    navigateToBlockYouTube: () -> Unit,
    enableVpn: () -> Unit
) {
    SetUpUiBasedOnStatus(
        isTabletLandScape = isTabletLandScape,
        switchImage = R.drawable.red_button,
        primaryText = L.t("Ad blocking is <font color='#FA1941'>OFF</font> for all websites"),
        secondaryText = "",
        showProgressIndicator = showProgressIndicator,
        amberServiceStatusRelatedWidgetGroup = false,
        widgetGroupAssociatedWithStats = true,
        switchImageEnable = switchImageEnable,
        switchImageClick = switchImageClick,
        isTablet = isTablet,
        isFoldable = isFoldable,
        textForTotalAdsBlocked = textForTotalAdsBlocked,
        textForTrackersBlocked = textForTrackersBlocked,
        textForDataSaved = textForDataSaved,
        navigateToDeskTop = navigateToDeskTop,
        navigateToBlockYouTube = navigateToBlockYouTube,
        enableVpn = enableVpn,
        showSlider = true,
        isAdBlockOn = false,
    )
    // These calls follow SetUpUiBasedOnStatus on every composition of the Red view, so the
    // language check and the notification cancel repeat whenever the screen recomposes in this
    // state.
    checkIfLanguageHasChangedAndDoTheNeedful()
    App.instance.performanceStatsForUserAttention?.redStatusOnDashBoardShowing = true
    App.instance.performanceStatsForUserAttention?.cancelDailyStatsNotification()
    if (showProgressIndicator) {
        setIsLoadingViewStatus(false)
        disableServiceStatusButton()
    } else {
        setIsLoadingViewStatus(true)
        enableServiceStatusButton()
    }
}

/**
 * Provides the layout shared by the three states. amberServiceStatusRelatedWidgetGroup adds the
 * two HTML lines and the Enable Now button, widgetGroupAssociatedWithStats adds the three stat
 * rows, and showSlider adds the NotificationPager below the scrolling area. Every caller in this
 * file sets the first two flags opposite to each other. switchImage defaults to red_button, but
 * each caller passes its own.
 */
@Composable
private fun SetUpUiBasedOnStatus(
    isTabletLandScape: Boolean,
    switchImage: Int = R.drawable.red_button,
    primaryText: String,
    secondaryText: String,
    showProgressIndicator: Boolean,
    amberServiceStatusRelatedWidgetGroup: Boolean,
    widgetGroupAssociatedWithStats: Boolean,
    switchImageEnable: Boolean,
    switchImageClick: () -> Unit,
    isTablet: Boolean,
    isFoldable: Boolean,
    textForTotalAdsBlocked: String,
    textForTrackersBlocked: String,
    textForDataSaved: String,
    showSlider: Boolean,
    isAdBlockOn: Boolean,
    navigateToDeskTop: () -> Unit,
    navigateToBlockYouTube: () -> Unit,
    enableVpn: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The upper column scrolls vertically. On phones and foldables it also takes weight(1f)
        // and fills the space above the pager. On non-foldable tablets it keeps its content
        // height, so the weighted Spacer below can push the pager down in portrait.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .let {
                    if (isTablet && !isFoldable) it
                    else it.weight(1f)
                }
        ) {
            // The whole padded row around the switch is the tap target. It reacts only when
            // switchImageEnable is true and sends the tap to switchImageClick, which the screen
            // wires to serviceStatusAction.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .clickable(
                        enabled = switchImageEnable,
                        onClick = switchImageClick
                    ),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = switchImage),
                    contentDescription = "Switch button",
                    modifier = Modifier.size(size = if (isTablet && !isTabletLandScape) 200.dp else 130.dp),
                    contentScale = ContentScale.Crop
                )
                // The progress ring has the same size as the switch image, and the Box centres
                // both, so it draws as a 0.5 dp ring over the button: 200 dp on a portrait tablet,
                // 130 dp everywhere else, including a landscape tablet.
                if (showProgressIndicator) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(size = if (isTablet && !isTabletLandScape) 200.dp else 130.dp),
                        color = colorDarkGray,
                        strokeWidth = 0.5.dp,
                    )
                }
            }
            // This is the same height-based gap as under the logo, but with smaller factors. A 720
            // dp tall phone gets 720 × 0.04 = 28.8, truncated to 28 dp, and a foldable always gets
            // 0.02 whatever its tablet flag.
            Spacer(
                modifier = Modifier
                    .padding(
                        top = (LocalConfiguration.current.screenHeightDp * when {
                            isTablet && !isTabletLandScape && !isFoldable -> {
                                0.07
                            }
                            isFoldable -> {
                                0.02
                            }
                            else -> 0.04
                        }).toInt()
                            .dp
                    )
            )

            // The primary and secondary lines appear only in the amber group. The larger tablet
            // font sizes apply only to a tablet in landscape; a portrait tablet uses the phone
            // sizes.
            if (amberServiceStatusRelatedWidgetGroup) {
                HtmlText(
                    html = primaryText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = spacing_055),
                    style = TextStyle(
                        color = darkerGray,
                        fontSize = if (isTabletLandScape) tabletLargeText else phoneLargeText,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    ),
                )

                HtmlText(
                    html = secondaryText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = spacing_055,
                            top = spacing_07,
                            end = spacing_055
                        ),
                    style = TextStyle(
                        color = darkerGray,
                        fontSize = if (isTabletLandScape) tabletMediumText else phoneMediumText,
                        textAlign = TextAlign.Center
                    ),
                )
            }

            // The three stat rows are centred as one column, each with spacing_04 above it, and
            // show the observed texts for ads blocked, trackers blocked and data saved.
            if (widgetGroupAssociatedWithStats) {
                Column(
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                ) {
                    StatusText(
                        modifier = Modifier.padding(top = spacing_04).wrapContentSize(),
                        isTablet = isTablet,
                        image = R.drawable.stat1_ads_blocked_icon,
                        text = textForTotalAdsBlocked,
                    )
                    StatusText(
                        modifier = Modifier.padding(top = spacing_04).wrapContentSize(),
                        isTablet = isTablet,
                        image = R.drawable.stat2_trackers_blocked_icon,
                        text = textForTrackersBlocked,
                    )
                    StatusText(
                        modifier = Modifier.padding(top = spacing_04).wrapContentSize(),
                        isTablet = isTablet,
                        image = R.drawable.stat3_data_saved_icon,
                        text = textForDataSaved,
                    )
                }
            }

            if (amberServiceStatusRelatedWidgetGroup) {
                // The Enable Now font size depends on isTablet alone, unlike the text lines above,
                // which also require landscape. Tapping it calls enableVpn, and its width never
                // drops below 160 dp.
                ActionButton(
                    label = L.t("Enable Now"),
                    modifier = Modifier
                        .defaultMinSize(minWidth = 160.dp)
                        .align(alignment = Alignment.CenterHorizontally)
                        .padding(top = spacing_05),
                    onActionClick = enableVpn,
                    buttonBackgroundColor = colorLightGreen,
                    buttonStyle = MaterialTheme.typography.button.copy(
                        fontSize = if (isTablet) tabletLargeText else phoneLargeText,
                        fontWeight = FontWeight.Medium
                    ),
                )
            }
        }
        // On a portrait tablet, a weighted Spacer takes the free height so the pager sits at the
        // bottom. Non-foldable tablets also give the pager 70 dp of top padding; phones and
        // foldables give none.
        if (showSlider) {
            if (isTablet && !isTabletLandScape) {
                Spacer(
                    modifier = Modifier.weight(1f)
                )
            }
            // adBlockingIsOn is true only when the Green wrapper composes this layout and false
            // for Red. The Amber wrapper never shows the pager.
            NotificationPager(
                isTablet = isTablet,
                isTabletLandscape = isTabletLandScape,
                adBlockingIsOn = isAdBlockOn,
                navigateToDeskTop = navigateToDeskTop,
                navigateToBlockYouTube = navigateToBlockYouTube,
                modifier = Modifier.padding(top = if (isTablet && !isFoldable) 70.dp else 0.dp)
            )
        }
    }
}

/**
 * Draws one stat row: a 64 dp wide icon followed by the HTML text, top-aligned so that longer text
 * grows downward from the icon's top edge. The font is 18 sp on tablets and 15 sp elsewhere.
 */
@Composable
private fun StatusText(
    modifier: Modifier,
    isTablet: Boolean,
    image: Int,
    text: String
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = painterResource(id = image),
            contentDescription = "Image",
            modifier = Modifier.width(64.dp)
        )
        HtmlText(
            text,
            style = TextStyle(
                color = colorLightBlackText, fontSize = with(isTablet) {
                    // with(isTablet) binds the flag as this, so this if chooses the tablet size.
                    if (this) 18.sp else 15.sp
                }
            )
        )
    }
}

/**
 * Shows error as a snackbar with an OK action by launching into the given scope, so it can be
 * called from code that is not itself suspending. showSnackbar suspends until the snackbar is
 * dismissed, and a call made while one is visible waits its turn. The result is discarded, so
 * tapping OK has no extra effect.
 */
fun showSnackBar(
    error: String,
    coroutineScope: CoroutineScope,
    scaffoldState: ScaffoldState
) {
    coroutineScope.launch {
        scaffoldState.snackbarHostState.showSnackbar(
            error,
            "OK"
        )
    }
}

/**
 * Runs the side effect for one dashboard event and then reports the event's type. In both
 * branches, the navigation or service start is invoked before onEventConsumed.
 */
@Composable
private fun HandleEvents(
    event: DashboardViewModel.DashBoardEvent,
    onEventConsumed: (DashboardViewModel.DashBoardEvent.EventType) -> Unit,
    navigateToHttps: () -> Unit,
    startServiceAction: () -> Unit,
) {
    when (event) {
        is DashboardViewModel.DashBoardEvent.NavigateToHttps -> {
            navigateToHttps()
            onEventConsumed(event.type)
        }

        is DashboardViewModel.DashBoardEvent.StartServiceAction -> {
            startServiceAction()
            onEventConsumed(event.type)
        }
    }
}

/**
 * Follows the same pattern for MainViewModel events. Only NavigateToSettingsScreen is matched, so
 * an event of any other type would be neither acted on nor reported as consumed.
 */
@Composable
private fun HandleMainEvents(
    event: MainViewModel.MainEvent,
    onEventConsumed: (MainViewModel.MainEvent.EventType) -> Unit,
    navigateToSettings: () -> Unit
) {
    when (event) {
        is MainViewModel.MainEvent.NavigateToSettingsScreen -> {
            navigateToSettings()
            onEventConsumed(event.type)
        }
    }
}
