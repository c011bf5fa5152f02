/*
 * Shows one filter list on its own page. The route reads the filter view model's state and hands
 * the selected FilterList and a tablet flag to a stateless screen. The screen puts a back button
 * and the filter's name in one row, then the description and a last-updated line, and picks tablet
 * or phone text sizes from isTablet. The last-updated text goes through L.t and is filled with a
 * date and a time from FilterListProvider, or reads "Never" when no download time is stored.
 */
package com.av.adblocker.ui.filters

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.torlanex.lite.sdk.model.FilterList
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.common.BackImage
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.phoneSmallMediumText
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletSmallMediumText
import com.av.adblocker.ui.theme.tabletXLargeText
import com.quavero.utilizr.GetText.L

/**
 * The filter tapped in the filter list, which stored it in the shared view model before
 * navigating here.
 */
@Composable
fun FilterDetailRoute(
    filterViewModel: FilterViewModel,
    windowInfo: WindowInfo,
    onBackPressed: () -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen through state.value.
    val state = filterViewModel.state.collectAsStateWithLifecycle()
    // selectedFilter must be set before this route opens, because the !! throws on null; the
    // screen itself never handles a missing filter.
    FilterDetailScreen(
        isTablet = windowInfo.isTablet(),
        filter = state.value.selectedFilter!!,
        onBackPressed = onBackPressed
    )
}

/**
 * Name, description and last download time of one filter.
 */
@Composable
fun FilterDetailScreen(
    isTablet: Boolean,
    filter: FilterList,
    onBackPressed: () -> Unit
) {
    AdblockBackground {
        // Box draws its children in order, so BackgroundImage lies beneath the column of text.
        Box(modifier = Modifier.fillMaxSize()) {
            BackgroundImage()
            Column(modifier = Modifier.fillMaxWidth().padding(spacing_055)) {
                Row(modifier = Modifier.fillMaxWidth()) {
                    // The weights 0.5 and 2 split the row's width: the back button gets 0.5 / 2.5,
                    // a fifth, and the name gets the other four fifths, both centred vertically.
                    BackImage(
                        modifier = Modifier
                            .weight(0.5f)
                            .align(Alignment.CenterVertically)
                    ) {
                        // Navigation is left to the caller; the screen keeps no back stack of its
                        // own.
                        onBackPressed()
                    }
                    Text(
                        text = filter.name,
                        modifier = Modifier
                            .weight(2f)
                            .align(Alignment.CenterVertically),
                        style = TextStyle(
                            fontSize = if (isTablet) tabletXLargeText else phoneLargeText,
                            fontWeight = FontWeight.Bold,
                        )
                    )
                }
                // The description is padded by spacing_055 below the row, the same spacing as the
                // column's outer padding.
                Text(
                    text = filter.description,
                    modifier = Modifier.padding(top = spacing_055),
                    style = TextStyle(fontSize = if (isTablet) tabletMediumText else phoneMediumText)
                )
                Text(
                    text = if (filter.lastTimeDownloaded != null) {
                        L.t(
                            "Last updated: {0} at {1}",
                            FilterListProvider.convertLongToDate(filter.lastTimeDownloaded),
                            FilterListProvider.convertLongToTime(filter.lastTimeDownloaded)
                        )
                    } else {
                        L.t("Last updated: Never")
                    },
                    modifier = Modifier.padding(top = spacing_04),
                    style = TextStyle(fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText)
                )
            }
        }
    }
}
