/*
 * Splash route draws a white AdblockBackground with empty content. The preview renders only the
 * theme, with nothing inside it.
 */
package com.av.adblocker.ui.splash

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.theme.AdBlockerTheme

@Composable
fun SplashRoute(){
    SplashContent()

}
@Composable
internal fun SplashContent() {
    AdblockBackground(
        color = Color.White, content = {

        })
}

@Preview()
@Composable
private fun PreviewSplashScreen() {
    AdBlockerTheme {

    }
}
