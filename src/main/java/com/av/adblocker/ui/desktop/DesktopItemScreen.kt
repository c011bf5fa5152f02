/*
 * Builds the Compose screen that promotes a desktop version of the app. It shows a header with
 * back and share actions, three feature rows, a button that opens an email dialog for sending a
 * download link, and a list of browser rows that open help article URLs. DesktopItemRoute reads
 * state and callbacks from a Hilt view model and passes them into the stateless
 * DesktopItemsScreen. It also renders the first pending view-model event through HandleEvents,
 * which reports the event's type back through handleEvent. Whether the dialog is showing is kept
 * inside DesktopItemsScreen, and isTablet switches sizes and layout throughout.
 */
package com.av.adblocker.ui.desktop

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Devices.TABLET
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.ui.text.TextStyle
import com.av.adblocker.Brand
import com.av.adblocker.R
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.BackImage
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.CustomAdTextField
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.OpenWebView
import com.av.adblocker.ui.dashboard.showSnackBar
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.DarkerGray
import com.av.adblocker.ui.theme.ColorDarkBlackText
import com.av.adblocker.ui.theme.ColorLightBlackText
import com.av.adblocker.ui.theme.ColorLightGreen
import com.av.adblocker.ui.theme.DisableButtonColor
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.phoneSmallMediumText
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletSmallText
import com.av.adblocker.ui.theme.tabletXSmallText
import com.av.adblocker.ui.theme.tabletXLargeText
import com.av.adblocker.ui.theme.tabletSmallMediumText
import com.av.adblocker.ui.theme.spacing_00
import com.av.adblocker.ui.theme.spacing_02
import com.av.adblocker.ui.theme.spacing_03
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_05
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.spacing_06
import com.av.adblocker.ui.theme.spacing_07
import com.av.adblocker.utils.MiscellaneousHelpers
import com.quavero.utilizr.GetText.L
import kotlinx.coroutines.delay

/**
 * Entry point that ties the view model to the screen. The same scaffoldState object is given both
 * to HandleEvents, for snackbars, and to the Scaffold in DesktopItemsScreen, so a snackbar shown
 * by an event appears on this screen's scaffold.
 */
@Composable
fun DesktopItemRoute(
    desktopItemsViewModel: DesktopItemsViewModel = hiltViewModel(),
    windowInfo: WindowInfo,
    onBackPressed: () -> Unit,
    shareApp: () -> Unit
) {
    val uiState = desktopItemsViewModel.uiState

    // scaffold state for snack bar
    val scaffoldState = rememberScaffoldState()
    // Only the head of the event list is rendered on each composition. Later events wait until the
    // list changes. When the list is empty, nothing is composed here.
    uiState.events.firstOrNull()?.let {
        HandleEvents(it, desktopItemsViewModel::handleEvent, scaffoldState)
    }

    // desktopList, openUrl and sendEmail are passed by position between named arguments. Kotlin
    // accepts this only while each positional argument stays in its declared slot, so reordering
    // DesktopItemsScreen's parameters would break this call or rebind the callbacks.
    DesktopItemsScreen(
        isTablet = windowInfo.isTablet(),
        onBackPressed = onBackPressed,
        shareApp = shareApp,
        desktopItemsViewModel.browserDataList,
        desktopItemsViewModel::openExternalLink,
        desktopItemsViewModel::sendEmail,
        scaffoldState = scaffoldState
    )
}

/**
 * Stateless apart from the email-dialog flag, so the preview can drive it with plain values.
 * openUrl receives a row's help URL, and sendEmail receives the email typed into the dialog.
 */
@Composable
fun DesktopItemsScreen(
    isTablet: Boolean,
    onBackPressed: () -> Unit,
    shareApp: () -> Unit,
    desktopList: List<BrowserDataForOneRow>,
    openUrl: (String) -> Unit,
    sendEmail: (String) -> Unit,
    scaffoldState: ScaffoldState
) {
    Scaffold(
        scaffoldState = scaffoldState
    ) { paddingValues ->

        AdblockBackground {
            // Only the scaffold's bottom inset is applied; its top inset is not used here.
            // BackgroundImage is drawn first in the Box, so everything after it is layered on top.
            Box(
                modifier = Modifier
                    .padding(bottom = paddingValues.calculateBottomPadding())
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {

                BackgroundImage()
                // The dialog flag uses remember, not rememberSaveable, so it survives
                // recomposition but is not restored after a configuration change. The email text
                // below is saveable.
                var showEmailDialog by remember { mutableStateOf(false) }

                if (showEmailDialog)
                {
                    // One interaction source is shared by the Cancel and Send labels. Both also
                    // set indication to null, so neither shows a press ripple.
                    val interactionSource = remember{ MutableInteractionSource() }
                    // Dismissing from outside the dialog or with back only clears the flag. It
                    // does not send the email or reset the typed text.
                    Dialog(onDismissRequest = { showEmailDialog = false }) {
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .wrapContentHeight(),
                            shape = RoundedCornerShape(4.dp)
                        ) {
                            Column(modifier = Modifier.padding(spacing_055)) {
                                Text(
                                    text = L.t("Send the download link to this email:"),
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = spacing_04, bottom = spacing_03),
                                    style = TextStyle(
                                        color = DarkerGray,
                                        fontSize = phoneLargeText,
                                        fontWeight = FontWeight.Normal
                                    )
                                )
                                // Both values are saved with the dialog's content.
                                // sendButtonEnable starts false, so an empty field can never be
                                // submitted; it only becomes true after a typed value passes
                                // isEmailValid.
                                var email by rememberSaveable { mutableStateOf("") }
                                var sendButtonEnable by rememberSaveable { mutableStateOf(false) }

                                // Focus manager
                                val focusRequester = remember { FocusRequester() }
                                val focusManager = LocalFocusManager.current

                                // keyboard
                                val keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Text,
                                    imeAction = ImeAction.Done
                                )
                                // The keyboard Done action does the same thing as the Send label.
                                // It ignores the action while the email is invalid, otherwise
                                // clears focus, hands the text to sendEmail, resets the field and
                                // closes the dialog.
                                val keyboardAction = KeyboardActions(
                                    onDone = {
                                        if (!sendButtonEnable) return@KeyboardActions
                                        focusManager.clearFocus()
                                        sendEmail.invoke(email)
                                        email = ""
                                        showEmailDialog = false
                                    })
                                val textFieldColors = TextFieldDefaults.textFieldColors(
                                    textColor = ColorDarkBlackText,
                                    backgroundColor = Color.White,
                                    cursorColor = ColorLightGreen
                                )
                                // Validity is computed from the new text before email is updated,
                                // so the button state and the stored text always come from the
                                // same keystroke. The Modifier is passed by position as the third
                                // argument.
                                CustomAdTextField(
                                    value = email,
                                    onValueChange = {
                                        sendButtonEnable = MiscellaneousHelpers.isEmailValid(it)
                                        email = it
                                    },
                                    Modifier
                                        .focusRequester(focusRequester)
                                        .fillMaxWidth(),
                                    keyboardOptions = keyboardOptions,
                                    keyboardActions = keyboardAction,
                                    colors = textFieldColors
                                )

                                // spacedBy with Alignment.End packs Cancel and Send against the
                                // right edge with 10dp between them.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp, alignment = Alignment.End),
                                    verticalAlignment = Alignment.CenterVertically
                                )
                                {
                                    // Cancel clears the text and closes the dialog without calling
                                    // sendEmail.
                                    Text(
                                        text = "Cancel",
                                        modifier = Modifier
                                            .clickable(indication = null, interactionSource = interactionSource) {
                                                email = ""
                                                showEmailDialog = false
                                            }
                                            .padding(start = 24.dp, end = 24.dp, top = 6.dp, bottom = 8.dp),
                                        style = TextStyle(
                                            color = ColorLightGreen,
                                            fontSize = phoneLargeText,
                                            fontWeight = FontWeight.W500
                                        )
                                    )
                                    Text(text = "Send",
                                        modifier = Modifier.clickable(indication = null, interactionSource = interactionSource) {
                                            // Taps while the email is invalid are ignored. The
                                            // label's color switches to DisableButtonColor in that
                                            // state, so it is the only visual cue.
                                            if (!sendButtonEnable) return@clickable
                                            sendEmail.invoke(email)
                                            email = ""
                                            showEmailDialog = false
                                        }
                                            .padding(start = 24.dp, end = 24.dp, top = 6.dp, bottom = 8.dp),
                                        style = TextStyle(
                                            color = if (sendButtonEnable) ColorLightGreen else DisableButtonColor,
                                            fontSize = phoneLargeText,
                                            fontWeight = FontWeight.W500
                                        )
                                    )
                                }
                            }
                        }
                    }
                }

                // Vertical stack of the header, feature rows, action button and browser list, all
                // drawn over the background image.
                Column(modifier = Modifier.fillMaxWidth()) {
                    // The header's children share width by weight: 0.5, 1.7 and 0.3 out of 2.5.
                    // For example, on a 400dp-wide row with no end padding, after the 2 ×
                    // spacing_055 vertical padding is ignored, the back image gets 20% (80dp), the
                    // title 68% (272dp) and the share icon 12% (48dp).
                    Row(
                        modifier = Modifier
                            .padding(
                                spacing_055,
                                spacing_055,
                                0.dp,
                                spacing_055
                            )
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        BackImage(
                            modifier = Modifier
                                .weight(0.5f)
                                .align(Alignment.CenterVertically),
                            onBackPressed = {
                                onBackPressed()
                            })
                        // L.t fills {0} with the brand name taken from the Brand singleton.
                        Text(
                            text = L.t("{0} Desktop", Brand.getInstance().brandName),
                            modifier = Modifier
                                .weight(1.7f)
                                .align(Alignment.CenterVertically),
                            style = TextStyle(
                                color = ColorDarkBlackText,
                                fontSize = if (isTablet) tabletXLargeText else phoneLargeText,
                                fontWeight = FontWeight.W700
                            )
                        )
                        // The share icon has its own interaction source and no ripple. Tapping it
                        // calls shareApp directly.
                        val interactionSource = remember { MutableInteractionSource() }
                        Image(
                            painterResource(id = R.drawable.small_share_ic),
                            contentDescription = "Share button",
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .weight(0.3f)
                                .clickable(
                                    indication = null,
                                    interactionSource = interactionSource,
                                    onClick = shareApp
                                )
                        )
                    }
                    // On tablets the feature block wraps its content and is centered. On phones it
                    // fills the width with spacing_055 padding on every side.
                    Column(
                        modifier =
                        if (isTablet) Modifier
                            .align(Alignment.CenterHorizontally)
                            .wrapContentSize() else Modifier
                            .padding(
                                spacing_055,
                                spacing_055,
                                spacing_055,
                                spacing_055
                            )
                            .fillMaxWidth(),
                    ) {
                        // Each feature row pairs a drawable with a localized sentence and adds
                        // tablet-dependent top padding, so the three rows stack with even gaps.
                        ImageText(
                            Modifier,
                            R.drawable.desktop_screen_eliminate_icon,
                            L.t("Eliminate pop-ups, banners, and video ads"),
                            isTablet
                        )
                        ImageText(
                            Modifier,
                            R.drawable.desktop_screen_improve_icon,
                            L.t("Improve page load times and enjoy faster browsing"),
                            isTablet
                        )
                        ImageText(
                            Modifier,
                            R.drawable.desktop_screen_avoid_icon,
                            L.t("Avoid being tracked across the Internet"),
                            isTablet
                        )
                    }
                    // screenHeightDp comes from the current Configuration, so the spacer heights
                    // follow the device's height in dp.
                    val configuration = LocalConfiguration.current
                    val screenHeight = configuration.screenHeightDp.dp
                    // The spacer's height is a fraction of screen height: 4% on tablets and 2% on
                    // phones, truncated by toInt. For example, an 800dp phone gives 16dp, and a
                    // 1280dp tablet gives 51.2, which becomes 51dp.
                    Spacer(
                        Modifier.padding(
                            top = (if (isTablet) 0.04 * screenHeight.value else 0.02 * screenHeight.value).toInt().dp
                        )
                    )
                    // Remembering the lambda keeps the same instance on every recomposition, so
                    // ActionButton is not handed a new onActionClick each time. The lambda only
                    // opens the dialog.
                    val onClick = remember { { showEmailDialog = true} }
                    // The button is at least 200dp wide and centered horizontally in the column.
                    ActionButton(
                        modifier =
                        Modifier
                            .widthIn(min = 200.dp)
                            .align(Alignment.CenterHorizontally),
                        buttonBackgroundColor = ColorLightGreen,
                        onActionClick = onClick,
                        label = L.t("Send a Download Link"),
                        buttonStyle = MaterialTheme.typography.button.copy(
                            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                            fontWeight = FontWeight.W500
                        )
                    )
                    Spacer(
                        Modifier.padding(
                            top = (if (isTablet) 0.04 * screenHeight.value else 0.02 * screenHeight.value).toInt().dp
                        )
                    )
                    // Tablets show the browser rows in a two-column grid, and phones show a single
                    // column. With an empty list, as in the preview, neither shows any rows.
                    if (isTablet) {
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2),
                            modifier = Modifier.wrapContentSize(),
                            horizontalArrangement = Arrangement.Center
                        ) {

                            // Rows are built from indices into desktopList, so the list must not
                            // change size while items read from it.
                            items(desktopList.size) {
                                DesktopItemUi(openUrl, true, desktopList[it])
                            }
                        }
                    } else {
                        // weight(1f) gives the list whatever height is left in the column after
                        // the header, features, button and spacers. It scrolls within that space
                        // instead of pushing content off screen.
                        LazyColumn(
                            modifier = Modifier
                                .padding(
                                    spacing_055,
                                    spacing_055,
                                    0.dp,
                                    spacing_055
                                )
                                .weight(1f)
                        ) {
                            items(desktopList.size) {
                                // isTablet is always false on this branch; the grid branch passes
                                // true explicitly.
                                DesktopItemUi(openUrl, isTablet, desktopList[it])
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one browser row: icon on the left, then the name over its description. Tapping anywhere
 * in the row hands item.helpArticleUrl to openUrl.
 */
@Composable
private fun DesktopItemUi(
    openUrl: (String) -> Unit,
    isTablet: Boolean,
    item: BrowserDataForOneRow
) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .clickable {
                openUrl.invoke(item.helpArticleUrl)
            }
            .wrapContentSize()
            .padding(top = spacing_03)
    ) {
        // item.icon must be a drawable resource id, because painterResource resolves it directly.
        Image(
            painter = painterResource(id = item.icon),
            contentDescription = "Image",
            modifier = Modifier.padding(
                start = spacing_00,
                top = spacing_02
            )
        )
        // The text column is vertically centered against the icon, while the row itself aligns to
        // the top.
        Column(
            modifier = Modifier
                .wrapContentSize()
                .align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        )
        {
            Text(
                text = item.name,
                modifier = Modifier.padding(start = spacing_05),
                style = TextStyle(
                    color = DarkerGray,
                    fontSize = if (isTablet) tabletSmallText else phoneLargeText,
                    fontWeight = FontWeight.W700
                )
            )
            Text(
                text = item.helpArticleDescriptionText,
                modifier = Modifier.padding(
                    start = spacing_05,
                    top = spacing_03
                ),
                style = TextStyle(
                    color = ColorLightBlackText,
                    fontSize = if (isTablet) tabletXSmallText else phoneMediumText
                )
            )
        }
    }
}

/**
 * One icon-and-text line in the feature list. Top padding and text inset grow on tablets
 * (spacing_07 and spacing_06) compared with phones (spacing_05 and spacing_04).
 */
@Composable
private fun ImageText(modifier: Modifier, image: Int, text: String, isTablet: Boolean) {
    Row(
        modifier = modifier.padding(
            top = if (isTablet) spacing_07 else spacing_05
        ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = image),
            contentDescription = "Image",
            modifier = Modifier.padding(start = spacing_00, bottom = 0.dp)
        )
        Text(
            text = text,
            modifier = Modifier.padding(start = if (isTablet) spacing_06 else spacing_04),
            style = TextStyle(
                color = ColorLightBlackText,
                fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText
            )
        )
    }
}

/**
 * Turns one view-model event into UI. An external-link event opens a web view and is reported back
 * at once. An email-response event shows a snackbar and is reported back after a 5 second delay.
 */
@Composable
private fun HandleEvents(
    event: DesktopItemsViewModel.DesktopItemsEvent,
    handleEvent: (DesktopItemsViewModel.DesktopItemsEvent.EventType) -> Unit,
    scaffoldState: ScaffoldState
) {
    when (event) {
        is DesktopItemsViewModel.DesktopItemsEvent.OpenExternalLink ->
        {
            // OpenWebView is composed with the event's URL. handleEvent is then called during
            // composition itself, not inside an effect.
            OpenWebView(url = event.url)
            handleEvent.invoke(event.type)
        }

        is DesktopItemsViewModel.DesktopItemsEvent.OnEmailRequestResponse -> {
            // add message on scaffold state
            val coroutineScope = rememberCoroutineScope()
            // showSnackBar receives the response's error value together with the remembered scope
            // and the shared scaffold state, which it uses to show the message.
            showSnackBar(error = event.error, coroutineScope, scaffoldState)
            // Keyed on Unit, this effect starts once when the branch enters composition and is
            // cancelled if the branch leaves first. 5 × 1000 gives a 5000 ms wait before the event
            // type is reported.
            LaunchedEffect(key1 = Unit) {
                delay(5 * 1000)
                handleEvent.invoke(event.type)
            }
        }
    }
}

/**
 * Renders the screen twice, once on a default phone and once on the tablet device preset. Both use
 * isTablet = false and an empty list, so the tablet preview still shows the phone layout without
 * any browser rows.
 */
@Preview("phone")
@Preview(device = TABLET)
@Composable
private fun PreviewDeskTopScreen() {
    AdBlockerTheme {
        DesktopItemsScreen(
            isTablet = false,
            onBackPressed = {},
            shareApp = {},
            desktopList = emptyList(),
            openUrl = {},
            sendEmail = {},
            scaffoldState = rememberScaffoldState()
        )
    }
}
