// Stand-in for com.gowtham.ratingbar (compose-ratingbar), which no registry here serves: the
// members the rating dialog calls.
package com.gowtham.ratingbar

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Whole stars only; the app asks for nothing else. */
enum class StepSize { ONE }

sealed class RatingBarStyle {
    /** Stars filled with the active or inactive colour, inactive ones outlined. */
    object Normal : RatingBarStyle()
}

/** Fluent settings of a RatingBar; each setter returns this config. */
class RatingBarConfig {
    var activeColor: Color = Color(0xFFFFC107)
        private set
    var inactiveColor: Color = Color(0xFFBDBDBD)
        private set
    var inactiveBorderColor: Color = Color(0xFFBDBDBD)
        private set
    var hideInactiveStars: Boolean = false
        private set
    var stepSize: StepSize = StepSize.ONE
        private set
    var numStars: Int = 5
        private set
    var isIndicator: Boolean = false
        private set
    var size: Dp = 26.dp
        private set
    var padding: Dp = 2.dp
        private set
    var style: RatingBarStyle = RatingBarStyle.Normal
        private set

    fun activeColor(value: Color) = apply { activeColor = value }
    fun inactiveColor(value: Color) = apply { inactiveColor = value }
    fun inactiveBorderColor(value: Color) = apply { inactiveBorderColor = value }
    fun hideInactiveStars(value: Boolean) = apply { hideInactiveStars = value }
    fun stepSize(value: StepSize) = apply { stepSize = value }
    fun numStars(value: Int) = apply { numStars = value }
    fun isIndicator(value: Boolean) = apply { isIndicator = value }
    fun size(value: Dp) = apply { size = value }
    fun padding(value: Dp) = apply { padding = value }
    fun style(value: RatingBarStyle) = apply { style = value }
}
