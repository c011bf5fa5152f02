/*
 * Hosts the groups, list and detail filter screens in a Compose navigation graph that starts at
 * groups. Each screen's trailing callback pushes the next route, so control moves groups → list →
 * detail. Back on list and detail pops one screen, while back on groups goes to the caller's
 * onBackPressed. The windowInfo value is passed unchanged to every screen.
 */
package com.av.adblocker.ui.filters.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.filters.FilterDetailRoute
import com.av.adblocker.ui.filters.FilterGroupsRoute
import com.av.adblocker.ui.filters.FilterListRoute
import com.av.adblocker.ui.filters.FilterViewModel

/**
 * Default controller for FilterNavHost; a caller can pass its own controller instead.
 */
@Composable
fun rememberFilterNavHostController(): NavHostController {
    val navController = rememberNavController()
    return navController
}

@Composable
fun FilterNavHost(
    windowInfo: WindowInfo,
    navController: NavHostController = rememberFilterNavHostController(),
    onBackPressed: () -> Unit
) {
    // Every filter screen shares one FilterViewModel scoped to the parent graph's back stack entry.
    NavHost(navController = navController, startDestination = FiltersNavigation.FilterGroupsRoute) {
        composable(FiltersNavigation.FilterGroupsRoute) {
            // Keyed on the entry, so the lookup runs once per entry rather than on every
            // recomposition; the parent is the NavHost graph, which holds every destination here.
            val parentEntry = remember(it) {
                navController.getBackStackEntry(it.destination.parent!!.id)
            }
            val viewModel: FilterViewModel = hiltViewModel(parentEntry)
            FilterGroupsRoute(viewModel, windowInfo, onBackPressed) {
                navController.navigate(FiltersNavigation.FilterListRoute)
            }
        }
        composable(FiltersNavigation.FilterListRoute) {
            val parentEntry = remember(it) {
                navController.getBackStackEntry(it.destination.parent!!.id)
            }
            val viewModel: FilterViewModel = hiltViewModel(parentEntry)
            // Back pops to the groups screen instead of leaving the host.
            FilterListRoute(viewModel, windowInfo, onBackPressed = {navController.popBackStack()}) {
                navController.navigate(FiltersNavigation.FilterDetailRoute)
            }
        }
        composable(FiltersNavigation.FilterDetailRoute) {
            val parentEntry = remember(it) {
                navController.getBackStackEntry(it.destination.parent!!.id)
            }
            val viewModel: FilterViewModel = hiltViewModel(parentEntry)
            // The detail screen has no forward action; back returns to the list.
            FilterDetailRoute(viewModel, windowInfo, onBackPressed = {navController.popBackStack()})

        }
    }
}
