package com.av.adblocker.ui.login.registration

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun animateText(
    textToAnimate: String,
    coroutineScope: CoroutineScope,
    textToDisplay: MutableState<String>,
    showOrCloseDialog: (Boolean) -> Unit,
    dismissScreen: () -> Unit
) {
    // Adds one character every 100 ms, so 20 characters take 2 s; empty text goes straight to the
    // pause.
    for (i in textToAnimate.indices) {
        delay(100) // Adjust delay as per your animation speed
        textToDisplay.value = textToAnimate.substring(0, i + 1)
    }

    delay(1000) // Wait for dialog for a second before closing dialog

    // Dialog closes before the screen is dismissed.
    coroutineScope.launch {
        showOrCloseDialog(false)
        dismissScreen()
    }
}
