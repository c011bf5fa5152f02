/*
 * Builds the navigation actions from the settings screen: one to filters that carries a filtersFor
 * string defaulting to "browsers", and one to desktop with no arguments.
 */
package com.av.adblocker.ui.settings

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.av.adblocker.R

class SettingsFragmentDirections private constructor() {
  companion object {
    fun actionSettingsToFilters(filtersFor: String = "browsers"): NavDirections =
        ActionSettingsToFilters(filtersFor)

    fun actionSettingsToDesktop(): NavDirections = ActionOnlyNavDirections(R.id.action_settings_to_desktop)
  }

  private data class ActionSettingsToFilters(val filtersFor: String = "browsers") : NavDirections {
    override val arguments: Bundle
      get() {
      // A new Bundle is built on each read, so it always holds the current filtersFor.
      val result = Bundle()
      result.putString("filtersFor", this.filtersFor)
      return result
    }

    override val actionId: Int = R.id.action_settings_to_filters
  }
}
