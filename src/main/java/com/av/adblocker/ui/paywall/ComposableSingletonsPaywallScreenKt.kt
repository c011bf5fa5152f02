/*
 * Holds one stored composable that shows the paywall screen with fixed sample arguments.
 */
package com.av.adblocker.ui.paywall

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$PaywallScreenKt` {
    internal val `lambda$371752207`: @Composable () -> Unit = {
        PaywallScreen(false, true, true, true, "200", true, {}, {}, {})
    }
}
