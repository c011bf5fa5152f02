/*
 * Fills the available space with a Material surface whose color defaults to transparent, and draws
 * the given content inside it with absolute elevation reset to zero.
 */
package com.av.adblocker.ui.compose.component.background

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.LocalAbsoluteElevation
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun AdblockBackground(
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    content: @Composable () -> Unit
) {
    // An unspecified color maps to transparent, so without an explicit color the background shows
    // whatever lies behind it.
    Surface(
        modifier = modifier.fillMaxSize(),
        color = if (color == Color.Unspecified) Color.Transparent else color
    ) {
        // Reset the absolute elevation so content inside gets no elevation overlay
        CompositionLocalProvider(
            LocalAbsoluteElevation provides 0.dp
        ) {
            content()
        }
    }
}
