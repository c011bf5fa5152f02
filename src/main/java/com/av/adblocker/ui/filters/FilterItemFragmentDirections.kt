/*
 * Supplies the argument-free navigation action from the filters screen to the paywall.
 */
package com.av.adblocker.ui.filters

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.av.adblocker.R

class FilterItemFragmentDirections private constructor() {
  companion object {
    fun actionFiltersToPaywall(): NavDirections =
        ActionOnlyNavDirections(R.id.action_Filters_to_Paywall)
  }
}
