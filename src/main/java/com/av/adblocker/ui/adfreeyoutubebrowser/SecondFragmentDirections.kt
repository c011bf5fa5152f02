/*
 * Builds navigation directions for moving from the second fragment back to the first, carrying
 * only an action ID.
 */
package com.av.adblocker.ui.adfreeyoutubebrowser

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.av.adblocker.R

public class SecondFragmentDirections private constructor() {
  public companion object {
    /**
     * No arguments travel with this action.
     */
    public fun actionSecondFragmentToFirstFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_SecondFragment_to_FirstFragment)
  }
}
