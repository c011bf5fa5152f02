/*
 * Keyboard action callback that drops focus through the supplied FocusManager when invoked.
 */
package com.av.adblocker.ui.whitelist

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager

private class ClearFocusOnDone(
    private val focusManager: FocusManager
) : (KeyboardActionScope) -> Unit {
    /**
     * The action scope argument is ignored.
     */
    override fun invoke(keyboardActionScope: KeyboardActionScope) = focusManager.clearFocus()
}
