/*
 * Draws a square-cornered Material button that shows a text label and passes clicks to the
 * caller's callback; the caller supplies the modifier, background color and text style.
 */
package com.av.adblocker.ui.compose.component.button

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun ActionButton(
    modifier: Modifier,
    buttonBackgroundColor: Color,
    onActionClick: () -> Unit,
    label: String,
    buttonStyle : TextStyle,
    enable: Boolean = true,
    textVerticalPadding: Dp = 6.dp
) {
    val buttonShape = RoundedCornerShape(0.dp)

    // The disabled background reuses the enabled color, so a disabled button keeps its background
    // and differs mainly in not reacting to clicks.
    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = buttonBackgroundColor,
        disabledBackgroundColor = buttonBackgroundColor
    )

    Button(
        onClick = { onActionClick() },
        modifier = modifier,
        enabled = enable,
        shape = buttonShape,
        colors = buttonColors
    ) {
        // Vertical padding, 6 dp by default, adds space above and below the label inside the
        // button.
        Text(
            text = label,
            modifier = Modifier.padding(vertical = textVerticalPadding),
            style = buttonStyle
        )
    }
}
