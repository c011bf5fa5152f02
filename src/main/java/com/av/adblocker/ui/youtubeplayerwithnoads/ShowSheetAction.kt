/*
 * Shows the given modal bottom sheet when invoked. Because show() suspends, invoke can only be
 * called from a coroutine and returns once the sheet is shown.
 */
package com.av.adblocker.ui.youtubeplayerwithnoads

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

import kotlinx.coroutines.CoroutineScope

@ExperimentalMaterialApi
internal class ShowSheetAction
internal constructor(
        private val modalSheetState: ModalBottomSheetState
) {
    suspend operator fun invoke(
            scope: CoroutineScope
    ) {
        modalSheetState.show()
    }
}
