/*
 * Wraps drawable resources in small Compose images shared by screens: a stretched full-screen
 * background, a logo placed entirely by the caller's modifier, and back and close icons that run a
 * caller-given callback when tapped. Callers decide layout through the modifier parameters.
 */
package com.av.adblocker.ui.compose.component.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.av.adblocker.R

@Composable
fun BackgroundImage() {
    // FillBounds scales width and height separately to fill the whole area, so the drawable is
    // stretched, not cropped, when its proportions differ from the screen's.
    Image(
        painter = painterResource(R.drawable.ic_background_4x),
        contentDescription = "Background image",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.FillBounds,
    )
}

@Composable
fun BrandLogoImage(modifier: Modifier) {
    Image(
        painter = painterResource(R.drawable.login_logo),
        contentDescription = "Brand logo",
        modifier = modifier,
    )
}

@Composable
fun BackImage(
    modifier: Modifier = Modifier,
    onBackPressed: () -> Unit
) {

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Remembered so the same source survives recomposition; together with indication set to
        // null below, a tap runs onBackPressed without any ripple.
        val disabledIcon = remember { MutableInteractionSource() }

        Image(
            painter = painterResource(R.drawable.back_ic),
            contentDescription = "back image",
            modifier = Modifier.align(Alignment.TopStart)
                .clickable(
                    interactionSource = disabledIcon,
                    indication = null,
                    onClick = onBackPressed
                )
        )
    }
}

@Composable
fun CloseImage(
    modifier: Modifier = Modifier,
    finishActivity: () -> Unit
) {
    // Clickable comes before size and padding, so the whole 48 by 48 dp box takes taps, while 12
    // dp padding on each side leaves 24 dp for the drawn icon.
    Image(
        painter = painterResource(R.drawable.close_ic),
        contentDescription = "My Image",
        modifier = modifier.clickable(
            onClick = { finishActivity() }
        )
            .width(48.dp)
            .height(48.dp)
            .padding(12.dp)
    )
}
