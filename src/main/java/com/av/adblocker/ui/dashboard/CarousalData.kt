package com.av.adblocker.ui.dashboard

import androidx.compose.ui.graphics.Color

/**
 * The constructor is private, so instances can only be created inside this class.
 */
data class CarousalData private constructor(
    var icon: Int,
    var title: String,
    var description: String,
    var backgroundColour:Color,
    var outlineColor: Color
)
