/*
 * Builds the main navigation graph on the controller held by MainDestinationState, starting at the
 * given route or at the dashboard route when none is passed. Each screen contributes its routes
 * through a graph extension called inside with(destination), so that destination's members are in
 * scope. Links between screens go through destinationState.navigate. Back and dismiss actions go
 * through navigateUp, which stops at the start destination. Actions that leave this graph, such as
 * login, paywall or sharing, come in as callbacks from the caller. The filter screens live under
 * the literal route "filter_groups" and run their own FilterNavHost.
 */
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
    // A null start, for example when no deep route was requested, falls back to the dashboard.
    val start = startDestination ?: DashBoardDestination.route
    // Keyed on every value the builder captures, so the graph lambda is reused across
    // recompositions and replaced only when one of them changes identity.
    val createGraph: NavGraphBuilder.() -> Unit =
        remember(dashboardViewModel, mainViewModel, windowInfo, destinationState, shareApp, shareViaWeb, navigateToLogin, navigateToCreateAccount, sendDiagnostics, navigateToHttps, startServiceStatusAction, navigateToWelcomeActivity, navigateToPayWall) {
            {
                // Named and positional arguments are mixed here, which Kotlin accepts only while
                // each named argument stays at its own parameter position, so the order must
                // follow dashBoardGraph's parameter list.
                with(DashBoardDestination) { dashBoardGraph(
                    dashboardViewModel,
                    mainViewModel,
                    windowInfo,
                    navigateToDeskTop = {
                        destinationState.navigate(
                            DesktopItemsDestination
                        )
                    },
                    navigateToBlockYouTube = {
                        destinationState.navigate(
                            BlockYoutubeAdsInstructionDestination
                        )
                    },
                    shareApp,
                    navigateToSettings = {
                        destinationState.navigate(SettingsDestination)
                    },
                    navigateToHttps,
                    startServiceStatusAction
                ) }

                // The blocker dashboard links to settings and the YouTube guide and passes the
                // welcome and paywall callbacks through unchanged.
                with(BlockerDashBoardDestination) { blockerDashBoardGraph(
                    windowInfo,
                    openSettingsScreen = { destinationState.navigate(SettingsDestination) },
                    shareApp,
                    openYouTubeGuidePage = { destinationState.navigate(BlockYoutubeAdsInstructionDestination) },
                    mainViewModel,
                    navigateToWelcomeActivity,
                    navigateToPayWall
                ) }

                // The filter link navigates by a raw route string, which must stay identical to
                // the route registered for composable below.
                with(SettingsDestination) { settingsGraph(
                    windowInfo,
                    onBackPressed = { destinationState.navigateUp() },
                    navigateToLogin,
                    navigateToCreateAccount,
                    navigateToSettingsDesktop = { destinationState.navigate(DesktopItemsDestination) },
                    navigateToAllowListScreen = { destinationState.navigate(AllowListDestination) },
                    navigateToFilterScreen = { destinationState.navController.navigate("filter_groups") },
                    sendDiagnostics
                ) }



                with(AllowListDestination) { allowListGraph(windowInfo, onBackPressed = {
                    destinationState.navigateUp()
                }) }

                // Registers the filter entry directly, without a destination object, and nests a
                // separate FilterNavHost inside it.
                composable("filter_groups") {
                    // Remembered so the same back lambda is handed to FilterNavHost on each
                    // recomposition until destinationState changes.
                    val onBackPress = remember(destinationState) { { destinationState.navigateUp() } }
                    FilterNavHost(
                        windowInfo,
                        onBackPressed = onBackPress
                    )
                }


                with(BlockYoutubeAdsInstructionDestination) { blockYoutubeAdsInstructionsGraph(
                    windowInfo,
                    onBackPressed = { destinationState.navigateUp() }
                ) }

                // The desktop screen's share action is wired to shareViaWeb rather than to
                // shareApp.
                with(DesktopItemsDestination) { desktopItemGraph(
                    windowInfo,
                    onBackPressed = { destinationState.navigateUp() },
                    shareApp = shareViaWeb
                ) }

                // Dismissing registration pops back through navigateUp, so it cannot remove the
                // start destination.
                with(NewAcctRegistrationDestination) { newAcctRegisterGraph(
                    windowInfo,
                    dismissScreen = { destinationState.navigateUp() }
                ) }
            }
        }

    // The controller and start route come from outside, while the builder above supplies every
    // route the host can reach.
    NavHost(navController = destinationState.navController, startDestination = start, builder = createGraph)
}
