/*
 * Suspending action that hides the supplied modal bottom sheet and must be called from a
 * coroutine.
 */
package com.av.adblocker.ui.whitelist

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

@ExperimentalMaterialApi
private class HideModalSheet2(
    private val modalSheetState: ModalBottomSheetState
) {
    suspend operator fun invoke() = modalSheetState.hide()
}
