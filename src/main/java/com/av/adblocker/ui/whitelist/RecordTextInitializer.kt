/*
 * Creates a new mutable text state holding the item string on every call.
 */
package com.av.adblocker.ui.whitelist

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private class RecordTextInitializer(
    private val item: String
) : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(item)
}
