package com.av.adblocker.ui.compose.component.common

import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.ui.unit.Dp

/**
 * The window's size classes and dp size (see rememberWindowInfo). A tablet has neither a compact
 * width nor a compact height, so a phone in landscape is not one; a foldable (opened) has a
 * medium width and a medium height. Callers read isTablet and isLandscape both as properties and
 * as calls, hence the functions of the same names.
 */
class WindowInfo(
    val screenWidthInfo: WindowWidthSizeClass,
    val screenHeightInfo: WindowHeightSizeClass,
    val screenWidth: Dp,
    val screenHeight: Dp,
    @get:JvmName("landscape") val isLandscape: Boolean
) {
    @get:JvmName("tablet")
    val isTablet: Boolean = screenWidthInfo != WindowWidthSizeClass.Compact &&
            screenHeightInfo != WindowHeightSizeClass.Compact

    val isFoldable: Boolean = screenWidthInfo == WindowWidthSizeClass.Medium &&
            screenHeightInfo == WindowHeightSizeClass.Medium

    fun isTablet(): Boolean = isTablet

    fun isLandscape(): Boolean = isLandscape
}
