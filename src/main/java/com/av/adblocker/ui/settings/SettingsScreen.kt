/*
 * Draws the settings list and routes its actions. SettingsRoute reads the view model's state, runs
 * the first queued event through HandleEvents, and passes that state with callbacks into
 * SettingsScreen. SettingsScreen maps each SettingItem id to a tap action and draws each item with
 * SettingRow. A switch tap first updates the row's own checked state; the route's callback then
 * writes the flipped value into the SettingItem and calls its boolValueChanged. The language
 * picker is a Dialog whose open flag lives only in SettingsScreen; choosing an entry closes it and
 * hands the entry's index back to the view model.
 */
package com.av.adblocker.ui.settings

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import com.av.adblocker.Brand
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.BackImage
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorDarkBlackText
import com.av.adblocker.ui.theme.colorDefaultText
import com.av.adblocker.ui.theme.colorGrayVariant1
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.colorListDivider
import com.av.adblocker.ui.theme.colorPositiveButtonBackground
import com.av.adblocker.ui.theme.colorWhiteVariant1
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.phoneSmallMediumText
import com.av.adblocker.ui.theme.spacing_02
import com.av.adblocker.ui.theme.spacing_035
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletSmallMediumText
import com.av.adblocker.ui.theme.tabletXLargeText
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.UrlUtil
import com.ts.sscore.ApiRequests
import com.ts.sscore.DeleteAccountRequest
import com.ts.sscore.DeleteAccountResponse

/**
 * Entry point for the settings list. The account actions and the list rows go to the view model
 * or to the navigation callbacks; deleting the account logs out once the server has accepted it.
 */
@Composable
fun SettingsRoute(
    settingsViewModel: SettingsViewModel = hiltViewModel(),
    windowInfo: WindowInfo,
    navigateToSignIn: () -> Unit,
    navigateToSignUp: () -> Unit,
    navigateToDashboard: () -> Unit,
    navigateToSettingsDesktop: () -> Unit,
    navigateToAllowListScreen: () -> Unit,
    navigateToFilterScreen: () -> Unit,
    sendDiagnostics: () -> Unit
) {
    // Every value passed to the screen below comes from this one read of uiState.
    val uiState = settingsViewModel.uiState
    // The context is taken here because the delete callback runs outside composition, where
    // LocalContext cannot be read, and it still needs a context for its Toast.
    val context = LocalContext.current

    // Events are taken one at a time from the front of the list.
    uiState.events.firstOrNull()?.let {
        // HandleEvents gives the event's type back through handleEvent once its work is done, and
        // that is what lets the next event reach the front of the list.
        HandleEvents(it, settingsViewModel::handleEvent)
    }

    // The switch callback writes the new value into the SettingItem before calling
    // boolValueChanged, so that hook sees the flipped value. A null value counts as off: null
    // becomes true, true becomes false and false becomes true.
    SettingsScreen(
        windowInfo.isTablet(),
        uiState.isUserLoggedIn,
        uiState.userEmail,
        onBackPressed = navigateToDashboard,
        navigateToSignIn = navigateToSignIn,
        navigateToSignUp = navigateToSignUp,
        logOut = settingsViewModel::logOut,
        settings = uiState.settings,
        languages = uiState.languages,
        onSwitchChanged = { item ->
            item.boolValue = if (item.boolValue == null) true else !item.boolValue!!
            item.boolValueChanged()
        },
        navigateToFilterScreen = navigateToFilterScreen,
        navigateToSupport = settingsViewModel::navigateToSupport,
        sendDiagnostics = sendDiagnostics,
        deleteAccount = {
            // A refusal shows the server's message and keeps the account signed in.
            ApiRequests.instance.makeRequest(
                DeleteAccountRequest(),
                DeleteAccountResponse::class.java,
                { settingsViewModel.logOut() },
                { error -> Toast.makeText(context, error, Toast.LENGTH_LONG).show() }
            )
        },
        languageSelectedIndex = uiState.languageSelectedIndex,
        refreshLanguageSelected = settingsViewModel::refreshLanguageSelected,
        onLanguageSelected = { index ->
            // The refresh moves the selected index, which redraws the list in the new language.
            settingsViewModel.onLanguageSelected(index)
            settingsViewModel.refreshLanguageSelected()
        },
        navigateToSettingsDesktop = navigateToSettingsDesktop,
        navigateToAllowListScreen = navigateToAllowListScreen
    )
}

/**
 * The account block (e-mail and Log out, or Login and Sign Up for a placeholder account) above
 * the settings rows. The language row opens a picker of the languages passed in.
 */
@Composable
internal fun SettingsScreen(
    isTablet: Boolean,
    isUserLoggedIn: Boolean,
    userEmail: String,
    onBackPressed: () -> Unit,
    navigateToSignIn: () -> Unit,
    navigateToSignUp: () -> Unit,
    logOut: () -> Unit,
    settings: List<SettingItem>,
    languages: List<String>,
    onSwitchChanged: (SettingItem) -> Unit,
    navigateToFilterScreen: () -> Unit,
    navigateToSupport: () -> Unit,
    sendDiagnostics: () -> Unit,
    deleteAccount: () -> Unit,
    languageSelectedIndex: Int,
    refreshLanguageSelected: () -> Unit,
    onLanguageSelected: (Int) -> Unit,
    navigateToSettingsDesktop: () -> Unit,
    navigateToAllowListScreen: () -> Unit
) {
    // Plain remember, so the picker starts closed after a configuration change.
    var showLanguageDialog by remember { mutableStateOf(false) }
    // This style is shared by the Log out, Login and Sign Up buttons: white text at 20 sp on
    // tablets and 16 sp on phones.
    val buttonStyle = TextStyle(
        color = Color.White,
        fontSize = if (isTablet) tabletMediumText else phoneMediumText,
        fontWeight = FontWeight.W500
    )

    // BackgroundImage comes first in the Box, so the content column is drawn over it.
    Box(Modifier.fillMaxSize()) {
        BackgroundImage()

        Column(modifier = Modifier.fillMaxSize()) {
            // The back image and the title split the row by the weights 0.5 and 2, out of 2.5 in
            // all, so the back image takes a fifth of the width and the title four fifths.
            Row(
                modifier = Modifier
                    .padding(start = spacing_055, top = spacing_055, bottom = spacing_055)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                BackImage(
                    modifier = Modifier
                        .weight(0.5f)
                        .align(Alignment.CenterVertically),
                    onBackPressed = onBackPressed
                )
                Text(
                    text = L.t("Settings"),
                    modifier = Modifier
                        .weight(2f)
                        .align(Alignment.CenterVertically),
                    style = TextStyle(
                        color = colorDarkBlackText,
                        fontSize = if (isTablet) tabletXLargeText else phoneLargeText,
                        fontWeight = FontWeight.Bold
                    )
                )
            }

            // weight(1f) gives this column all the height left under the header. Because padding
            // comes after verticalScroll, the padding sits inside the scrolled content and moves
            // with it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(start = spacing_055, end = spacing_04, bottom = spacing_055)
            ) {
                // The login flag alone picks the block: the e-mail with Log out, or the two entry
                // buttons.
                if (isUserLoggedIn) {
                    Text(
                        text = userEmail,
                        modifier = Modifier.padding(bottom = spacing_035),
                        style = TextStyle(
                            color = colorDarkBlackText,
                            fontSize = if (isTablet) tabletMediumText else phoneMediumText
                        )
                    )
                    ActionButton(
                        modifier = Modifier.fillMaxWidth(),
                        buttonBackgroundColor = colorPositiveButtonBackground,
                        onActionClick = logOut,
                        label = L.t("Log out"),
                        buttonStyle = buttonStyle
                    )
                } else {
                    // Both buttons have weight 1f, so each takes half of the width left after the
                    // 8 dp gap.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(spacing_02)
                    ) {
                        ActionButton(
                            modifier = Modifier.weight(1f),
                            buttonBackgroundColor = colorPositiveButtonBackground,
                            onActionClick = navigateToSignIn,
                            label = L.t("Login"),
                            buttonStyle = buttonStyle
                        )
                        ActionButton(
                            modifier = Modifier.weight(1f),
                            buttonBackgroundColor = colorPositiveButtonBackground,
                            onActionClick = navigateToSignUp,
                            label = L.t("Sign Up"),
                            buttonStyle = buttonStyle
                        )
                    }
                }

                // Rows appear in the order of the settings list, and an item's id alone decides
                // what a tap on it does.
                settings.forEach { item ->
                    // Version, plan and licences only show their text.
                    val onClick: (() -> Unit)? = when (item.id) {
                        1 -> navigateToFilterScreen
                        2 -> navigateToSupport
                        6 -> sendDiagnostics
                        // The refresh runs before the flag is set, so languageSelectedIndex is
                        // current by the time the picker is drawn on the next composition.
                        7 -> {
                            {
                                refreshLanguageSelected()
                                showLanguageDialog = true
                            }
                        }
                        10 -> deleteAccount
                        else -> null
                    }
                    // The trailing lambda becomes the row's onSwitchChanged. An item whose
                    // boolValue is null gets no switch, so this lambda never runs for it.
                    SettingRow(isTablet, item.title, item.subtitle, onClick, item.boolValue) {
                        onSwitchChanged(item)
                    }
                    // The allow lists and the desktop offer follow the content blocking filters.
                    if (item.id == 1) {
                        // These two rows are not items of the settings list. They have no subtitle
                        // and no switch, and they are drawn only after the item with id 1.
                        SettingRow(isTablet, L.t("Allow Lists"), "", navigateToAllowListScreen)
                        // The brand name fills the {0} placeholder of the translated text.
                        SettingRow(
                            isTablet,
                            L.t("{0} Desktop", Brand.instance.brandName),
                            "",
                            navigateToSettingsDesktop
                        )
                    }
                }
            }
        }

        // The dialog stays open while the flag is true. Dismissing it (back, or a tap outside) and
        // picking a language both clear the flag.
        if (showLanguageDialog) {
            Dialog(onDismissRequest = { showLanguageDialog = false }) {
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    shape = RoundedCornerShape(4.dp)
                ) {
                    // The list scrolls inside the dialog, so a long list of languages does not
                    // push the dialog past the screen.
                    Column(
                        modifier = Modifier
                            .padding(spacing_055)
                            .verticalScroll(rememberScrollState())
                    ) {
                        Text(
                            text = L.t("Language"),
                            modifier = Modifier.padding(bottom = spacing_035),
                            style = TextStyle(
                                color = colorDarkBlackText,
                                fontSize = if (isTablet) tabletXLargeText else phoneLargeText,
                                fontWeight = FontWeight.Bold
                            )
                        )
                        // The index passed on is the language's place in the list.
                        languages.forEachIndexed { index, language ->
                            val select = {
                                showLanguageDialog = false
                                onLanguageSelected(index)
                            }
                            // The row and its radio button share the same select lambda, so a tap
                            // on the text or on the button picks the same language.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = select),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // When languageSelectedIndex matches no index, for example -1, no
                                // button is marked.
                                RadioButton(
                                    selected = index == languageSelectedIndex,
                                    onClick = select,
                                    colors = RadioButtonDefaults.colors(selectedColor = colorLightGreen)
                                )
                                Text(
                                    text = language,
                                    style = TextStyle(
                                        color = colorDarkBlackText,
                                        fontSize = if (isTablet) tabletMediumText else phoneMediumText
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

/**
 * A title with its subtitle (HTML markup allowed), a switch when boolValue is not null, and a
 * divider below. Rows without onClick do not take taps.
 */
@Composable
private fun SettingRow(
    isTablet: Boolean,
    title: String,
    subtitle: String,
    onClick: (() -> Unit)?,
    boolValue: Boolean? = null,
    onSwitchChanged: () -> Unit = {}
) {
    // Reseeded whenever the value passed in changes; a tap flips it at once.
    var checked by remember(boolValue) { mutableStateOf(boolValue == true) }
    // The clickable area covers the whole column, divider included, so a tap anywhere on the row
    // counts.
    Column(
        modifier = if (onClick != null) Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick) else Modifier.fillMaxWidth()
    ) {
        // 16 dp above and 16 dp below the text give each row its height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = spacing_04, bottom = spacing_04),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text all the width the switch leaves, so a long title wraps
            // before the switch instead of pushing it off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = TextStyle(
                        color = colorDarkBlackText,
                        fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                        fontWeight = FontWeight.W500
                    )
                )
                // An empty subtitle skips this Text, so rows such as Allow Lists show no blank
                // second line.
                if (subtitle.isNotEmpty()) {
                    // fromHtml turns the markup into styled spans instead of showing the tags.
                    Text(
                        text = AnnotatedString.fromHtml(subtitle),
                        style = TextStyle(
                            color = colorDefaultText,
                            fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText
                        )
                    )
                }
            }
            // Example: with boolValue false, a tap sets checked to true at once; the route's
            // callback then sets item.boolValue to true and calls boolValueChanged.
            if (boolValue != null) {
                Switch(
                    checked = checked,
                    onCheckedChange = {
                        checked = it
                        onSwitchChanged()
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = colorPositiveButtonBackground,
                        checkedTrackColor = colorPositiveButtonBackground,
                        uncheckedThumbColor = colorGrayVariant1,
                        uncheckedTrackColor = colorWhiteVariant1
                    )
                )
            }
        }
        // A 1 dp line in the list-divider colour closes every row.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = colorListDivider
        )
    }
}

/**
 * Runs the side effect for one event. The effect is keyed on the event, so recomposing with the
 * same event does not open the link a second time, while a new event object starts the effect
 * again.
 */
@Composable
private fun HandleEvents(
    event: SettingsViewModel.SettingsEvent,
    handleEvent: (SettingsViewModel.SettingsEvent.EventType) -> Unit
) {
    // The context is captured here for use inside the effect's coroutine.
    val context = LocalContext.current
    when (event) {
        is SettingsViewModel.SettingsEvent.OpenExternalLink -> {
            // Opened once per event; the event is then removed from the queue.
            LaunchedEffect(event) {
                // The link is opened before the event is reported, so the queue moves on only
                // after the browser call has returned.
                UrlUtil.openUrlInBrowser(context, event.url)
                handleEvent(event.type)
            }
        }
    }
}

/**
 * Renders the screen through the preview lambda in ComposableSingletons.
 */
@Preview
@Composable
private fun PreviewSettingsScreen() {
    AdBlockerTheme(content = ComposableSingletons.SettingsScreenKt.lambda1234712490)
}
