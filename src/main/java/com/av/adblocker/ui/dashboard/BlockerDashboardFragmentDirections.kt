/*
 * Builds argument-free directions for the dashboard's welcome, settings and paywall actions, each
 * wrapping a generated action ID in ActionOnlyNavDirections.
 */
package com.av.adblocker.ui.dashboard

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.av.adblocker.R

class BlockerDashboardFragmentDirections private constructor() {
  companion object {
    fun actionDashboardToWelcome(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Dashboard_to_Welcome)

    fun actionDashboardToSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Dashboard_to_Settings)

    fun actionDashboardToPaywall(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Dashboard_to_Paywall)
  }
}
