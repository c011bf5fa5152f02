/*
 * Supplies NavDirections for the dashboard's settings, paywall, HTTPS, desktop and YouTube-ad
 * instruction actions, each wrapping one generated action ID in ActionOnlyNavDirections, so none
 * carries arguments; the settings and paywall IDs match those in
 * BlockerDashboardFragmentDirections.
 */
package com.av.adblocker.ui.dashboard

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.av.adblocker.R

class DashboardFragmentDirections private constructor() {
  companion object {
    fun actionDashboardToSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Dashboard_to_Settings)

    fun actionDashboardToPaywall(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Dashboard_to_Paywall)

    fun actionDashboardToHttps(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Dashboard_to_Https)

    fun actionNavigationDashboardToNavigationDesktop(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_dashboard_to_navigation_desktop)

    fun actionNavigationDashboardToBlockYouTubeAdsInstructionsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_dashboard_to_blockYouTubeAdsInstructionsFragment)
  }
}
