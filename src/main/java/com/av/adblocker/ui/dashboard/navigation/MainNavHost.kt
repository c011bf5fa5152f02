package com.av.adblocker.ui.dashboard.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.av.adblocker.ui.MainViewModel
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.dashboard.BlockerDashBoardDestination
import com.av.adblocker.ui.dashboard.DashBoardDestination
import com.av.adblocker.ui.dashboard.DashboardViewModel
import com.av.adblocker.ui.desktop.DesktopItemsDestination
import com.av.adblocker.ui.filters.navigation.FilterNavHost
import com.av.adblocker.ui.login.registration.NewAcctRegistrationDestination
import com.av.adblocker.ui.settings.SettingsDestination
import com.av.adblocker.ui.whitelist.AllowListDestination
import com.av.adblocker.ui.youtubeplayerwithnoads.BlockYoutubeAdsInstructionDestination

@Composable
fun MainNavHost(
    windowInfo: WindowInfo,
    destinationState: MainDestinationState,
    startDestination: String?,
    dashboardViewModel: DashboardViewModel,
    mainViewModel: MainViewModel,
    shareApp: () -> Unit,
    shareViaWeb: () -> Unit,
    navigateToLogin: () -> Unit,
    navigateToCreateAccount: () -> Unit,
    sendDiagnostics: () -> Unit,
    navigateToHttps: () -> Unit,
    startServiceStatusAction: () -> Unit,
    navigateToWelcomeActivity: () -> Unit,
    navigateToPayWall: () -> Unit,
) {
    // A null start falls back to the dashboard route.
    val start = startDestination ?: DashBoardDestination.route
    // Remembered with every input the builder captures, so NavHost keeps the same graph builder
    // across recompositions. Any new value used inside must be added to these keys, or the builder
    // will keep capturing its old value.
    val createGraph: NavGraphBuilder.() -> Unit =
        remember(dashboardViewModel, mainViewModel, windowInfo, destinationState, shareApp, shareViaWeb, navigateToLogin, navigateToCreateAccount, sendDiagnostics, navigateToHttps, startServiceStatusAction, navigateToWelcomeActivity, navigateToPayWall) {
            {
                DashBoardDestination.dashBoardGraph(
                    this,
                    dashboardViewModel,
                    mainViewModel,
                    windowInfo,
                    onViewDesktopOffersClicked = {
                        destinationState.navigate(
                            DesktopItemsDestination
                        )
                    },
                    onViewBlockAdsYoutubeClicked = {
                        destinationState.navigate(
                            BlockYoutubeAdsInstructionDestination
                        )
                    },
                    shareApp,
                    onSettingsIconClicked = {
                        destinationState.navigate(SettingsDestination)
                    },
                    shareViaWeb,
                    navigateToLogin
                )

                BlockerDashBoardDestination.blockerDashBoardGraph(
                    this,
                    windowInfo,
                    onSettingsIconClicked = { destinationState.navigate(SettingsDestination) },
                    shareApp,
                    onViewBlockAdsYoutubeClicked = { destinationState.navigate(BlockYoutubeAdsInstructionDestination) },
                    mainViewModel,
                    navigateToCreateAccount,
                    sendDiagnostics
                )

                SettingsDestination.settingsGraph(
                    this,
                    windowInfo,
                    onBackNavigationClicked = { destinationState.navigateUp() },
                    navigateToHttps,
                    startServiceStatusAction,
                    onDesktopOffersClick = { destinationState.navigate(DesktopItemsDestination) },
                    onWhitelistClicked = { destinationState.navigate(AllowListDestination) },
                    onGroupClicked = { destinationState.navController.navigate("filter_groups") },
                    navigateToWelcomeActivity
                )



                AllowListDestination.allowListGraph(this, windowInfo, onBackPress = {
                    destinationState.navigateUp()
                })

                // This literal route must match the one Settings navigates to through
                // onGroupClicked. Renaming one without the other leaves the group screen
                // unreachable.
                composable("filter_groups") {
                    // Remembered so FilterNavHost receives the same callback instance on each
                    // recomposition of this entry.
                    val onBackPress = remember(destinationState) { { destinationState.navigateUp() } }
                    FilterNavHost(
                        windowInfo,
                        onBackPress = onBackPress
                    )
                }


                BlockYoutubeAdsInstructionDestination.blockYoutubeAdsInstructionsGraph(
                    this,
                    windowInfo,
                    onBackNavigationClicked = { destinationState.navigateUp() }
                )

                DesktopItemsDestination.desktopItemGraph(
                    this,
                    windowInfo,
                    onBackNavigationClicked = { destinationState.navigateUp() },
                    openPayWall = navigateToPayWall
                )

                NewAcctRegistrationDestination.newAcctRegisterGraph(
                    this,
                    windowInfo,
                    onBackNavigationClicked = { destinationState.navigateUp() }
                )
            }
        }

    // start must be one of the routes registered in createGraph, or NavHost cannot resolve its
    // start destination.
    NavHost(navController = destinationState.navController, startDestination = start, builder = createGraph)
}
