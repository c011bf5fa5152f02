// Stand-in for com.gowtham.ratingbar (compose-ratingbar), which no registry here serves: a row of
// config.numStars stars; tapping star n (unless config.isIndicator) reports n through
// onValueChange and then onRatingChanged.
package com.gowtham.ratingbar

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

@Composable
fun RatingBar(
    value: Float,
    modifier: Modifier = Modifier,
    config: RatingBarConfig = RatingBarConfig(),
    onValueChange: (Float) -> Unit,
    onRatingChanged: (Float) -> Unit
) {
    Row(modifier = modifier) {
        for (star in 1..config.numStars) {
            // A star is filled only when its whole index is at most value, so 3.5 shows three
            // filled stars; the library fills part of a star for a fractional value.
            val active = star <= value
            var starModifier = Modifier
                .padding(config.padding)
                .size(config.size)
                .semantics { contentDescription = "Star $star" }
            if (!config.isIndicator) {
                // Only a tap sets the rating in this stub; the library also follows a drag across
                // the stars.
                starModifier = starModifier.clickable {
                    onValueChange(star.toFloat())
                    onRatingChanged(star.toFloat())
                }
            }
            Canvas(modifier = starModifier) {
                if (active || !config.hideInactiveStars) {
                    val path = starPath(size)
                    drawPath(path, if (active) config.activeColor else config.inactiveColor)
                    if (!active) {
                        drawPath(path, config.inactiveBorderColor, style = Stroke(width = 1.5f))
                    }
                }
            }
        }
    }
}

/** A five-pointed star filling the square of the given size, point up. */
private fun starPath(size: Size): Path {
    val outer = min(size.width, size.height) / 2f
    val inner = outer * 0.4f
    val cx = size.width / 2f
    val cy = size.height / 2f
    return Path().apply {
        for (i in 0 until 10) {
            val r = if (i % 2 == 0) outer else inner
            val angle = Math.PI * (i * 36.0 - 90.0) / 180.0
            val x = cx + (r * cos(angle)).toFloat()
            val y = cy + (r * sin(angle)).toFloat()
            if (i == 0) moveTo(x, y) else lineTo(x, y)
        }
        close()
    }
}
