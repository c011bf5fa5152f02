/*
 * Route strings that name the three filter screens in FilterNavHost's graph.
 */
package com.av.adblocker.ui.filters.navigation

object FiltersNavigation {
    const val FilterGroupsRoute = "filter_groups"

    const val FilterListRoute = "filter_list"

    const val FilterDetailRoute = "filter_detail"
}
