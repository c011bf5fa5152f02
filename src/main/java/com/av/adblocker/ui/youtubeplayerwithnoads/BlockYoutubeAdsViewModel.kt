/*
 * Supplies the YouTube ad-blocking instructions screen with the Custom Tab browsers found on the
 * device and can open the in-app player on a guide video. The browser list is gathered once at
 * construction and exposed read-only through uiState.
 */
package com.av.adblocker.ui.youtubeplayerwithnoads

import android.content.Context
import android.content.Intent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.av.adblocker.utils.CustomTabBrowser
import com.av.adblocker.utils.CustomTabBrowserUtil

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class BlockYoutubeAdsViewModel @Inject constructor(
    @ApplicationContext
    context: Context,
) : ViewModel() {

    private val _state =
        MutableStateFlow(BlockYouTubeUiState())

    init {
        // The browsers that open Custom Tabs, listed in the sheet of the instructions screen.
        _state.value = BlockYouTubeUiState(CustomTabBrowserUtil.getAllCustomTabBrowsers(context))
    }


    /**
     * Initializers and init blocks run in source order, so the init block above has already filled
     * _state and this initial value is the browser list, not the empty default; Eagerly starts
     * sharing in viewModelScope at once.
     */
    val uiState: StateFlow<BlockYouTubeUiState> = _state.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        _state.value
    )

    companion object {
        val TAG = "BlockYoutubeAdsViewModel"
    }

    /**
     * Returns null when no listed browser has the Chrome package name; if several match, the first
     * in list order wins.
     */
    fun getChromeBrowserIfExists(): CustomTabBrowser? {
        return uiState.value.customTabBrowsers.firstOrNull {
            it.packageName == "com.android.chrome"
        }
    }

    fun openYouTubeGuideScreen(
        context: Context
    ) {
        // The intent mimics a plain-text share so the player activity's ACTION_SEND text/plain
        // branch handles it; the id in this link is the one checkUserIsAllowedToPlayVideo lets
        // play without login or subscription.
        val sendIntent = Intent(context, NoAdYoutubeVideoPlayerActivity::class.java)
        val videoUrl = "https://youtu.be/vS5spz5b-80"
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, videoUrl)
        context.startActivity(sendIntent)
    }

}
