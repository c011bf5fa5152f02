package com.av.adblocker.ui.login.getStarted

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchShowSheet(
    private val coroutineScope: CoroutineScope,
    private val modalSheetState: ModalBottomSheetState,
) {
    // The given scope is not used; the sheet is shown from the screen's own scope.
    suspend operator fun invoke(scope: CoroutineScope) {
        // The launch returns at once, so invoke finishes before the sheet is fully shown.
        coroutineScope.launch {
            modalSheetState.show()
        }
    }
}

/**
 * Opens the browser list sheet from the screen's own scope.
 */
internal suspend fun autoShowBottomSheet(
    coroutineScope: CoroutineScope,
    modalSheetState: ModalBottomSheetState,
) = LaunchShowSheet(coroutineScope, modalSheetState)(coroutineScope)
