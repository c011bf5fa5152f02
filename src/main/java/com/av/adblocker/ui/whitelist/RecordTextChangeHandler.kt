/*
 * Text-change callback that writes each new input string into the shared record text state.
 */
package com.av.adblocker.ui.whitelist

import androidx.compose.runtime.MutableState

private class RecordTextChangeHandler(
    private val recordText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(newText: String) {
        recordText.value = newText
    }
}
