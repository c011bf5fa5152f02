/*
 * Shows one domain of an allow list as an editable text field and reports an edit only when the
 * field loses focus. Typing changes only the local domainName state. Pressing Done, or any other
 * loss of focus, runs the focus callback. That callback passes the original entry, the new text
 * and the row index to handleDomainChangeOnList.
 */
package com.av.adblocker.ui.whitelist

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import com.av.adblocker.ui.compose.component.common.CustomAdTextField
import com.av.adblocker.ui.compose.component.common.clearFocusOnKeyboardDismiss
import com.av.adblocker.ui.theme.colorDarkBlackText

@Composable
fun LazyItemScope.AllowListItem(
    items: List<String>,
    handleDomainChangeOnList: (String, String, Int) -> Unit,
    index: Int
) {
    // index must lie within items, or this lookup throws.
    val domain = items[index]
    val domainFieldFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Seeded once from domain and saved across recreation, so a later change to items[index] does
    // not reset the text shown.
    var domainName: String by rememberSaveable { mutableStateOf(domain) }
    // onFocusChanged also fires with an unfocused state when first attached, so without this flag
    // every row would report on first composition.
    val permitEmptyField = remember { mutableStateOf(false) }
    val domainFieldModifier: Modifier = Modifier
        .clearFocusOnKeyboardDismiss()
        .focusRequester(domainFieldFocusRequester)
    // Reports the edited domain to the list once the field loses focus after having had it
    val domainFieldFocusChangeTask: (FocusState) -> Unit = { focusState ->
        if (focusState.isFocused) {
            permitEmptyField.value = true
        } else if (permitEmptyField.value) {
            // Cleared before reporting so repeated unfocused events report only once per focus
            // session.
            permitEmptyField.value = false
            // For example, editing "a.com" to "b.com" in row 2 calls the handler with ("a.com",
            // "b.com", 2).
            handleDomainChangeOnList(domain, domainName, index)
        }
    }
    CustomAdTextField(
        domainName,
        { domainName = it },
        domainFieldModifier
            .onFocusChanged(domainFieldFocusChangeTask)
            .fillMaxWidth(),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(
            onDone = { focusManager.clearFocus() }
        ),
        colors = TextFieldDefaults.textFieldColors(
            textColor = colorDarkBlackText,
            backgroundColor = Color.Transparent,
            cursorColor = colorDarkBlackText,
        )
    )
}
