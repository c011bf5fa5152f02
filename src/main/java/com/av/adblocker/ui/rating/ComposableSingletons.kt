/*
 * Holds one stored composable lambda that shows RatingScreen with false as its only argument.
 */
package com.av.adblocker.ui.rating

import androidx.compose.runtime.Composable

object ComposableSingletons {

    object RatingDialogKt {

        internal val lambda1915172880: @Composable () -> Unit = { RatingScreen(false) }
    }
}
