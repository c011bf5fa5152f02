/*
 * Builds the app's Material theme, choosing a dark or light palette built from the same brand
 * colors and picking typography from the current window width class.
 */
package com.av.adblocker.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import com.av.adblocker.ui.compose.component.common.rememberWindowInfo

private val DarkColorPalette = darkColors(
    primary = brandColorPrimary,
    primaryVariant = brandColorPrimaryDark,
    secondary = colorLine,
    secondaryVariant = brandSecondaryColor,
)

private val LightColorPalette = lightColors(
    primary = brandColorPrimary,
    primaryVariant = brandColorPrimaryDark,
    secondary = colorLine,
    secondaryVariant = brandSecondaryColor,
)

@Composable
fun AdBlockerTheme(
    darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable() () -> Unit
) {
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }

    // Typography follows window width: a Compact width gets smartPhoneTypography, and any other
    // width class gets tabletTypography.
    MaterialTheme(
        colors = colors,
        typography = if (rememberWindowInfo().screenWidthInfo == WindowWidthSizeClass.Compact) smartPhoneTypography else tabletTypography,
        shapes = shapes,
        content = content
    )
}
