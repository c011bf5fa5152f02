/*
 * Shows the allow-list screen, with a Websites tab for allowed domains and an Apps tab for
 * excluded applications, plus a full-screen app picker that replaces it. AllowListRoute reads
 * state from two view models and uses the local showList flag to choose between the tabbed screen
 * and the picker. It forwards every add, edit, save and remove action to those view models as
 * callbacks. The top-level isAppSelected flag is shared by all three composables: the Apps tab's
 * delete icon and the picker's row clicks set it, and each exit path (system back, header back
 * arrow, leaving the picker) restarts the VPN once and clears it.
 */
package com.av.adblocker.ui.whitelist

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.av.adblocker.App
import com.av.adblocker.Brand
import com.av.adblocker.R
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.BackImage
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.CustomAdTextField
import com.av.adblocker.ui.compose.component.common.SearchBox
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorDarkBlackText
import com.av.adblocker.ui.theme.colorDefaultText
import com.av.adblocker.ui.theme.colorLightBlackText
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.colorListDivider
import com.av.adblocker.ui.theme.colorPaywallBlackText
import com.av.adblocker.ui.theme.darkerGray
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.spacing_03
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.spacing_07
import com.av.adblocker.ui.theme.spacing_11
import com.av.adblocker.ui.theme.tabletLargeText
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletXLargeText
import com.av.adblocker.utils.BasicApplicationInfo
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.quavero.utilizr.GetText.L
import kotlinx.coroutines.launch

// Set when the excluded apps change, so the VPN is restarted when leaving the screen.
var isAppSelected = false

/**
 * Gets both view models from Hilt by default and picks which screen to show. It also owns every
 * exit path, so the VPN restart on isAppSelected happens in one composable, whether the user
 * leaves through system back or through a header arrow.
 */
@Composable
fun AllowListRoute(
    whiteListViewModel: WhiteListViewModel = hiltViewModel(),
    appExclusionsViewModel: AppExclusionsViewModel = hiltViewModel(),
    windowInfo: WindowInfo,
    onBackPressed: () -> Unit
) {
    // Read as a plain property on each composition. Unlike the app exclusions state below, it is
    // not collected from a flow here.
    val uiState = whiteListViewModel.uiState
    // Collected with lifecycle awareness, so new values only arrive while the lifecycle is at
    // least STARTED. The picker's appLists and the Apps tab's savedAppList both come from this
    // single state.
    val uiStateAppExclusions = appExclusionsViewModel.uiState.collectAsStateWithLifecycle()
    // Saveable, so the chosen tab survives configuration changes. 0 is the Websites tab and 1 is
    // the Apps tab, matching the order of the tab titles.
    var selectedTab by rememberSaveable { mutableStateOf(0) }
    // Uses plain remember rather than rememberSaveable, so after the activity is recreated this
    // returns to false and the tabbed screen shows again instead of the picker.
    var showList by remember { mutableStateOf(false) }

    // Takes over system back for the whole route, which gives back two levels: from the picker it
    // returns to the tabs, and from the tabs it leaves the route.
    BackHandler {
        // The picker is not a navigation destination, so closing it here is the only way system
        // back gets from the picker to the tabs.
        if (showList) {
            showList = false
            // Restarting when the picker closes lets app changes made there take effect even if
            // the user stays on the allow-list screen. Clearing the flag keeps a later exit from
            // restarting a second time.
            if (isAppSelected) {
                App.getInstance().restartVpn()
                isAppSelected = false
            }
        } else {
            // The restart is asked for before onBackPressed, so it runs even though the route is
            // about to leave composition.
            if (isAppSelected) {
                App.getInstance().restartVpn()
                isAppSelected = false
            }

            // Hands control to the caller only on the second level, once no picker is open.
            onBackPressed()
        }
    }

    // Swaps the whole content instead of navigating, so the picker shares this route's view models
    // and BackHandler.
    if (showList) {
        // The picker receives the full app list, and filtering happens inside it. Save and remove
        // go straight to the same view model that feeds savedAppList on the Apps tab.
        SelectAppsScreen(
            isTablet = windowInfo.isTablet(),
            allApps = uiStateAppExclusions.value.appLists,
            onBackPressed = {
                showList = false
                if (isAppSelected) {
                    // Same restart-and-clear step as the system back path, for the picker's header
                    // arrow.
                    App.getInstance().restartVpn()
                    isAppSelected = false
                }
            },
            saveApp = {
                appExclusionsViewModel.saveApp(it)
            },
            removeApp = {
                appExclusionsViewModel.removeApp(it)
            }
        )
    } else {
        // Positional arguments fill isTablet and selectedTab. The header back arrow runs the same
        // restart check as system back before leaving.
        AllowListScreen(
            windowInfo.isTablet(),
            selectedTab,
            onTabSelected = { selectedTab = it },
            onBackPressed = {
                if (isAppSelected) {
                    // Restart-and-clear for the header arrow, done before the caller's
                    // onBackPressed runs.
                    App.getInstance().restartVpn()
                    isAppSelected = false
                }

                onBackPressed()
            },
            whiteList = uiState.whiteList,
            excludedApplications = uiStateAppExclusions.value.savedAppList,
            addNewDomain = {
                whiteListViewModel.addNewDomain(it)
            },
            handleDomainChangeOnList = { phrase, id, action ->
                whiteListViewModel.handleDomainChangeOnList(phrase, id, action)
            },
            navigateToAppListScreen = {
                showList = true
            },
            removeApp = {
                appExclusionsViewModel.removeApp(it)
            }
        )
    }
}

/**
 * Stateless tabbed screen: a header row, a two-tab row, and a body chosen by selectedTab. The
 * Websites body owns a bottom sheet for adding domains. All data changes go out through the
 * callbacks, and the only thing it writes directly is isAppSelected, from the Apps tab's delete
 * icon.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun AllowListScreen(
    isTablet: Boolean,
    selectedTab: Int,
    onTabSelected: (Int) -> Unit,
    onBackPressed: () -> Unit,
    whiteList: List<String>,
    excludedApplications: List<BasicApplicationInfo>,
    addNewDomain: (String) -> Unit,
    handleDomainChangeOnList: (String, String, Int) -> Unit,
    navigateToAppListScreen: () -> Unit,
    removeApp : (BasicApplicationInfo) -> Unit
) {
    // The background image is the first child of the Box, so everything after it paints on top.
    Box(Modifier.fillMaxSize()) {
        BackgroundImage()

        Column(modifier = Modifier.fillMaxSize()) {
            // Header row. Its start, top and bottom padding leave the end edge flush.
            Row(modifier = Modifier
                .padding(
                    start = spacing_055,
                    top = spacing_055,
                    bottom = spacing_055
                )
                .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {

                // The weights 0.5 and 2 add up to 2.5, so the back arrow gets a fifth of the row's
                // width and the title gets four fifths.
                BackImage(
                    modifier = Modifier
                        .weight(0.5f)
                        .align(Alignment.CenterVertically),
                    onBackPressed = {
                        onBackPressed()
                    })


                // The title is centred vertically against the back arrow. Its font size depends on
                // whether the device counts as a tablet.
                Text(
                    text = L.t("Allow Lists"),
                    modifier = Modifier
                        .weight(2f)
                        .align(Alignment.CenterVertically),
                    style = TextStyle(
                        fontSize = if (isTablet) tabletXLargeText else phoneLargeText,
                        fontWeight = FontWeight.Bold
                    )
                )
            }

            // Two titles, so the tab indices are 0 and 1, which match the two branches of the when
            // below.
            val tabs by rememberSaveable { mutableStateOf(listOf(L.t("Websites"), L.t("Apps"))) }

            // edgePadding is 20 dp, so the first tab does not start flush with the screen edge.
            ScrollableTabRow(
                selectedTabIndex = selectedTab,
                edgePadding = 20.dp,
                indicator = { tabPositions ->
                    if (selectedTab < tabPositions.size) {
                        // Only drawn when selectedTab is a valid index into tabPositions, so an
                        // out-of-range tab value draws no indicator instead of throwing an index
                        // error.
                        TabRowDefaults.Indicator(
                            Modifier.tabIndicatorOffset(tabPositions[selectedTab]),
                            color = colorPaywallBlackText
                        )
                    }
                }
            ) {

                // Each tab passes its list index up through onTabSelected. Bold weight and the
                // accent colour mark the selected one.
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { onTabSelected(index) },
                        text = {
                            Text(
                                title,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = TextStyle(
                                    fontSize = 15.sp,
                                    fontWeight = if (selectedTab == index) FontWeight.Bold else FontWeight.Normal
                                ),
                                color = if (selectedTab == index) colorPaywallBlackText else colorDarkBlackText
                            )
                        }
                    )
                }
            }

            // Any selectedTab value other than 0 or 1 shows only the header and the tab row, with
            // an empty body.
            when (selectedTab) {
                0 -> {
                    // show and hide on the sheet state are suspend functions, so button clicks
                    // launch them in this scope. The scope is cancelled when the Websites tab
                    // leaves composition.
                    val openSheet = rememberCoroutineScope()
                    // skipHalfExpanded plus a confirm check that rejects HalfExpanded leaves the
                    // sheet only two states, hidden and expanded. It starts hidden.
                    val modalSheetState = rememberModalBottomSheetState(
                        initialValue = ModalBottomSheetValue.Hidden,
                        confirmValueChange = {
                            it != ModalBottomSheetValue.HalfExpanded
                        },
                        skipHalfExpanded = true
                    )


                    // Wraps the Websites body, so the sheet and its scrim cover the list area
                    // below the tabs but not the header or the tab row.
                    ModalBottomSheetLayout(

                        sheetState = modalSheetState,
                        sheetContent = {
                            Column(modifier = Modifier.fillMaxWidth()) {
                                // Sheet heading, sized by tablet or phone like the other texts.
                                Text(
                                    L.t("Add a domain"),
                                    modifier = Modifier.padding(
                                        start = spacing_055,
                                        top = spacing_07
                                    ),
                                    style = TextStyle(
                                        color = darkerGray,
                                        fontSize = if (isTablet) tabletMediumText else phoneMediumText
                                    )
                                )
                                // Saveable draft of the domain to add. Neither Save nor Done
                                // resets it, so the next time the sheet opens it shows the last
                                // text typed.
                                var text by rememberSaveable { mutableStateOf("") }
                                val focusRequester = remember { FocusRequester() }
                                // Used to clear focus before hiding, which drops the keyboard
                                // before the sheet slides away.
                                val focusManager = LocalFocusManager.current


                                // The Done key on the keyboard runs the same three steps as the
                                // Save button: clear focus, start hiding, then add the text.
                                CustomAdTextField(
                                    value = text,
                                    onValueChange = { text = it },
                                    modifier = Modifier
                                        .focusRequester(focusRequester)
                                        .padding(
                                            start = spacing_04,
                                            end = spacing_055
                                        )
                                        .fillMaxWidth(),
                                    placeholder = L.t("e.g example.com"),
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Text,
                                        imeAction = ImeAction.Done
                                    ),
                                    keyboardActions = KeyboardActions(onDone = {
                                        focusManager.clearFocus()
                                        openSheet.launch {
                                            // launch returns at once, so addNewDomain below runs
                                            // with the current text while the hide animation is
                                            // still playing.
                                            modalSheetState.hide()
                                        }
                                        addNewDomain(text)
                                    }),

                                    colors = TextFieldDefaults.textFieldColors(
                                        textColor = colorDarkBlackText,
                                        backgroundColor = Color.White,
                                        cursorColor = colorLightGreen
                                    ),
                                )

                                // Save and Cancel sit side by side. Each has a minimum width and
                                // no end padding.
                                Row {

                                    // Save uses the accent green background and repeats the Done
                                    // action, so both ways of confirming act the same.
                                    ActionButton(modifier = Modifier
                                        .defaultMinSize(minWidth = spacing_11)
                                        .padding(
                                            spacing_055,
                                            spacing_055,
                                            0.dp,
                                            spacing_03
                                        ),
                                        buttonBackgroundColor = colorLightGreen,
                                        onActionClick = {
                                            focusManager.clearFocus()
                                            openSheet.launch {
                                                // Same order as the Done action: focus is already
                                                // cleared, the hide is launched, and the add runs
                                                // without waiting for the hide.
                                                modalSheetState.hide()
                                            }
                                            addNewDomain(text)
                                        }, label = L.t("Save"),
                                        buttonStyle = MaterialTheme.typography.button.copy(
                                            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                                            fontWeight = FontWeight.Medium
                                        ))

                                    // Cancel only hides the sheet. It does not clear focus or the
                                    // draft text, and it calls no callback.
                                    ActionButton(modifier = Modifier
                                        .defaultMinSize(minWidth = spacing_11)
                                        .padding(
                                            spacing_055,
                                            spacing_055,
                                            0.dp,
                                            spacing_03
                                        ),
                                        buttonBackgroundColor = colorDefaultText,
                                        onActionClick = {
                                            openSheet.launch {
                                                // Hides without any data change. Whatever is in the
                                                // draft field stays there.
                                                modalSheetState.hide()
                                            }
                                        }, label = L.t("Cancel"),
                                        buttonStyle = MaterialTheme.typography.button.copy(
                                            color = darkerGray,
                                            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                                            fontWeight = FontWeight.Medium
                                        ))
                                }

                            }
                        },
                    ) {

                        // Content under the sheet. The floating button inside it is aligned to the
                        // Box's bottom end, so it floats over the list.
                        Box(modifier = Modifier.fillMaxSize()) {
                            BackgroundImage()

                            // An empty whiteList shows the centred hint. Otherwise it shows the
                            // editable list.
                            if (whiteList.isNotEmpty()) {
                                Column(modifier = Modifier.fillMaxWidth()) {
                                    // weight(1f) inside the outer Column, with start, end and
                                    // bottom padding around the list.
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .weight(1f)
                                            .padding(
                                                start = spacing_055,
                                                end = spacing_04,
                                                bottom = spacing_055
                                            )
                                    ) {
                                        // Lazily composes one row per allowed domain.
                                        LazyColumn {
                                            // itemsIndexed supplies the position passed to the
                                            // list callback with each row's values.
                                            itemsIndexed(whiteList) { index, domain ->
                                                var editedDomain by remember(domain) { mutableStateOf(domain) }
                                                Row(verticalAlignment = Alignment.CenterVertically) {
                                                    // CustomAdTextField hands its modifier to the field inside it too,
                                                    // where a row's weight would leave the field no height.
                                                    Box(modifier = Modifier.weight(1f)) {
                                                        // Edits only change editedDomain, which is kept per
                                                        // row and keyed on that row's domain. If the
                                                        // incoming domain at that position changes, the edit
                                                        // is thrown away and the field shows the new value.
                                                        CustomAdTextField(
                                                            value = editedDomain,
                                                            onValueChange = { editedDomain = it },
                                                            modifier = Modifier.fillMaxWidth()
                                                        )
                                                    }
                                                    // No content description is set, so screen readers
                                                    // get no label for this icon.
                                                    Icon(
                                                        imageVector = Icons.Filled.Delete,
                                                        contentDescription = null,
                                                        modifier = Modifier.clickable {
                                                            // Passes the row's original domain, its current
                                                            // edited text and its index. For example, with
                                                            // ["a.com", "b.com"], if the first row is edited to
                                                            // "a.org" and then tapped, the call is ("a.com",
                                                            // "a.org", 0).
                                                            handleDomainChangeOnList(domain, editedDomain, index)
                                                        }
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Empty state, centred in the Box and padded at the start and end.
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(
                                            start = spacing_055,
                                            end = spacing_055
                                        )
                                        .align(Alignment.Center)
                                ) {
                                    // The brand name is passed along with the text that holds the
                                    // {0} slot.
                                    Text(
                                        L.t(
                                            "{0} will not block ads on websites listed here",
                                            Brand.getInstance().brandName
                                        ), modifier = Modifier.fillMaxWidth(),
                                        style = TextStyle(
                                            color = darkerGray,
                                            fontSize = if (isTablet) tabletLargeText else phoneLargeText,
                                            textAlign = TextAlign.Center
                                        )
                                    )

                                    Text(
                                        L.t("Tap the action button below to add one"),
                                        modifier = Modifier
                                            .padding(top = spacing_055)
                                            .fillMaxWidth(),
                                        style = TextStyle(
                                            color = colorLightBlackText,
                                            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                                            textAlign = TextAlign.Center
                                        )
                                    )
                                }

                            }

                            // Opens the add-domain sheet. Because of skipHalfExpanded, show() goes
                            // straight to fully expanded.
                            FloatingActionButton(
                                onClick = {
                                    openSheet.launch {
                                        // Launched in the composition scope, because show suspends
                                        // until the animation ends.
                                        modalSheetState.show()
                                    }
                                },
                                modifier = Modifier
                                    .padding(
                                        bottom = spacing_055,
                                        end = spacing_055
                                    )
                                    .align(Alignment.BottomEnd),
                                shape = CircleShape,
                                backgroundColor = colorLightGreen,
                                contentColor = Color.White
                            ) {
                                // Icon only, with no content description.
                                Icon(Icons.Filled.Check, contentDescription = null)
                            }
                        }
                    }
                }

                // Apps tab: a list of excluded apps, or an empty state, followed by a button that
                // opens the picker.
                1 -> {
                    // A plain Column rather than a Box, so the floating button sits under the list
                    // instead of over it.
                    Column(modifier = Modifier.fillMaxSize()) {
                        if (excludedApplications.isNotEmpty()) {
                            // weight(1f) takes all the height the button does not use, which keeps
                            // the button at the bottom even with a short list.
                            LazyColumn(
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(
                                        start = spacing_055,
                                        top = 16.dp,
                                        end = spacing_055
                                    ),
                                verticalArrangement = Arrangement.spacedBy(14.dp)
                            ) {
                                // Items by count with an index lookup. The list is read from the
                                // parameter on each composition.
                                items(excludedApplications.size) { index ->
                                    val excludedApp = excludedApplications[index]
                                    Row(verticalAlignment = Alignment.Top) {
                                        // Apps with no icon drawable fall back to a bundled
                                        // resource. Both cases are drawn at 24 dp.
                                        if (excludedApp.icon != null) {
                                            Image(
                                                painter = rememberDrawablePainter(excludedApp.icon),
                                                contentDescription = null,
                                                modifier = Modifier
                                                    .size(24.dp)
                                            )
                                        } else {
                                            Image(
                                                painter = painterResource(id = R.drawable.ic_v2_app),
                                                contentDescription = null,
                                                modifier = Modifier
                                                    .size(24.dp)

                                            )
                                        }

                                        // The weight lets long names take the remaining width and
                                        // keeps the delete icon at the row's end.
                                        Text(
                                            text = excludedApp.displayName, modifier = Modifier
                                                .weight(1f)
                                                .padding(start = 8.dp),
                                            style = TextStyle(
                                                fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                                                fontWeight = FontWeight.Normal
                                            )
                                        )
                                        // Tinted in the divider colour.
                                        Icon(imageVector = Icons.Filled.Delete, contentDescription = "Back", modifier = Modifier.clickable {
                                            // The flag is set before removeApp, so leaving the
                                            // screen later restarts the VPN to apply the removal.
                                            isAppSelected = true
                                            // Goes to the same removeApp callback that the picker
                                            // uses when it unchecks an app.
                                            removeApp(excludedApp)
                                        }, tint = colorListDivider)
                                    }
                                }
                            }
                        } else {
                            // The empty state also uses weight(1f), so the floating button stays
                            // at the bottom when nothing is excluded.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxSize()
                            ) {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(
                                            start = spacing_055,
                                            end = spacing_055
                                        )
                                        .align(Alignment.Center)
                                ) {


                                    // The brand name is passed along with the text that holds the
                                    // {0} slot.
                                    Text(
                                        L.t(
                                            "{0} will not filter network traffic for apps listed here",
                                            Brand.getInstance().brandName
                                        ),
                                        modifier = Modifier.fillMaxWidth(),
                                        style = TextStyle(
                                            color = darkerGray,
                                            fontSize = if (isTablet) tabletLargeText else phoneLargeText,
                                            textAlign = TextAlign.Center
                                        )
                                    )

                                    // Secondary hint under the main message, in a lighter colour
                                    // and a smaller size.
                                    Text(
                                        L.t("Tap the action button below to add one"),
                                        modifier = Modifier
                                            .padding(top = spacing_055)
                                            .fillMaxWidth(),
                                        style = TextStyle(
                                            color = colorLightBlackText,
                                            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                                            textAlign = TextAlign.Center
                                        )
                                    )
                                }

                            }
                        }


                        // Sets showList in the route, which swaps the whole screen for the picker.
                        // align(End) places it at the Column's end edge.
                        FloatingActionButton(
                            onClick = {
                                navigateToAppListScreen()
                            },
                            modifier = Modifier
                                .padding(
                                    end = spacing_055,
                                    bottom = spacing_055
                                )
                                .align(Alignment.End),
                            shape = CircleShape,
                            backgroundColor = colorLightGreen,
                            contentColor = Color.White
                        ) {
                            // Same check icon as the Websites button, with no content description.
                            Icon(Icons.Filled.Check, contentDescription = null)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Full-screen picker of installed apps, with a case-insensitive name search. Tapping a row adds or
 * removes that app based on its isChecked field, and every tap sets isAppSelected so that leaving
 * the picker restarts the VPN.
 */
@Composable
private fun SelectAppsScreen(
    isTablet: Boolean,
    allApps: List<UserInstalledAppInfo>,
    onBackPressed: () -> Unit,
    saveApp: (BasicApplicationInfo) -> Unit,
    removeApp : (BasicApplicationInfo) -> Unit
) {
    // Wraps the picker content in the AdblockBackground component.
    AdblockBackground {
        Box(Modifier.fillMaxSize()) {
            // Drawn first, so the header, search box and list paint over it.
            BackgroundImage()

            Column(modifier = Modifier.fillMaxSize()) {
                Row(
                    modifier = Modifier
                        .padding(
                            start = spacing_055,
                            top = spacing_055,
                            bottom = spacing_055
                        )
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {

                    // Same 0.5 to 2 weight split as the tabbed screen's header, giving the arrow a
                    // fifth of the row.
                    BackImage(
                        modifier = Modifier
                            .weight(0.5f)
                            .align(Alignment.CenterVertically),
                        onBackPressed = {
                            onBackPressed()
                        })

                    // Title styled the same way as the allow-list header.
                    Text(
                        text = L.t("Select Apps"),
                        modifier = Modifier
                            .weight(2f)
                            .align(Alignment.CenterVertically),
                        style = TextStyle(
                            fontSize = if (isTablet) tabletXLargeText else phoneLargeText,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }

                // Saveable, so the query survives configuration changes while the picker is open.
                var searchText by rememberSaveable { mutableStateOf("") }
                // Recomputed only when the query or the app list changes. An empty query matches
                // every app, since any string contains "". Matching ignores case, so "chr" matches
                // "Chrome".
                val searchedApps = remember(searchText, allApps) {
                    allApps.filter { item ->
                        item.info.displayName.contains(searchText, true)
                    }
                }

                // Each keystroke updates searchText, which re-runs the filter above.
                SearchBox(L.t("Search"), searchText, {
                    searchText = it
                }, modifier = Modifier.padding(
                    top = 10.dp,
                    start = spacing_055,
                    end = spacing_055
                ))

                // Has no weight, and as the Column's last child it takes the rest of the height.
                // Rows are spaced 14 dp apart.
                LazyColumn(
                    modifier = Modifier
                        .padding(
                            start = spacing_055,
                            top = 12.dp,
                            end = spacing_055
                        )
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Indexes into the filtered list, so positions refer to search results and not
                    // to allApps.
                    items(searchedApps.size) { index ->
                        val searchedApp = searchedApps[index]

                        // The whole row is the tap target, and it toggles the app.
                        Row(
                            modifier = Modifier.clickable {
                                // Set on every tap, even one that undoes an earlier tap, so any
                                // interaction here causes a restart on exit.
                                isAppSelected = true
                                // isChecked comes from the list passed in, so the check mark only
                                // changes once the view model emits a new appLists.
                                if (searchedApp.isChecked) {
                                    removeApp(searchedApp.info)
                                } else {
                                    saveApp(searchedApp.info)
                                }
                            }) {

                            // Same icon fallback as on the Apps tab.
                            if (searchedApp.info.icon != null) {
                                Image(
                                    painter = rememberDrawablePainter(searchedApp.info.icon),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(24.dp)

                                )
                            } else {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_v2_app),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(24.dp)

                                )
                            }

                            // The weight pushes the check mark to the end of the row.
                            Text(
                                text = searchedApp.info.displayName, modifier = Modifier
                                    .padding(start = 8.dp)
                                    .weight(1f),
                                style = TextStyle(
                                    fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                                    fontWeight = FontWeight.Normal
                                )
                            )

                            // The check mark is the only marker of an excluded app. Unchecked rows
                            // show nothing at the end.
                            if (searchedApp.isChecked) {
                                Icon(Icons.Filled.Check, contentDescription = "Back")
                            }
                        }
                    }

                }
            }
        }
    }
}

/**
 * Design-time preview of the tabbed screen with no data.
 */
@Preview
@Composable
private fun PreviewAllowListScreen() {
    // Wrapped in the app theme so MaterialTheme.typography.button matches the real screen.
    AdBlockerTheme {
        // Empty lists and tab 0 show the Websites empty-state hint. The lambdas that follow the
        // named arguments fill the remaining parameters in order and do nothing.
        AllowListScreen(
            isTablet = false,
            selectedTab = 0,
            onTabSelected = {

            },
            onBackPressed = {

            },
            listOf(),
            listOf(),
            {

            },
            { _, _, _ -> },
            {
            }, {

            })
    }
}
