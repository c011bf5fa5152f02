/*
 * Hides the wrapped modal bottom sheet; as a suspend function it has to run inside a coroutine.
 */
package com.av.adblocker.ui.whitelist

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

@ExperimentalMaterialApi
private class HideModalSheet3(
    private val modalSheetState: ModalBottomSheetState
) {
    suspend operator fun invoke() = modalSheetState.hide()
}
