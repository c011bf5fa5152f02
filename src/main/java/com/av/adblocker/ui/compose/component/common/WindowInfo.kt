/*
 * Builds a remembered WindowInfo from the current configuration for adaptive layouts. Material 3
 * width and height size classes are derived from the screen size in dp and passed along with the
 * raw dp size and an orientation flag.
 */
package com.av.adblocker.ui.compose.component.common

import android.content.res.Configuration
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
@Composable
fun rememberWindowInfo(): WindowInfo {
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    // Compute the WindowSizeClass here
    val windowSizeClass = WindowSizeClass.calculateFromSize(
        DpSize(configuration.screenWidthDp.dp, configuration.screenHeightDp.dp)
    )

    // Create WindowInfo with the pre-calculated width and height size classes
    return remember(configuration.screenWidthDp, configuration.screenHeightDp, isLandscape) {
        WindowInfo(
            windowSizeClass.widthSizeClass,
            windowSizeClass.heightSizeClass,
            configuration.screenWidthDp.dp,
            configuration.screenHeightDp.dp,
            isLandscape
        )
    }
}
