/*
 * Holds a composable lambda that draws the instructions screen with a hidden sheet, no browsers
 * and callbacks that do nothing.
 */
package com.av.adblocker.ui.youtubeplayerwithnoads

import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable

import com.av.adblocker.utils.CustomTabBrowser

internal val blockYoutubeAdsInstructionsScreenLambda: @Composable () -> Unit = {
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        confirmValueChange = { it != ModalBottomSheetValue.HalfExpanded },
        skipHalfExpanded = false,
    )
    BlockYoutubeAdsInstructionsScreen(
        false,
        sheetState,
        emptyList<CustomTabBrowser>(),
        {},
        {},
        {},
    )
}
