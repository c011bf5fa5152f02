/*
 * Builds the first screen of the login flow in Compose. GetStartedRoute takes the view model's UI
 * state and passes the first pending authentication event to HandleEvents. It then hands the
 * state's flags, lists and view-model methods to GetStartedScreen. GetStartedScreen draws a logo,
 * two buttons and the legal text over a background, inside a modal bottom sheet that lists
 * browsers and opens by itself when the state asks for it. LegacyAndPrivacyText cuts one
 * translated sentence around its two link titles so that tapping either title opens its URL.
 * HandleEvents runs the callback for an event and then reports the event's type back through
 * handleEvent.
 */
package com.av.adblocker.ui.login.getStarted

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.av.adblocker.Brand
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.BrandLogoImage
import com.av.adblocker.ui.compose.component.common.HtmlText
import com.av.adblocker.ui.compose.component.common.LoadingView
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.login.LoginViewModel
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorDarkGray
import com.av.adblocker.ui.theme.colorDefaultText
import com.av.adblocker.ui.theme.colorLightBlackText
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.colorListDivider
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.phoneSmallMediumText
import com.av.adblocker.ui.theme.spacing_02
import com.av.adblocker.ui.theme.spacing_03
import com.av.adblocker.ui.theme.spacing_05
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.spacing_06
import com.av.adblocker.ui.theme.spacing_08
import com.av.adblocker.ui.theme.spacing_095
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletSmallMediumText
import com.av.adblocker.utils.CustomTabBrowser
import com.quavero.utilizr.GetText.L

/**
 * Connects the view model to the stateless screen. The navigateToLogin passed to HandleEvents is
 * wrapped so that setMode(2) is called on the view model before the caller's navigation runs.
 */
@Composable
fun GetStartedRoute(
    loginViewModel: LoginViewModel,
    windowInfo: WindowInfo,
    navigateToLogin: () -> Unit,
    launchBrowser: (String) -> Unit,
    launchCustomTabsAuthOrGotoLoginPage: () -> Unit,
    showLoginFailedError: (String) -> Unit,
    handleSuccessfulLogin: (String) -> Unit
) {

    val uiState = loginViewModel.uiState
    // Only the head of the event list is looked at in each composition. An empty list gives null,
    // so no HandleEvents is composed at all.
    val event: LoginViewModel.AuthenticationEvent? = uiState.events.firstOrNull()
    event?.let {
        // HandleEvents runs its callbacks in an effect keyed on the event, so a recomposition
        // while the same event is still first in the list does not run them again.
        HandleEvents(
            event = event,
            handleEvent = loginViewModel::handleEvent,
            showLoginFailedError = showLoginFailedError,
            handleSuccessfulLogin = handleSuccessfulLogin,
            autoLoginFromWebWhenSuccessful = loginViewModel::loginWithToken,
            navigateToLogin = {
                loginViewModel.setMode(2)
                navigateToLogin()
            }
        )
    }

    // isTabletLandscape needs both a tablet and landscape, so it can only be true when isTablet is
    // true. On a phone, both flags are false.
    var isTablet: Boolean = windowInfo.isTablet()
    var isTabletLandscape: Boolean = (windowInfo.isTablet() && windowInfo.isLandscape())
    // The arguments are positional, so their order must match GetStartedScreen's parameter list.
    // Here the Get Started button is tied to autoLoginWithGeneratedCredential, and the Login
    // button to launchCustomTabsAuthOrGotoLoginPage.
    GetStartedScreen(
        isTablet,
        isTabletLandscape,
        uiState.showBrowserListScreen,
        launchBrowser,
        loginViewModel::autoLoginWithGeneratedCredential,
        launchCustomTabsAuthOrGotoLoginPage,
        uiState.loadingViewState,
        uiState.customTabList
    )
}

/**
 * Stateless layout of the start screen. It keeps the bottom sheet state and a coroutine scope
 * across recompositions. The sheet content is the browser chooser, and the body is the logo, two
 * buttons, legal text and an optional loading overlay drawn on top.
 */
@OptIn(
    ExperimentalMaterialApi::class
)
@Composable
internal fun GetStartedScreen(
    isTablet: Boolean,
    isTabletLandScape: Boolean,
    isShowBrowserListScreen: Boolean,
    launchBrowser: (String) -> Unit,
    getStartedClicked: () -> Unit,
    launchCustomTabsAuthOrGotoLoginPage: () -> Unit,
    loadingViewState: Boolean,
    browserList: List<CustomTabBrowser>
) {
    AdblockBackground {
        val coroutineScope = rememberCoroutineScope()
        // The sheet starts hidden. With skipHalfExpanded set and HalfExpanded vetoed in
        // confirmValueChange, the sheet only moves between Hidden and Expanded.
        val bottomSheetState = rememberModalBottomSheetState(
            ModalBottomSheetValue.Hidden,
            confirmValueChange = {
                if (it == ModalBottomSheetValue.HalfExpanded) {
                    // Returning false rejects the requested change, so the sheet stays in its
                    // current value instead of stopping half open.
                    return@rememberModalBottomSheetState false
                }
                true
            },
            skipHalfExpanded = true
        )

        // LaunchedEffect(Unit) starts once while the flag stays true. If the flag turns false, the
        // effect leaves composition and is cancelled. If the flag later turns true again, the
        // effect enters again and the sheet is shown once more.
        if (isShowBrowserListScreen) {
            LaunchedEffect(Unit) {
                autoShowBottomSheet(coroutineScope, bottomSheetState)
            }
        }

        ModalBottomSheetLayout(
            sheetContent = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The bold and line-break tags are part of the looked-up text, so any
                    // translation has to keep them for HtmlText to render the same layout.
                    HtmlText(
                        modifier = Modifier.padding(
                            start = spacing_03,
                            top = spacing_05,
                            end = spacing_03,
                            bottom = spacing_05
                        ),
                        html = L.t("To attempt automatic logon, please choose the browser you may have used to logon to the <b>www.totalav.com</b> website. <br/> <br/> If you have not logged on to this website at all using any of these browsers, it is best to manually logon after dismissing this dialog and tapping on Login again."),
                        style = TextStyle(color = colorDefaultText)
                    )
                    // The thin divider spans the full sheet width and separates the explanation
                    // from the browser rows below it.
                    Divider(
                        modifier = Modifier
                            .height(spacing_02)
                            .fillMaxWidth(),
                        color = colorListDivider,
                    )
                    // Each row gets the whole list with its own index and item, plus the shared
                    // scope, sheet state and launchBrowser callback. An empty browserList leaves
                    // the sheet with only the text and the divider.
                    LazyColumn() {
                        itemsIndexed(items = browserList) { index, item ->
                            browserListItem(
                                browserList,
                                coroutineScope,
                                bottomSheetState,
                                launchBrowser,
                                index,
                                item
                            )
                        }
                    }
                }
            },
            sheetState = bottomSheetState,
            content = {
                Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    //Background Image
                    BackgroundImage()
                    //Main content
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(spacing_06),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        //Brand logo
                        val screenHeight = with(LocalDensity.current) { LocalContext.current.resources.getDisplayMetrics().heightPixels.toDp() }
                        // heightPixels is converted to dp with the screen density. For a 2000 px
                        // tall display at density 2, a portrait tablet gets 80.dp and every other
                        // case gets 70.dp.
                        val logoAreaHeight = when {
                            (!isTabletLandScape && isTablet) -> screenHeight * .08f
                            else -> screenHeight * .07f
                        }
                        // height comes before padding in the chain, so the top padding is taken
                        // out of logoAreaHeight. The logo is therefore drawn in less than the full
                        // 7 or 8 percent of the screen height.
                        BrandLogoImage(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(logoAreaHeight)
                                .padding(
                                    top = if (isTablet) spacing_095
                                    else spacing_08
                                ),
                        )

                        //Get Started button
                        val getStartedButtonWidth = when {
                            (!isTabletLandScape && !isTablet) -> 200f
                            else -> 280f
                        }
                        // From GetStartedRoute, a phone always has both flags false and gets 200
                        // dp. Any tablet, in either orientation, gets 280 dp. Tablets also get the
                        // larger font size.
                        ActionButton(
                            modifier = Modifier
                                .width(getStartedButtonWidth.dp)
                                .padding(top = spacing_095),
                            onActionClick = getStartedClicked,
                            label = L.t("Get Started"),
                            buttonStyle = MaterialTheme.typography.button.copy(
                                fontSize = if (isTablet)
                                    tabletMediumText
                                else
                                    phoneMediumText,
                                fontWeight = FontWeight.Medium
                            ),
                            buttonBackgroundColor = colorLightGreen
                        )

                        // Login button
                        val loginButtonWidth = when {
                            (!isTabletLandScape && !isTablet) -> 200f
                            else -> 280f
                        }
                        // Sized and styled like Get Started but with a dark gray background. The
                        // larger spacing_06 top padding separates it from the button above.
                        ActionButton(
                            modifier = Modifier
                                .width(loginButtonWidth.dp)
                                .padding(top = spacing_06),
                            onActionClick = launchCustomTabsAuthOrGotoLoginPage,
                            label = L.t("Login"),
                            buttonStyle = MaterialTheme.typography.button.copy(
                                fontSize = if (isTablet)
                                    tabletMediumText
                                else
                                    phoneMediumText,
                                fontWeight = FontWeight.Medium
                            ),
                            buttonBackgroundColor = colorDarkGray
                        )
                        // This is where legal texts and privacy policies are set.
                        var modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(
                                start = spacing_055,
                                end = spacing_055,
                                bottom = if (isTablet) 5.dp else 5.dp
                            )
                        // On a phone, the weighted Spacer takes all the free height, so the legal
                        // text sits at the bottom of the column. On a tablet, a weighted inner
                        // Column takes that space and centers the text vertically within it.
                        if (!isTablet) {
                            Spacer(modifier = Modifier.weight(1f))
                            LegacyAndPrivacyText(modifier, false)
                        } else {
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                // The variable is reassigned here, so on tablets the modifier
                                // built above is not used. The text gets 40 dp side padding and is
                                // aligned within the inner column.
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(
                                        start = 40.dp,
                                        end = 40.dp,
                                        bottom = 5.dp
                                    )
                                LegacyAndPrivacyText(modifier, true)
                            }
                        }
                    }
                    // The Box draws children in order, so the loading view is painted over the
                    // main column. It is anchored at the top start with 120 dp top padding.
                    if (loadingViewState) {
                        LoadingView(
                            modifier = Modifier.padding(top = 120.dp)
                        )
                    }
                }
            }
        )
    }
}

/**
 * Makes the agreement sentence in which only the two titles can be tapped. Both URLs are built
 * from the brand's domain. onUrlClicked lets a caller take over link handling; when it is left
 * null, the platform URI handler opens the link.
 */
@Composable
fun LegacyAndPrivacyText(
    modifier: Modifier,
    isTablet: Boolean,
    onUrlClicked: ((String) -> Unit)? = null
) {
    val uriHandler = LocalUriHandler.current

    val termsTitle = L.t("EULA")
    val privacyTitle = L.t("Privacy Policy")
    // The sentence is looked up with the two titles as arguments. The split below requires the
    // result to contain both titles, with the EULA title first. Otherwise indexOf yields -1 or a
    // reversed range, and substring throws.
    val title = L.t("By continuing, you agree to our {0} and {1}", termsTitle, privacyTitle)
    val eulaUrl = "https://www.${Brand.instance.brandUrl}/terms"
    val privacyPolicyUrl = "https://www.${Brand.instance.brandUrl}/privacy"

    // Rebuilds the sentence in five parts: the text before the terms title, the title itself, the
    // text between the titles, the privacy title, and the rest. For example, "By continuing, you
    // agree to our EULA and Privacy Policy" becomes "By continuing, you agree to our ", "EULA", "
    // and ", "Privacy Policy" and an empty tail.
    val annotatedString = buildAnnotatedString {
        append(title.substring(startIndex = 0, endIndex = title.indexOf(termsTitle)))
        withStyle(
            style = SpanStyle(
                textDecoration = TextDecoration.Underline
            )
        ) {
            // The annotation is pushed inside withStyle, whose closing pop also ends it. The URL
            // therefore covers exactly the underlined title characters.
            pushStringAnnotation(tag = "EULA", annotation = eulaUrl)
            append(termsTitle)
        }
        // Starts after the end of the terms title and stops at the start of the privacy title, so
        // only the connecting words are appended here.
        append(
            title.substring(
                startIndex = title.indexOf(termsTitle) + termsTitle.length,
                endIndex = title.indexOf(privacyTitle)
            )
        )

        withStyle(
            style = SpanStyle(
                textDecoration = TextDecoration.Underline
            )
        ) {
            pushStringAnnotation(tag = "PRIVACY", annotation = privacyPolicyUrl)
            append(privacyTitle)
        }

        // With a single end index, this takes everything after the privacy title. If the title
        // ends the sentence, it appends an empty string.
        append(title.substring(startIndex = title.indexOf(privacyTitle) + privacyTitle.length))
    }

    // The offset is the index of the tapped character. getStringAnnotations(offset, offset)
    // returns annotations covering that index. A tap outside both titles finds none and does
    // nothing. The tag is not checked; the annotation's text is used as the URL.
    ClickableText(
        modifier = modifier,
        text = annotatedString,
        style = TextStyle(
            fontSize = if (isTablet) {
                tabletSmallMediumText
            } else {
                phoneSmallMediumText
            },
            color = colorLightBlackText,
            textAlign = TextAlign.Center
        ),
        onClick = { offset ->
            val ua = annotatedString.getStringAnnotations(offset, offset).firstOrNull()
            ua?.let {
                // The default null means the link opens through LocalUriHandler. A non-null
                // callback gets the URL instead and decides what to do with it.
                if (onUrlClicked == null) {
                    uriHandler.openUri(it.item)
                } else {
                    onUrlClicked(it.item)
                }
            }
        }
    )
}

/**
 * Inside an effect keyed on the event, each branch first performs the event's action and then
 * passes the event's type to handleEvent. If the event changes, the running effect is cancelled
 * and restarted for the new one.
 */
@Composable
private fun HandleEvents(
    event: LoginViewModel.AuthenticationEvent,
    handleEvent: (LoginViewModel.AuthenticationEvent.EventType) -> Unit,
    showLoginFailedError: (String) -> Unit,
    handleSuccessfulLogin: (String) -> Unit,
    autoLoginFromWebWhenSuccessful: (String, String) -> Unit,
    navigateToLogin: () -> Unit
) {
    LaunchedEffect(event) {
    when (event) {
        is LoginViewModel.AuthenticationEvent.OnLoginSuccess -> {
            // The safe call followed by toString means a missing success or displayName reaches
            // the callback as the text "null", not as a null value.
            handleSuccessfulLogin(event.loginResult.success?.displayName.toString())
            handleEvent(event.type)
        }
        is LoginViewModel.AuthenticationEvent.NavigateToLoginScreen -> {
            navigateToLogin()
            handleEvent(event.type)
        }
        is LoginViewModel.AuthenticationEvent.OnLoginError -> {
            // error is turned into text with toString, so a null error is passed on as "null".
            showLoginFailedError(event.loginResult.error.toString())
            handleEvent(event.type)
        }
        is LoginViewModel.AuthenticationEvent.AutoLoginFromWeb -> {
            // The token goes first and the email second, matching the (String, String) order of
            // loginWithToken as wired in GetStartedRoute.
            autoLoginFromWebWhenSuccessful(event.autologinToken, event.email)
            handleEvent(event.type)
        }
        is LoginViewModel.AuthenticationEvent.OpenExternalLink -> {
            // Link-opening and return-to-start events are only reported through handleEvent here;
            // this screen takes no UI action for them.
            handleEvent(event.type)
        }
        is LoginViewModel.AuthenticationEvent.NavigateToGetStartedScreen -> {
            handleEvent(event.type)
        }
    }
    }
}

/**
 * Renders the phone layout with the sheet closed, no browsers, no loading overlay and empty click
 * handlers. It is shown both at the default size and on the small device.
 */
@Preview("Small", device = Devices.PIXEL_3A, showBackground = false)
@Preview
@Composable
private fun PreviewGetStartedScreen() {
    AdBlockerTheme {
        GetStartedScreen(
            isTablet = false,
            isTabletLandScape = false,
            isShowBrowserListScreen = false,
            launchBrowser = {},
            getStartedClicked = {

            },
            launchCustomTabsAuthOrGotoLoginPage = {

            },
            loadingViewState = false,
            browserList = listOf()
        )
    }
}
