/*
 * Shows how to watch YouTube without ads, with a bottom sheet that lists browsers. The route
 * collects the view model's state and owns the sheet state and a coroutine scope, then passes them
 * with callbacks to the screen. The screen draws the header, the explanation, the button that
 * opens the sheet and the link to the guide. The sheet's list comes from customTabBrowsers, one
 * row per browser keyed by package name, and an empty list leaves only the sheet's heading.
 */
package com.av.adblocker.ui.youtubeplayerwithnoads

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.BackImage
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.theme.colorDefaultText
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletXLargeText
import com.av.adblocker.utils.CustomTabBrowser
import com.quavero.utilizr.GetText.L
import kotlinx.coroutines.launch

/**
 * Registered under block_youtube_ads_instructions_route. The sheet that lists the browsers is
 * owned here, so the screen's "Open YouTube" button shows it through ShowSheetAction.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BlockYoutubeAdsInstructionsRoute(
    viewModel: BlockYoutubeAdsViewModel = hiltViewModel(),
    windowInfo: WindowInfo,
    onBackPressed: () -> Unit
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // browser list is not updated while the screen is in the background.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // confirmValueChange refuses HalfExpanded, so the sheet settles only as Hidden or Expanded,
    // even though skipHalfExpanded is false.
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        confirmValueChange = { it != ModalBottomSheetValue.HalfExpanded },
        skipHalfExpanded = false,
    )
    // The guide callback uses the context captured here. The last callback launches
    // ShowSheetAction(sheetState) in the route's scope and passes it the launched coroutine's
    // scope.
    BlockYoutubeAdsInstructionsScreen(
        windowInfo.isTablet(),
        sheetState,
        uiState.value.customTabBrowsers,
        onBackPressed,
        { viewModel.openYouTubeGuideScreen(context) },
        { coroutineScope.launch { ShowSheetAction(sheetState)(this) } },
    )
}

/**
 * How to watch YouTube without ads: open m.youtube.com in a browser whose content blocker is
 * on, or share a video from the YouTube app to the ad-free player. A row of the sheet opens
 * m.youtube.com in that browser's Custom Tab (BrandItemContent).
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BlockYoutubeAdsInstructionsScreen(
    isTablet: Boolean,
    sheetState: ModalBottomSheetState,
    customTabBrowsers: List<CustomTabBrowser>,
    onBackPressed: () -> Unit,
    openYouTubeGuideScreen: () -> Unit,
    showBrowserList: () -> Unit,
) {
    // This context and this scope are handed, with the sheet state, to each row that
    // BrandItemContent builds.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    AdblockBackground {
        // The trailing lambda is the screen behind the sheet; the sheet content is drawn over it
        // only while the sheet is not hidden.
        ModalBottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                Text(
                    text = L.t("Choose a browser to open YouTube in"),
                    modifier = Modifier.padding(spacing_04),
                    style = TextStyle(color = colorDefaultText, fontWeight = FontWeight.Bold)
                )
                LazyColumn(modifier = Modifier.padding(horizontal = spacing_04)) {
                    // One item per browser. Each package name must be unique in the list, because
                    // LazyColumn requires distinct keys; the key also keeps a row's state attached
                    // to its browser when the list changes.
                    items(
                        count = customTabBrowsers.size,
                        key = ItemKeyLambda({ _, item -> item.packageName }, customTabBrowsers),
                        contentType = ContentTypeLambda(customTabBrowsers)
                    ) { index ->
                        BrandItemContent(customTabBrowsers, coroutineScope, sheetState, context)(this, index)
                    }
                }
            }
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                BackgroundImage()
                // spacedBy puts 16 dp between each pair of children.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(spacing_055),
                    verticalArrangement = Arrangement.spacedBy(spacing_04)
                ) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        BackImage(modifier = Modifier.align(Alignment.CenterVertically)) {
                            onBackPressed()
                        }
                        Text(
                            text = L.t("Block YouTube Ads"),
                            modifier = Modifier
                                .padding(start = spacing_04)
                                .align(Alignment.CenterVertically),
                            style = TextStyle(
                                fontSize = if (isTablet) tabletXLargeText else phoneLargeText,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                    Text(
                        text = L.t("Watch YouTube in a browser with ad blocking turned on, or share a video from the YouTube app to this app to play it without ads."),
                        style = TextStyle(
                            color = colorDefaultText,
                            fontSize = if (isTablet) tabletMediumText else phoneMediumText
                        )
                    )
                    // The button only opens the sheet; the browser itself is picked from the
                    // sheet's rows.
                    ActionButton(
                        modifier = Modifier.fillMaxWidth(),
                        buttonBackgroundColor = colorLightGreen,
                        onActionClick = showBrowserList,
                        label = L.t("Open YouTube"),
                        buttonStyle = MaterialTheme.typography.button.copy(color = Color.White)
                    )
                    // An underlined clickable text rather than a button; a tap opens the guide
                    // through the view model.
                    Text(
                        text = L.t("Watch how it works"),
                        modifier = Modifier.clickable { openYouTubeGuideScreen() },
                        style = TextStyle(
                            color = colorLightGreen,
                            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                            textDecoration = TextDecoration.Underline
                        )
                    )
                }
            }
        }
    }
}
