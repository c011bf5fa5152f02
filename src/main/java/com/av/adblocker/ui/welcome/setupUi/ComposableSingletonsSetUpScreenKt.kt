/*
 * Holds a preview lambda that renders SetUpScreen with fixed flags and no-op callbacks.
 */
package com.av.adblocker.ui.welcome.setupUi

import androidx.compose.runtime.Composable

internal object ComposableSingletonsSetUpScreenKt {
  val setUpScreenPreview: @Composable () -> Unit = {
      SetUpScreen(true, true, {}, {}, {}, {})
  }
}
