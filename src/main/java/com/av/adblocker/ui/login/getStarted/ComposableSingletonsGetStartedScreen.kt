/*
 * Holds a composable lambda showing GetStartedScreen with false flags, no-op callbacks and an
 * empty list.
 */
package com.av.adblocker.ui.login.getStarted

import androidx.compose.runtime.Composable

internal object ComposableSingletonsGetStartedScreenKt {
  val lambda: @Composable () -> Unit = {
    GetStartedScreen(false, false, false, { }, { }, { }, false, emptyList())
  }
}
