package com.av.adblocker.ui.dashboard

import androidx.compose.ui.graphics.Color

/**
 * One carousel tile; the tile lists of NotificationPager build them.
 */
data class CarousalData(
    var icon: Int,
    var title: String,
    var description: String,
    var backgroundColour:Color,
    var outlineColor: Color
)
