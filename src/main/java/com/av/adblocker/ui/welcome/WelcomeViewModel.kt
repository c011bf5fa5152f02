/*
 * Holds one Compose-observable flag telling the welcome screen whether its buttons are enabled;
 * disableButton and enableButton switch it.
 */
package com.av.adblocker.ui.welcome

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import javax.inject.Inject

class WelcomeViewModel
@Inject constructor() : ViewModel() {
    // Each method assigns a new UiState copy, which recomposes any composable reading uiState.
    var uiState by mutableStateOf(UiState())
        private set

    fun disableButton() {
        uiState = uiState.copy(isButtonsEnable = false)
    }

    fun enableButton() {
        uiState = uiState.copy(isButtonsEnable = true)
    }

    data class UiState(val isButtonsEnable: Boolean = true)
}
