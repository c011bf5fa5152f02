// Stand-in for androidx.compose.animation.core.animateTextUnitAsState, which the splash screen
// calls but no Compose version provides: animateValueAsState with a TextUnit converter (sp).
package androidx.compose.animation.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

private val TextUnitToVector: TwoWayConverter<TextUnit, AnimationVector1D> = TwoWayConverter(
    convertToVector = { AnimationVector1D(it.value) },
    convertFromVector = { it.value.sp }
)

@Composable
fun animateTextUnitAsState(
    targetValue: TextUnit,
    animationSpec: AnimationSpec<TextUnit> = spring(),
    label: String = "TextUnitAnimation",
    finishedListener: ((TextUnit) -> Unit)? = null
): State<TextUnit> = animateValueAsState(
    targetValue,
    TextUnitToVector,
    animationSpec,
    label = label,
    finishedListener = finishedListener
)
