/*
 * Suspending wrapper that shows the given modal bottom sheet, so it must run inside a coroutine.
 */
package com.av.adblocker.ui.whitelist

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

@ExperimentalMaterialApi
private class ShowModalSheet(
    private val modalSheetState: ModalBottomSheetState
) {
    suspend operator fun invoke() = modalSheetState.show()
}
