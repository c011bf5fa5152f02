/*
 * Holds the Custom Tab browser list shown by the instructions screen.
 */
package com.av.adblocker.ui.youtubeplayerwithnoads

import com.av.adblocker.utils.CustomTabBrowser

data class BlockYouTubeUiState(
    val customTabBrowsers: List<CustomTabBrowser> = emptyList(),
)
