/*
 * Builds navigation directions for moving from the first fragment to the second, carrying only an
 * action ID.
 */
package com.av.adblocker.ui.adfreeyoutubebrowser

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.av.adblocker.R

public class FirstFragmentDirections private constructor() {
  public companion object {
    /**
     * No arguments travel with this action.
     */
    public fun actionFirstFragmentToSecondFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_FirstFragment_to_SecondFragment)
  }
}
