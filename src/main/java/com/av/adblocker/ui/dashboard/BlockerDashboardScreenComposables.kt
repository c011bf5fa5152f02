/*
 * Holds design-time previews for the blocker dashboard: a lambda that renders
 * BlockerDashboardScreen with fixed flags, a null value and empty callbacks, and a preview that
 * draws ChromeBox alone in a white, padded box.
 */
package com.av.adblocker.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

private val dashboardScreenPreview:@Composable ()->Unit = {
    BlockerDashboardScreen(
        true,
        false,
        true,
        true,
        null,
        false,
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        {},
        true,
        false,
        true
    )
}

@Preview(showBackground = true)
@Composable
private fun ShowChrome(){
    // Background comes before padding in the chain, so the white also fills the 10dp padding area
    // around ChromeBox.
    Box(modifier = Modifier
        .background(Color.White)
        .padding(10.dp), contentAlignment = Alignment.TopStart){
        ChromeBox({}, false)
    }

}
