/*
 * Shows one filter group as a full-screen Compose page: a header with a back button and the group
 * title, a switch for the whole group, and a scrolling list of the group's filters. Each filter
 * row has its name, a last-updated line and its own switch. FilterListRoute reads the view model's
 * state and connects it to the stateless FilterListScreen. It stores the tapped filter before
 * navigating to the detail screen, and it reloads filters before going back. Both kinds of switch
 * change their local state right away and give the view model handler a setter, so the handler can
 * set the final value.
 */
package com.av.adblocker.ui.filters

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.torlanex.lite.sdk.model.FilterList
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.common.BackImage
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorGrayVariant1
import com.av.adblocker.ui.theme.colorPositiveButtonBackground
import com.av.adblocker.ui.theme.colorWhiteVariant1
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.phoneSmallMediumText
import com.av.adblocker.ui.theme.spacing_035
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletSmallMediumText
import com.av.adblocker.ui.theme.tabletXLargeText
import com.quavero.utilizr.GetText.L

/**
 * Connects FilterViewModel to FilterListScreen. The view model must already hold a selected filter
 * group before this route is composed.
 */
@Composable
fun FilterListRoute(
    filterViewModel: FilterViewModel,
    windowInfo: WindowInfo,
    onBackPressed: () -> Unit,
    navigateToFilterDetailScreen: () -> Unit
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // state.value holds the latest emission seen while the screen was active.
    val state = filterViewModel.state.collectAsStateWithLifecycle()
    // The `!!` on selectedFilterGroup throws NullPointerException if no group is selected. The
    // row-tap lambda calls updateSelectedFilter before navigating so the detail screen finds its
    // filter already set. The back lambda calls loadFilter before leaving so the previous screen
    // sees the reloaded data.
    FilterListScreen(
        isTablet = windowInfo.isTablet(),
        filterGroup = state.value.selectedFilterGroup!!,
        navigateToFilterDetailScreen = {
            filterViewModel.updateSelectedFilter(it)
            navigateToFilterDetailScreen()
        },
        handleFilterChange = filterViewModel::handleFilterChange,
        onBackPressed = { filterViewModel.loadFilter(); onBackPressed() },
        handleGroupChange = filterViewModel::enableGroupFilter)
}


/**
 * Holds no data source of its own; everything comes from filterGroup and the callbacks.
 * handleFilterChange receives the filter, a setter for that row's checked state and a setter for
 * whether row switches are enabled. handleGroupChange receives the group and a setter for the
 * group switch's checked state.
 */
@Composable
fun FilterListScreen(
    isTablet: Boolean,
    filterGroup: FilterListProvider.FilterGroup,
    navigateToFilterDetailScreen: (FilterList) -> Unit,
    handleFilterChange: (FilterList, (Boolean) -> Unit, (Boolean) -> Unit) -> Unit,
    onBackPressed: () -> Unit,
    handleGroupChange: (FilterListProvider.FilterGroup, (Boolean) -> Unit) -> Unit
) {
    // Box draws its children in order, so BackgroundImage sits behind the Column that holds the
    // header and the list.
    AdblockBackground {
        Box(modifier = Modifier.fillMaxSize()) {
            BackgroundImage()
            Column(modifier = Modifier.fillMaxWidth()) {
                // The header row has start, top and bottom padding but no end padding, so the
                // title can reach the right edge.
                Row(
                    modifier = Modifier
                        .padding(
                            start = spacing_055,
                            top = spacing_055,
                            bottom = spacing_055
                        )
                        .fillMaxWidth()
                ) {
                    // The weights split the header width between the back button and the title.
                    // For example, 0.5 / (0.5 + 2) = 0.2, so the back button gets a fifth of the
                    // row and the title gets the other four fifths.
                    BackImage(
                        modifier = Modifier
                            .weight(0.5f)
                            .align(Alignment.CenterVertically)
                    ) {
                        onBackPressed()
                    }
                    Text(
                        text = filterGroup.title,
                        modifier = Modifier
                            .weight(2f)
                            .align(Alignment.CenterVertically),
                        style = TextStyle(
                            fontSize = if (isTablet) tabletXLargeText else phoneLargeText,
                            fontWeight = FontWeight.Bold,
                        )
                    )
                }
                // weight(1f) gives this column all the height left under the header. That gives
                // the LazyColumn inside it a bounded height to scroll within.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(
                            start = spacing_055,
                            top = 0.dp,
                            end = spacing_04,
                            bottom = spacing_055
                        ),
                ) {
                    Row(
                        modifier = Modifier
                            .padding(
                                start = 0.dp,
                                top = 16.dp,
                                end = 0.dp,
                                bottom = 0.dp
                            )
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween

                    ) {
                        // remember has no key, so filterGroup.isEnabled is read only on first
                        // composition. A later change to the group object does not reset this
                        // switch while the composable stays in the tree.
                        val state = remember {
                            mutableStateOf(filterGroup.isEnabled)
                        }
                        Text(
                            text = L.t("ON"),
                            modifier = Modifier
                                .weight(1f)
                                .padding(
                                    horizontal = 16.dp,
                                    vertical = 24.dp
                                ),
                            style = TextStyle(
                                fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                                fontWeight = FontWeight.Normal,
                            )
                        )
                        // onCheckedChange shows the new value at once. The setter passed to
                        // handleGroupChange then lets the handler overwrite it with the value it
                        // settles on, whether it calls the setter now or later.
                        Switch(
                            checked = state.value,
                            onCheckedChange = {
                                state.value = it
                                handleGroupChange(filterGroup) {
                                    state.value = it
                                }
                            },
                            modifier = Modifier
                                .padding(
                                    start = 0.dp,
                                    top = 0.dp,
                                    end = 8.dp,
                                    bottom = 0.dp
                                )
                                .align(Alignment.CenterVertically),
                            enabled = true,
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = colorPositiveButtonBackground,
                                checkedTrackColor = colorPositiveButtonBackground,
                                uncheckedThumbColor = colorGrayVariant1,
                                uncheckedTrackColor = colorWhiteVariant1
                            )
                        )
                    }
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 0.dp,
                                top = spacing_035,
                                end = 0.dp,
                                bottom = 0.dp
                            )
                            .height(1.dp),
                        color = Color(0x85979797)
                    )
                    // This flag is shared by every filter row and drives each row switch's enabled
                    // parameter. It starts true, so row switches are usable before the effect
                    // below has run.
                    val mEnable = remember {
                        mutableStateOf(true)
                    }
                    // Runs on first composition and again whenever filterGroup.isEnabled differs
                    // from the last recomposition. It copies the group's flag into mEnable, so a
                    // disabled group also disables all row switches. Toggling the group switch
                    // changes only its local state, not filterGroup.isEnabled, so it does not
                    // restart this effect.
                    LaunchedEffect(key1 = filterGroup.isEnabled) {
                        mEnable.value = filterGroup.isEnabled
                    }
                    LazyColumn {
                        // Passes filterGroup itself to items, so each element of the group becomes
                        // one row.
                        items(filterGroup) { filter ->
                            Column(
                                modifier = Modifier
                                    .clickable {
                                        // A tap anywhere on the row outside the switch opens the
                                        // detail screen for this filter.
                                        navigateToFilterDetailScreen(filter)
                                    }
                                    .padding(vertical = 16.dp)
                            ) {
                                // Remembered per list item and set from filter.isEnabled the first
                                // time that item is composed. The checked setter passed to
                                // handleFilterChange writes into it.
                                val mCheckedState = remember { mutableStateOf(filter.isEnabled) }
                                Row(modifier = Modifier) {
                                    Column(modifier = Modifier
                                        .padding(
                                            start = 16.dp,
                                            top = 0.dp,
                                            end = 0.dp,
                                            bottom = 0.dp
                                        )
                                        .weight(1f)) {
                                        Text(
                                            text = filter.name,
                                            modifier = Modifier,
                                            style = TextStyle(
                                                fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                                                fontWeight = FontWeight.Normal,
                                            )
                                        )
                                        // When lastTimeDownloaded is null, the row shows the fixed
                                        // "Never" text. Otherwise FilterListProvider formats the
                                        // same timestamp twice, once as a date and once as a time,
                                        // filling the {0} and {1} slots in that order.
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
                                            modifier = Modifier,
                                            style = TextStyle(
                                                fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText,
                                                fontWeight = FontWeight.Normal,
                                            )
                                        )
                                    }
                                    // checked reads filter.isEnabled, so the shown position
                                    // follows the filter object. Because mEnable is shared,
                                    // setting it to false disables every row switch. It is set
                                    // back to true as soon as handleFilterChange returns, and any
                                    // later call of the enable setter passed to the handler
                                    // overrides that.
                                    Switch(
                                        checked = filter.isEnabled,
                                        onCheckedChange = {
                                            mCheckedState.value = it
                                            mEnable.value = false
                                            handleFilterChange(
                                                filter,
                                                { mCheckedState.value = it },
                                                { mEnable.value = it }
                                            )
                                            mEnable.value = true
                                        },
                                        modifier = Modifier
                                            .padding(
                                                start = 0.dp,
                                                top = 0.dp,
                                                end = 8.dp,
                                                bottom = 0.dp
                                            )
                                            .align(Alignment.CenterVertically),
                                        enabled = mEnable.value,
                                        colors = SwitchDefaults.colors(
                                            checkedThumbColor = colorPositiveButtonBackground,
                                            checkedTrackColor = colorPositiveButtonBackground,
                                            uncheckedThumbColor = colorGrayVariant1,
                                            uncheckedTrackColor = colorWhiteVariant1
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun PreviewFilterListScreen() {
    AdBlockerTheme {
    }
}
