/*
 * Shows the filter groups as a scrollable list and runs a two-step reset flow over it.
 * FilterGroupsRoute reads the group list from FilterViewModel and hands plain values and callbacks
 * to FilterGroupScreen, which holds no data of its own. Tapping a group stores it in the view
 * model as the selected group, then asks for navigation. Tapping the bottom item opens a
 * confirmation dialog; confirming calls resetFilter and swaps in a result dialog. Two saved
 * boolean flags decide which dialog is on screen. Pressing back calls
 * App.instance.downloadFilterListsForContentBlocking before the caller's back callback runs.
 */
package com.av.adblocker.ui.filters

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.av.adblocker.App
import com.av.adblocker.R
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.common.BackImage
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.theme.AdBlockerTheme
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
 * Links the view model to the stateless screen. In each wrapped callback the view model or App
 * call runs first and the navigation callback runs second. For a group tap, updateSelectedGroup
 * has already stored the group by the time navigateToFilterGroupDetailScreen is called.
 */
@Composable
fun FilterGroupsRoute(filterViewModel : FilterViewModel, windowInfo: WindowInfo, onBackPressed: () -> Unit, navigateToFilterGroupDetailScreen: () -> Unit){
    // Collection pauses while the lifecycle is below STARTED. Each new state value recomposes the
    // screen with the latest filterGroups list.
    val state by filterViewModel.state.collectAsStateWithLifecycle()
    // The back lambda is the only place here that starts the content-blocking download. It fires
    // only through the on-screen BackImage. Any system back handling lies outside this function.
    FilterGroupScreen(isTablet = windowInfo.isTablet, filterGroups = state.filterGroups, onBackPressed = {
        App.instance.downloadFilterListsForContentBlocking()
        onBackPressed()
    }, resetFilter = filterViewModel::resetFilter, navigateToGroupDetailScreen = {
        filterViewModel.updateSelectedGroup(it)
        navigateToFilterGroupDetailScreen()
    })
}

/**
 * Stateless: all data and actions arrive as parameters. isTablet only switches font sizes and the
 * dialog width fraction.
 */
@Composable
fun FilterGroupScreen(isTablet : Boolean, filterGroups: List<FilterListProvider.FilterGroup>,onBackPressed: () -> Unit, resetFilter: () -> Unit, navigateToGroupDetailScreen: (FilterListProvider.FilterGroup) -> Unit){

    AdblockBackground {
        Box(modifier = Modifier.fillMaxSize()) {
            BackgroundImage()
            // rememberSaveable keeps the flag through configuration changes such as rotation, so
            // an open dialog is shown again afterwards.
            var showAlert by rememberSaveable {
                mutableStateOf(false)
            }
            // Set only by the Reset button, in the same click that clears showAlert. The two
            // dialogs therefore replace each other and are not stacked.
            var showResetMessage by rememberSaveable {
                mutableStateOf(false)
            }
            // Dismissing by tapping outside or pressing back only clears the flag. resetFilter is
            // not called on that path.
            if(showAlert){
                Dialog(onDismissRequest = { showAlert = false }){
                    // The card width is a fraction of the space the dialog offers. For example,
                    // 1000dp on a tablet gives 350dp, and 400dp on a phone gives 320dp.
                    Card(modifier = Modifier.fillMaxWidth(if(isTablet) 0.35f else 0.8f), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Text(
                                text = L.t("Are you sure you want to reset your filters"),
                                modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 30.dp),
                                style = TextStyle(
                                    fontSize = if(isTablet) tabletMediumText else phoneMediumText,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                            )
                            Divider(modifier = Modifier.fillMaxWidth().padding(top = 16.dp).height(1.dp), color = Color(0x85979797))
                            // IntrinsicSize.Min caps the row height at the height its texts need.
                            // This lets the fillMaxHeight vertical divider below span exactly the
                            // button row.
                            Row(modifier = Modifier.padding(start = 8.dp, end = 8.dp).height(IntrinsicSize.Min).fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                                // Here padding comes before clickable, so only the text itself
                                // responds to taps and the 16dp margins do not.
                                Text(text = L.t("Cancel"),
                                    modifier = Modifier.padding(top = 16.dp, bottom = 16.dp).clickable {
                                        showAlert = false
                                    },
                                    style = TextStyle(
                                        color = Color.Black,
                                        fontSize = if(isTablet) tabletMediumText else phoneMediumText,
                                        fontWeight = FontWeight.Bold
                                    )
                                )
                                // A one-pixel-wide vertical separator between Cancel and Reset.
                                // Its height comes from the intrinsic height set on the row.
                                Divider(modifier = Modifier.fillMaxHeight().width(1.dp), color = Color(0x85979797))
                                // Here clickable comes before padding, the reverse of Cancel, so
                                // the 16dp vertical padding is part of Reset's tap area.
                                Text(text = L.t("Reset"),
                                    modifier = Modifier.clickable {
                                        // The reset call comes first, then the swap from the
                                        // confirmation dialog to the result dialog. The result
                                        // dialog opens after resetFilter returns, with nothing
                                        // checked in between.
                                        resetFilter()
                                        showAlert = false
                                        showResetMessage = true
                                    }.padding(top = 16.dp, bottom = 16.dp),
                                    style = TextStyle(
                                        color = Color.Red,
                                        fontSize = if(isTablet) tabletMediumText else phoneMediumText,
                                        fontWeight = FontWeight.Normal
                                    )
                                )
                            }
                        }
                    }
                }
            }

            // The result dialog only acknowledges the reset. Closing it by dismissing or by OK
            // just clears the flag.
            if(showResetMessage){
                Dialog(onDismissRequest = { showResetMessage = false }){
                    Card(modifier = Modifier.fillMaxWidth(if(isTablet) 0.35f else 0.8f), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            Text(
                                text = L.t("Your filter list has now been reset"),
                                modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 30.dp).fillMaxWidth(),
                                style = TextStyle(
                                    fontSize = if(isTablet) tabletMediumText else phoneMediumText,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                            )

                            Divider(modifier = Modifier.fillMaxWidth().padding(top = 16.dp).height(1.dp), color = Color(0x85979797))
                            // The text is centred in the column. Because clickable is applied
                            // after the padding, only the text bounds respond to taps.
                            Text(text = L.t("OK"),
                                modifier = Modifier.align(Alignment.CenterHorizontally).padding(start = 8.dp, top=16.dp, end=8.dp, bottom = 16.dp).clickable {
                                    showResetMessage = false
                                },
                                style = TextStyle(
                                    color = Color.Black,
                                    fontSize = if(isTablet) tabletMediumText else phoneMediumText,
                                    fontWeight = FontWeight.Medium,
                                )
                            )
                        }
                    }
                }
            }


            // The header row sits on top and the list fills the rest of the height below it.
            Column(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.padding(top=spacing_055, bottom = spacing_055, start = spacing_055).fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {

                    // The weights 0.5 and 2 split the row's width after padding in a 1:4 ratio.
                    // For example, 300dp gives 60dp to the back image and 240dp to the title.
                    BackImage(
                        modifier = Modifier
                            .weight(0.5f)
                            .align(Alignment.CenterVertically),
                        onBackPressed = onBackPressed)

                    Text(
                        text = L.t("Filters"),
                        modifier = Modifier
                            .weight(2f)
                            .align(Alignment.CenterVertically),
                        style = TextStyle(
                            fontSize = if (isTablet) tabletXLargeText else phoneLargeText,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }

                // weight(1f) gives this column the height left under the header. The LazyColumn
                // inside then scrolls within that space and does not push past the screen.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(start=spacing_055, end= spacing_04,bottom = spacing_055)
                ) {
                    LazyColumn {
                        // Items are created by index with no key, so Compose identifies each row
                        // by its position in filterGroups.
                        items(filterGroups.size) { index ->
                            val filterGroup = filterGroups[index]
                            // clickable comes before the vertical padding, so the whole row,
                            // including its 12dp margins, opens the group.
                            Column(modifier = Modifier
                                .clickable {
                                    navigateToGroupDetailScreen(filterGroup)
                                }
                                .padding(vertical = 12.dp)) {
                                Row(verticalAlignment = Alignment.Top) {
                                    // The icon is a drawable resource id taken from the group
                                    // itself. contentDescription is null, so accessibility
                                    // services skip it.
                                    Image(
                                        painter = painterResource(id = filterGroup.icon),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .padding(start = 16.dp, end = 16.dp)
                                            .align(Alignment.CenterVertically)
                                            .size(24.dp)
                                    )
                                    Column(modifier = Modifier.padding(start = 8.dp)) {
                                        Row(verticalAlignment = Alignment.Top) {
                                            // weight(1f) lets the text column take all width left
                                            // over after the trailing arrow, which keeps the arrow
                                            // at the row's end.
                                            Column(modifier = Modifier.weight(1f)) {
                                                Text(
                                                    text = filterGroup.title,
                                                    style = TextStyle(
                                                        fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                                                        fontWeight = FontWeight.Normal
                                                    )
                                                )
                                                // A disabled group always shows 0 as the enabled
                                                // count, whatever its selectedFilterCount is. For
                                                // example, a group of 10 with 4 selected shows 4 and
                                                // 10 when enabled, and 0 and 10 when disabled. The
                                                // count passed first and the group size second fill
                                                // the two placeholders.
                                                Text(
                                                    text = L.t("{0}/{1} filters enabled",
                                                        if (filterGroup.isEnabled)
                                                            filterGroup.selectedFilterCount
                                                        else 0,
                                                        filterGroup.size
                                                    ),
                                                    style = TextStyle(
                                                        fontSize = if(isTablet) tabletSmallMediumText else phoneSmallMediumText,
                                                        fontWeight = FontWeight.Normal
                                                    )
                                                )
                                            }

                                            // A fixed trailing arrow, the same for every group,
                                            // padded 16dp from the end.
                                            Image(
                                                painter = painterResource(id = R.drawable.icon_24px_arrow_thin),
                                                contentDescription = null,
                                                modifier = Modifier.padding(end = 16.dp)
                                                    .align(Alignment.CenterVertically)
                                                    .size(24.dp)
                                            )

                                        }
                                    }
                                }
                            }
                        }
                        // A single extra item after all the groups, so the reset entry scrolls
                        // with the list and appears only at its end. The 40dp vertical padding
                        // comes before clickable, so that gap does not respond to taps.
                        item {
                            Column(modifier = Modifier.padding(vertical=40.dp).clickable {
                              showAlert = true
                            }.fillMaxWidth()
                            ) {
                                // A full-width divider that separates the reset entry from the
                                // last group row.
                                Divider(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(1.dp), color = Color(0x85979797)

                                )

                                Text(
                                    text = "Reset Filters",
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
                                    style = TextStyle(
                                        color = Color.Blue,
                                        fontSize = if(isTablet) tabletMediumText else phoneMediumText,
                                        fontWeight = FontWeight.Normal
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

@Preview
@Composable
private fun PreviewFilterGroupScreen() {
    AdBlockerTheme {
    }
}
