/*
 * Builds the Compose login screen and connects it to LoginViewModel. LoginRoute reads the view
 * model's uiState, forwards the first pending authentication event to HandleEvents, and passes the
 * form state, loading flag and wrapped callbacks into LoginScreen. LoginScreen keeps the typed
 * email, password and visibility flag in saveable local state, reports every keystroke through
 * loginDataChanged, and calls login only from the button or the keyboard Done action. HandleEvents
 * runs the outward navigation or error callback that matches an event, then returns the event's
 * type through the consume callback. Navigation always leaves through the callbacks supplied by
 * the caller, never from inside LoginScreen itself.
 */
package com.av.adblocker.ui.login.loginUi

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.rounded.Error
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.BackImage
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.BrandLogoImage
import com.av.adblocker.ui.compose.component.common.CustomAdTextField
import com.av.adblocker.ui.compose.component.common.LoadingView
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.OpenWebView
import com.av.adblocker.ui.login.LoginFormState
import com.av.adblocker.ui.login.LoginViewModel
import com.av.adblocker.ui.login.LoginViewModel.AuthenticationEvent
import com.av.adblocker.ui.login.LoginViewModel.AuthenticationEvent.AutoLoginFromWeb
import com.av.adblocker.ui.login.LoginViewModel.AuthenticationEvent.EventType
import com.av.adblocker.ui.login.LoginViewModel.AuthenticationEvent.NavigateToGetStartedScreen
import com.av.adblocker.ui.login.LoginViewModel.AuthenticationEvent.NavigateToLoginScreen
import com.av.adblocker.ui.login.LoginViewModel.AuthenticationEvent.OnLoginError
import com.av.adblocker.ui.login.LoginViewModel.AuthenticationEvent.OnLoginSuccess
import com.av.adblocker.ui.login.LoginViewModel.AuthenticationEvent.OpenExternalLink
import com.av.adblocker.ui.login.getStarted.LegacyAndPrivacyText
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorDarkGray
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.spacing_02
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.spacing_06
import com.av.adblocker.ui.theme.spacing_07
import com.av.adblocker.ui.theme.spacing_08
import com.av.adblocker.ui.theme.spacing_085
import com.av.adblocker.ui.theme.spacing_095
import com.av.adblocker.ui.theme.tabletLargeText
import com.av.adblocker.ui.theme.tabletMediumText
import com.quavero.utilizr.GetText.L

/**
 * Connects the view model to the stateless LoginScreen. Two navigation callbacks are wrapped so
 * that the view model's mode is set before the caller navigates. handleSuccessfulLogin receives
 * the display name string that HandleEvents extracts, not an error.
 */
@Composable
fun LoginRoute(
    loginViewModel: LoginViewModel,
    windowInfo: WindowInfo,
    showLoginFailedError: (loginError: String) -> Unit,
    handleSuccessfulLogin: (loginError: String) -> Unit,
    createAccount: () -> Unit,
    navigateToGetStarted: () -> Unit,
    onBackPressed: () -> Unit
) {
    // The events, form state and loading flag below are all read from this one uiState value
    // during the same composition.
    val loginUiState = loginViewModel.uiState

    // Only the head of the event queue is handled per composition. Each branch passes the event's
    // type back to handleEvent so the next event can move to the head of the list.
    loginUiState.events.firstOrNull()?.let { event ->
        HandleEvents(
            event,
            loginViewModel::handleEvent,
            showLoginFailedError,
            handleSuccessfulLogin,
            {
                // setMode runs before the caller's navigation callback, so the view model already
                // holds mode 3 when navigateToGetStarted executes. HandleEvents uses this lambda
                // for both token-login errors and NavigateToGetStartedScreen.
                loginViewModel.setMode(3)
                navigateToGetStarted()
            }
        )
    }
    // isTabletLandscape needs both checks to be true. A phone held in landscape gives false for
    // both flags and takes the phone layout.
    val isTablet = windowInfo.isTablet()
    val isTabletLandscape = windowInfo.isTablet() && windowInfo.isLandscape()
    // The two-argument lambda supplies empty strings for the first and last loginDataChanged
    // parameters. Only the middle two carry the typed username and password.
    LoginScreen(
        isTablet,
        isTabletLandscape,
        loginUiState.loginFormState,
        { userName, password ->
            loginViewModel.loginDataChanged("", userName, password, "")
        },
        loginViewModel::login,
        loginUiState.loadingViewState,
        {
            // Same ordering as above: mode 1 is set before the caller's createAccount navigation
            // runs.
            loginViewModel.setMode(1)
            createAccount()
        },
        loginViewModel::openForgottenPassword,
        onBackPressed,
    )
}

/**
 * Takes only plain values and callbacks, with no view model, so all of its state comes from its
 * parameters or from its own saveable locals. loadingViewState toggles a LoadingView that is
 * composed after the whole screen content.
 */
@Composable
internal fun LoginScreen(
    isTablet: Boolean,
    isTabletLandScape: Boolean,
    loginFormState: LoginFormState,
    loginDataChanged: (
        String,
        String
    ) -> Unit,
    login: (
        String,
        String,
    ) -> Unit,
    loadingViewState: Boolean,
    createAccount: () -> Unit,
    openForgottenPassword: () -> Unit,
    onBackPressed: () -> Unit,
) {
    AdblockBackground {
        // The Box stacks BackgroundImage underneath the content Column, both anchored at the top
        // start.
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            BackgroundImage()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(spacing_06),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                val displayMetrics = LocalContext.current.resources.displayMetrics
                // This is the screen height in dp. The logo height below multiplies it by a fraction
                // and uses the result as dp. For example, an 800 dp tall phone gives 0.07 × 800 =
                // 56.dp.
                val height = displayMetrics.heightPixels / displayMetrics.density

                Spacer(modifier = Modifier.padding(top = spacing_04))
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    BackImage(
                        modifier = Modifier,
                        onBackPressed
                    )
                }
                // Phones and landscape tablets use 0.07 of the screen height, and portrait tablets
                // use 0.08. For example, a portrait tablet 1000 dp tall gets a logo 80.dp high.
                // The top padding is applied inside that height.
                BrandLogoImage(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(
                            ((if (isTabletLandScape || !isTablet) 0.07f else 0.08f) * height).dp
                        )
                        .padding(top = if (isTablet) spacing_095 else spacing_08)
                )
                // Only this inner column scrolls. The back button and logo above it stay fixed
                // while the fields, links and legal text scroll.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // rememberSaveable keeps the typed text and visibility flag across recreation,
                    // such as rotation. These local values, not the view model's copy, are what
                    // login receives.
                    var email by rememberSaveable { mutableStateOf("") }
                    var password by rememberSaveable { mutableStateOf("") }
                    var passwordVisible by rememberSaveable { mutableStateOf(false) }
                    // The icon shows VisibilityOff while the password is readable, so it pictures
                    // the action of hiding it again.
                    val image = if (passwordVisible) {
                        Icons.Filled.VisibilityOff
                    } else {
                        Icons.Filled.Visibility
                    }

                    Spacer(modifier = Modifier.padding(top = spacing_055))

                    // calculate the size of custom ad textfield width
                    val screenConfiguration = LocalConfiguration.current
                    // One width is shared by the fields and the "Forgotten?" row on tablets. For
                    // example, a screen 900 dp wide gives 900 / 1.8 = 500.dp. Phones ignore it and
                    // fill the available width.
                    val customImageTextFieldWidth = (screenConfiguration.screenWidthDp / 1.8).dp

                    val customImageTextFieldModifier = if (isTablet) {
                        Modifier
                            .width(customImageTextFieldWidth)
                            .padding(top = spacing_04)
                    } else {
                        Modifier
                            .fillMaxWidth()
                            .padding(top = spacing_04)
                    }

                    val focusManager = LocalFocusManager.current
                    // remember keeps the same FocusRequester across recompositions. requestFocus
                    // in the LaunchedEffect below needs it to be attached to the email field.
                    val focusRequesterEmail = remember { FocusRequester() }

                    // Each edit first stores the new email and then sends both current values.
                    // This lets the view model validate the pair and update usernameError,
                    // passwordError and isDataValid in loginFormState.
                    CustomAdTextField(
                        value = email,
                        onValueChange = {
                            email = it
                            loginDataChanged(
                                email,
                                password
                            )
                        },
                        modifier = customImageTextFieldModifier
                            .focusRequester(focusRequesterEmail),
                        label = L.t("EMAIL ADDRESS"),
                        errorIcon = Icons.Rounded.Error,
                        errorMessage = loginFormState.usernameError.toString(),
                        isError = loginFormState.usernameError != null,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Next
                        ),
                    )

                    // The password field mirrors the email field. It reports both values on every
                    // change and shows errors from passwordError.
                    CustomAdTextField(
                        value = password,
                        onValueChange = {
                            password = it
                            loginDataChanged(
                                email,
                                password
                            )
                        },
                        modifier = customImageTextFieldModifier,
                        label = L.t("Password"),
                        trailingIcon = image,
                        errorIcon = Icons.Rounded.Error,
                        errorMessage = loginFormState.passwordError.toString(),
                        isError = loginFormState.passwordError != null,
                        visualTransformation = if (passwordVisible) {
                            VisualTransformation.None
                        } else {
                            PasswordVisualTransformation()
                        },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                focusManager.clearFocus()
                                if (loginFormState.isDataValid) {
                                    // Done clears focus first, then logs in only when the form is
                                    // valid, the same condition that enables the Login button.
                                    login(email, password)
                                }
                            }
                        ),
                        // tapping the visibility icon toggles the password visibility
                        trailingModifier = Modifier
                            .clickable {
                                // Flipping the flag changes both the trailing icon and the visual
                                // transformation on the next recomposition.
                                passwordVisible = !passwordVisible
                            },
                    )

                    // The Unit key makes this effect run only when it enters composition, not on
                    // later recompositions, so the email field takes focus when the screen first
                    // appears.
                    LaunchedEffect(Unit) {
                        focusRequesterEmail.requestFocus()
                    }

                    // Uses the same width rule as the text fields, so on tablets the "Forgotten?"
                    // link, aligned to TopEnd, lines up with the right edge of the fields.
                    val forgetPasswordModifier = if (isTablet) {
                        Modifier
                            .width(customImageTextFieldWidth)
                            .padding(top = spacing_02, bottom = spacing_04)
                    } else {
                        Modifier
                            .fillMaxWidth()
                            .padding(top = spacing_02, bottom = spacing_04)
                    }

                    Box(
                        modifier = forgetPasswordModifier,
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = L.i("Forgotten?").translation,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .clickable {
                                    // Delegates to the view model's openForgottenPassword through
                                    // the reference passed in by LoginRoute.
                                    openForgottenPassword()
                                },
                            style = TextStyle(
                                color = colorDarkGray,
                                fontSize = if (isTablet) tabletLargeText else phoneLargeText
                            )
                        )
                    }

                    // The button's enabled state follows isDataValid. Its click handler does not
                    // check validity again.
                    val buttonEnable = loginFormState.isDataValid

                    // Because isTabletLandScape is only true on tablets, the condition reduces to
                    // isTablet. Tablets get a 252 dp button and phones a 200 dp one.
                    val buttonModifier = Modifier
                        .width(if (isTabletLandScape || isTablet) 252.dp else 200.dp)
                        .padding(top = if (isTablet) spacing_085 else spacing_055)

                    ActionButton(
                        modifier = buttonModifier,
                        buttonBackgroundColor = colorLightGreen,
                        onActionClick = {
                            focusManager.clearFocus()
                            login(email, password)
                        },
                        label = L.t("Login"),
                        buttonStyle = MaterialTheme.typography.button.copy(
                            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                            fontWeight = FontWeight.Medium
                        ),
                        enable = buttonEnable
                    )

                    // Create account on text click
                    val interactionSource = remember { MutableInteractionSource() }
                    // indication = null removes the visual press feedback. This clickable overload
                    // requires the remembered interactionSource. The click runs the wrapped
                    // callback from LoginRoute, which calls setMode(1) before navigating.
                    Text(
                        text = L.i("Create an Account").translation,
                        modifier = Modifier
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null
                            ) {
                                createAccount()
                            }
                            .padding(top = spacing_08),
                        style = TextStyle(
                            color = colorDarkGray,
                            fontSize = if (isTablet) tabletLargeText else phoneLargeText,
                            fontWeight = FontWeight.Bold
                        )
                    )

                    // This modifier, with spacing_055 side padding, is used only in the phone
                    // branch.
                    val privacyModifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(start = spacing_055, end = spacing_055)

                    // Privacy text
                    if (!isTablet) {
                        // Phones place a weighted Spacer before the legal text. Tablets instead
                        // use a fixed spacing_07 top gap and 40 dp side margins, and pass true
                        // rather than false as the second argument.
                        Spacer(modifier = Modifier.weight(1f))
                        LegacyAndPrivacyText(privacyModifier, false)
                    } else {
                        LegacyAndPrivacyText(
                            Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(
                                    start = 40.dp,
                                    top = spacing_07,
                                    end = 40.dp,
                                ),
                            true
                        )
                    }
                }
            }
        }
        // Composed after all screen content, and only while the view model reports that loading is
        // in progress.
        if (loadingViewState) {
            LoadingView()
        }
    }
}

/**
 * Handles a single event. Every branch ends by passing event.type to consumeAuthenticationEvent
 * after any outward callback, so each event type is consumed whether or not it triggers anything
 * on this screen.
 */
@Composable
private fun HandleEvents(
    event: AuthenticationEvent,
    consumeAuthenticationEvent: (EventType) -> Unit,
    showLoginFailedError: (loginError: String) -> Unit,
    handleSuccessfulLogin: (loginError: String) -> Unit,
    navigateToGetStarted: () -> Unit
) {
    when (event) {
        is OnLoginSuccess -> {
            // If success or displayName is null, Kotlin's toString() on the nullable value yields
            // the text "null", so the callback always receives a non-null String.
            handleSuccessfulLogin(event.loginResult.success?.displayName.toString())
            consumeAuthenticationEvent(event.type)
        }
        is OnLoginError -> {
            // Failures from token login are not shown as errors. They go to the get-started flow
            // through the lambda that first sets mode 3. Other failures pass the error's string
            // form to showLoginFailedError.
            if (event.loginResult.errorWithTokenLogin) {
                navigateToGetStarted()
            } else {
                showLoginFailedError(event.loginResult.error.toString())
            }
            consumeAuthenticationEvent(event.type)
        }
        is OpenExternalLink -> {
            // OpenWebView is itself a composable, so it is called directly here during composition
            // with the event's URL.
            OpenWebView(event.url)
            consumeAuthenticationEvent(event.type)
        }
        is AutoLoginFromWeb -> {
            // Auto-login and navigate-to-login events need no action on this screen and are only
            // consumed.
            consumeAuthenticationEvent(event.type)
        }
        is NavigateToLoginScreen -> {
            // NO-OP
            consumeAuthenticationEvent(event.type)
        }
        is NavigateToGetStartedScreen -> {
            // Runs the same wrapped lambda from LoginRoute, so setMode(3) precedes navigation here
            // too.
            navigateToGetStarted()
            consumeAuthenticationEvent(event.type)
        }
    }
}

/**
 * The preview renders in the de-rCH locale on a Pixel 5 device spec, with system UI and background
 * shown.
 */
@Preview(
    name = "Login Screen",
    showSystemUi = true,
    showBackground = true,
    locale = "de-rCH",
    device = "spec:parent=pixel_5"
)

@Composable
private fun PreviewRegisterScreen() {
    AdBlockerTheme {
    }
}
