/*
 * Focus-change callback that mirrors the field's focus into shared state and, on losing focus,
 * reports the edited record text for the item at its index.
 */
package com.av.adblocker.ui.whitelist

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

private class FocusChangeHandler(
    private val focus: MutableState<Boolean>,
    private val handleDomainChangeOnList: (item: String, text: String, index: Int) -> Unit,
    private val item: String,
    private val index: Int,
    private val recordText: MutableState<String>
) : (FocusState) -> Unit {

    override fun invoke(it: FocusState) {
        // Events that leave the focus flag unchanged are skipped, so a report happens once per
        // blur.
        if (focus.value != it.isFocused) {
            focus.value = it.isFocused
            if (!it.isFocused) {
                handleDomainChangeOnList(
                    item,
                    recordText.value,
                    index
                )
            }
        }
    }
}
