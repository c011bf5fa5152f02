/*
 * Asks focus to move to the component this requester is attached to.
 */
package com.av.adblocker.ui.login.registration

import androidx.compose.ui.focus.FocusRequester

internal fun requestFocusRegister(
    focusRequester: FocusRequester
) {
    focusRequester.requestFocus()
}
