/*
 * Builds the sign-up and account-creation form and wires it to LoginViewModel. RegisterRoute reads
 * the view model's uiState, passes the first pending authentication event to HandleEvents, and
 * works out the tablet flags and create mode before calling RegisterScreen with lambdas that lead
 * back into the view model. RegisterScreen keeps the typed values in its own saveable state and
 * reports every edit to the validation callback. It then reads the resulting LoginFormState to
 * show field errors and to allow submission. Submission goes through register, which picks
 * createAccount or signUp from the view model's mode when it is called.
 */
package com.av.adblocker.ui.login.registration

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.ui.platform.LocalDensity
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
import com.av.adblocker.ui.login.getStarted.LegacyAndPrivacyText
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.ui.theme.colorDarkGray
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.spacing_02
import com.av.adblocker.ui.theme.spacing_03
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.spacing_06
import com.av.adblocker.ui.theme.spacing_07
import com.av.adblocker.ui.theme.spacing_085
import com.av.adblocker.ui.theme.spacing_095
import com.av.adblocker.ui.theme.tabletLargeText
import com.av.adblocker.ui.theme.tabletMediumText
import com.quavero.utilizr.GetText.L

/**
 * Stateful entry point that adapts LoginViewModel and WindowInfo to the stateless RegisterScreen,
 * so RegisterScreen itself can be previewed without a view model.
 */
@Composable
fun RegisterRoute(
    loginViewModel: LoginViewModel,
    windowInfo: WindowInfo,
    navigateToLogin: () -> Unit,
    showLoginFailedError: (String) -> Unit,
    handleSuccessfulLogin: (String) -> Unit,
    onBackPressed: () -> Unit,
    navigateToGetStarted: () -> Unit,
) {
    // Reading uiState here ties recomposition of this route to the view model's state, so new
    // events and form states are picked up on the next pass.
    val uiState = loginViewModel.uiState

    // Only the head of the events list is handled in a pass; an empty list skips HandleEvents
    // entirely. The handleEvent reference is remembered per view model so HandleEvents gets the
    // same function object across recompositions.
    uiState.events.firstOrNull()?.let { event ->
        HandleEvents(
            event,
            remember(loginViewModel) { loginViewModel::handleEvent },
            showLoginFailedError,
            handleSuccessfulLogin,
            navigateToGetStarted
        )
    }

    val isTablet = windowInfo.isTablet()
    // isTabletLandscape can only be true when isTablet is true, so a phone never counts as
    // landscape tablet here.
    val isTabletLandscape = windowInfo.isTablet() && windowInfo.isLandscape()
    val loginFormState = uiState.loginFormState
    val loadingViewState = uiState.loadingViewState
    // Mode 4 is the account creation mode
    val isCreateMode = loginViewModel.mode == 4
    // isCreateMode is read at composition and decides which fields are shown, while the register
    // lambda below reads mode again at call time.
    RegisterScreen(
        isTablet = isTablet,
        isTabletLandScape = isTabletLandscape,
        loginFormState = loginFormState,
        dataValidation = remember(loginViewModel) { loginViewModel::loginDataChanged },
        register = remember(loginViewModel) {
            { fullName, userName, password ->
                if (loginViewModel.mode == 4) {
                    // In mode 4 the typed full name is not used; a fixed string is sent as the
                    // name together with the email and password. Any other mode goes to signUp
                    // with all three typed values.
                    loginViewModel.createAccount("android user", userName, password)
                } else
                    loginViewModel.signUp(fullName, userName, password)
            }
        },
        navigateToLogin = remember(loginViewModel, navigateToLogin) {
            {
                // Switch to the sign-in mode before leaving
                loginViewModel.setMode(2)
                // setMode(2) runs before navigateToLogin, so the view model is already in the
                // sign-in mode when the login screen composes.
                navigateToLogin()
            }
        },
        loadingViewState = loadingViewState,
        isCreateMode = isCreateMode,
        onBackPressed = onBackPressed,
    )
}

/**
 * Dispatches one authentication event to the matching navigation or message callback, then passes
 * the event's type to handleEvent in every branch, including the two that do nothing else.
 */
@Composable
private fun HandleEvents(
    event: LoginViewModel.AuthenticationEvent,
    handleEvent: (LoginViewModel.AuthenticationEvent.EventType) -> Unit,
    showLoginFailedError: (String) -> Unit,
    handleSuccessfulLogin: (String) -> Unit,
    navigateToGetStarted: () -> Unit
) {
    when (event) {
        is LoginViewModel.AuthenticationEvent.OnLoginSuccess -> {
            val result = event.loginResult
            // If success is null, the safe call yields null and Kotlin's toString on null gives
            // the text "null", which is what handleSuccessfulLogin receives.
            handleSuccessfulLogin(result.success?.displayName.toString())
            handleEvent(event.type)
        }

        is LoginViewModel.AuthenticationEvent.OnLoginError -> {
            // Same null-to-"null" rule: a missing error is reported as the text "null".
            showLoginFailedError(event.loginResult.error.toString())
            handleEvent(event.type)
        }

        is LoginViewModel.AuthenticationEvent.OpenExternalLink -> {
            // OpenWebView is a composable, so it runs during this composition pass with the
            // event's URL before the event type is handed back.
            OpenWebView(event.url)
            handleEvent(event.type)
        }

        is LoginViewModel.AuthenticationEvent.AutoLoginFromWeb -> {
            // AutoLoginFromWeb and NavigateToLoginScreen take no navigation action on this screen;
            // they are only handed back by type.
            handleEvent(event.type)
        }

        is LoginViewModel.AuthenticationEvent.NavigateToLoginScreen -> {
            handleEvent(event.type)
        }

        is LoginViewModel.AuthenticationEvent.NavigateToGetStartedScreen -> {
            // This is the only event that uses navigateToGetStarted.
            navigateToGetStarted.invoke()
            handleEvent(event.type)
        }
    }
}

/**
 * Stateless form. Its callers supply the layout flags, the validation result and all actions, and
 * only the field text, visibility toggles and focus are held locally.
 */
@Composable
internal fun RegisterScreen(
    isTablet: Boolean,
    isTabletLandScape: Boolean,
    loginFormState: LoginFormState,
    dataValidation: (String, String, String, String) -> Unit,
    register: (String, String, String) -> Unit,
    navigateToLogin: () -> Unit,
    loadingViewState: Boolean,
    isCreateMode: Boolean,
    onBackPressed: () -> Unit,
) {
    // The Box stacks the background image, the form column and the optional loading overlay in
    // that order, so later children draw on top.
    AdblockBackground {
        Box(modifier = Modifier.fillMaxSize()) {
            BackgroundImage()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(spacing_06),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The spacer and back button sit above the logo, outside the scrolling column, so
                // they stay fixed while the fields scroll.
                Spacer(modifier = Modifier.padding(top = spacing_03))
                Box(modifier = Modifier.fillMaxWidth()) {
                    BackImage(Modifier, onBackPressed)
                }
                // The pixel count is converted to dp with the screen density. On a display 2000 px
                // tall at density 2, a phone gets 1000.dp * 0.07 = 70.dp for the logo.
                val heightPixels = LocalContext.current.resources.displayMetrics.heightPixels
                val screenHeight = with(LocalDensity.current) { heightPixels.toDp() }
                // The logo factor is 0.07 on phones and on landscape tablets, and 0.08 only on
                // portrait tablets. Top padding depends on isTablet alone.
                BrandLogoImage(
                    Modifier
                        .fillMaxWidth()
                        .height(screenHeight * (if (isTabletLandScape || !isTablet) 0.07f else 0.08f))
                        .padding(top = if (isTablet) spacing_095 else spacing_07)
                )
                // Only this inner column scrolls, so a small screen with the keyboard open can
                // still reach the button and the legal text.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // rememberSaveable keeps the typed text across recreation such as rotation.
                    // confirmPassword stays empty in sign-up mode because its field is never
                    // shown, yet it is still passed to validation.
                    var fullName by rememberSaveable { mutableStateOf("") }
                    var userName by rememberSaveable { mutableStateOf("") }
                    var password by rememberSaveable { mutableStateOf("") }
                    var confirmPassword by rememberSaveable { mutableStateOf("") }
                    // The two visibility flags are separate, so each password field toggles its
                    // own masking.
                    var passwordVisible by rememberSaveable { mutableStateOf(false) }
                    var confirmPasswordVisible by rememberSaveable { mutableStateOf(false) }

                    // The icon shows the current state: Visibility while the text is plain,
                    // VisibilityOff while it is masked.
                    val image = if (passwordVisible)
                        Icons.Filled.Visibility
                    else Icons.Filled.VisibilityOff

                    val confirmPasswordIcon = if (confirmPasswordVisible)
                        Icons.Filled.Visibility
                    else Icons.Filled.VisibilityOff

                    Spacer(modifier = Modifier.padding(top = 20.dp))

                    val fieldModifier: Modifier
                    val configuration = LocalConfiguration.current
                    // Tablet fields get a fixed width of screen width divided by 1.8; a screen 900
                    // dp wide gives fields 500 dp wide. Phones fill the width instead.
                    val widthTablet = configuration.screenWidthDp / 1.8
                    if (isTablet) {
                        fieldModifier = Modifier
                            .width(widthTablet.toFloat().dp)
                            .padding(top = spacing_04)
                    } else {
                        fieldModifier = Modifier
                            .fillMaxWidth()
                            .padding(top = spacing_04)
                    }
                    val focusManager = LocalFocusManager.current
                    // Exactly one field carries this requester: full name in sign-up mode, email
                    // in create mode. This lets the LaunchedEffect below always find an attached
                    // requester.
                    val focusRequester = remember { FocusRequester() }

                    // The full name field exists only in sign-up mode, matching register, which
                    // ignores the name in create mode.
                    if (!isCreateMode) {
                        CustomAdTextField(
                            modifier = fieldModifier.focusRequester(focusRequester),
                            value = fullName,
                            onValueChange = { fieldValue ->
                                fullName = fieldValue
                                dataValidation(
                                    fullName,
                                    userName,
                                    password,
                                    confirmPassword
                                )
                            },
                            placeholder = L.t("FULL NAME"),
                            errorIcon = Icons.Rounded.Error,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                            ),
                            isError = loginFormState.fullnameError != null,
                            errorMessage = loginFormState.fullnameError.toString()
                        )
                    }

                    // Each onValueChange stores the new value before calling dataValidation, so
                    // validation sees the fresh text plus the current values of the other three
                    // fields.
                    CustomAdTextField(
                        modifier = if (isCreateMode) fieldModifier.focusRequester(focusRequester)
                        else fieldModifier,
                        value = userName,
                        onValueChange = { fieldValue ->
                            userName = fieldValue
                            dataValidation(
                                fullName,
                                userName,
                                password,
                                confirmPassword
                            )
                        },
                        placeholder = L.t("EMAIL ADDRESS"),
                        errorIcon = Icons.Rounded.Error,
                        errorMessage = loginFormState.usernameError.toString(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Next
                        ),
                        isError = loginFormState.usernameError != null,
                    )
                    // In sign-up mode, Done on this field is the keyboard path to submit. It
                    // clears focus and calls register only when the last computed form state is
                    // valid, the same check the button uses.
                    CustomAdTextField(
                        modifier = fieldModifier,
                        value = password,
                        onValueChange = { fieldValue ->
                            password = fieldValue
                            dataValidation(
                                fullName,
                                userName,
                                password,
                                confirmPassword
                            )
                        },
                        placeholder = L.t("CHOOSE A PASSWORD"),
                        visualTransformation =
                        if (passwordVisible) VisualTransformation.None
                        else PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                focusManager.clearFocus()
                                if (loginFormState.isDataValid) register(
                                    fullName,
                                    userName,
                                    password
                                )
                            }
                        ),
                        trailingModifier = Modifier.clickable {
                            // Tapping the trailing icon flips the masking between
                            // PasswordVisualTransformation and plain text.
                            passwordVisible = !passwordVisible
                        },
                        trailingIcon = image,
                        errorIcon = Icons.Rounded.Error,
                        isError = loginFormState.passwordError != null,
                        errorMessage = loginFormState.passwordError.toString(),
                    )
                    // The confirm field appears only in create mode. Its value feeds validation
                    // through confirmPasswordError but is never passed to register.
                    if (isCreateMode) {
                        CustomAdTextField(
                            modifier = fieldModifier,
                            value = confirmPassword,
                            onValueChange = { fieldValue ->
                                confirmPassword = fieldValue
                                dataValidation(
                                    fullName,
                                    userName,
                                    password,
                                    confirmPassword
                                )
                            },
                            placeholder = L.t("Confirm your password"),
                            trailingIcon = confirmPasswordIcon,
                            errorIcon = Icons.Rounded.Error,
                            visualTransformation =
                            if (confirmPasswordVisible) VisualTransformation.None
                            else PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    focusManager.clearFocus()
                                    if (loginFormState.isDataValid) register(
                                        fullName,
                                        userName,
                                        password
                                    )
                                }
                            ),
                            trailingModifier = Modifier.clickable {
                                confirmPasswordVisible = !confirmPasswordVisible
                            },
                            isError = loginFormState.confirmPasswordError != null,
                            errorMessage = loginFormState.confirmPasswordError.toString(),
                        )
                    }

                    // Keyed on Unit, this runs once when the form first enters composition and
                    // moves focus to the first visible field. It does not run again on
                    // recomposition or on a mode change.
                    LaunchedEffect(Unit) {
                        with(focusRequester) {
                            requestFocus()
                        }
                    }

                    // The button width is 252 dp whenever isTablet is set and 200 dp on phones,
                    // because isTabletLandScape implies isTablet. The button is disabled while the
                    // form is invalid, and the click handler checks isDataValid again before
                    // calling register.
                    ActionButton(
                        modifier = Modifier
                            .width(if (isTabletLandScape || isTablet) 252.dp else 200.dp)
                            .padding(top = if (isTablet) spacing_085 else spacing_055),
                        label = if (isCreateMode) L.t("Create") else L.t("Sign Up"),
                        buttonStyle = MaterialTheme.typography.button.copy(
                            fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                            fontWeight = FontWeight.Medium,
                        ),
                        enable = loginFormState.isDataValid,
                        buttonBackgroundColor = colorLightGreen,
                        onActionClick = {
                            focusManager.clearFocus()
                            if (loginFormState.isDataValid) register(
                                fullName,
                                userName,
                                password
                            )
                        },
                    )

                    // The remembered interaction source with indication set to null makes the text
                    // clickable without a ripple. A tap runs navigateToLogin, which in
                    // RegisterRoute also switches the mode.
                    val interactionSource = remember { MutableInteractionSource() }
                    Text(
                        modifier = Modifier
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = {
                                    navigateToLogin.invoke()
                                }
                            )
                            .padding(top = spacing_07),
                        text = L.i("I already have an account").translation,
                        style = TextStyle(
                            color = colorDarkGray,
                            fontSize = if (isTablet) tabletLargeText else phoneLargeText,
                            fontWeight = FontWeight.Bold,
                        )
                    )

                    // legalTextModifier is used only in the phone branch; the tablet branch builds
                    // its own modifier with fixed side and bottom padding.
                    val legalTextModifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(start = spacing_055, end = spacing_055)
                    // On phones a weighted spacer comes before the legal text, while tablets place
                    // it directly after the link with fixed top padding.
                    if (!isTablet) {
                        Spacer(modifier = Modifier.weight(1f))
                        LegacyAndPrivacyText(
                            modifier = legalTextModifier.padding(spacing_02),
                            isTablet = false
                        )
                    } else {
                        LegacyAndPrivacyText(
                            modifier = Modifier
                                .align(
                                    Alignment.CenterHorizontally
                                )
                                .padding(
                                    start = 40.dp, end = 40.dp, top = spacing_07, bottom = 5.dp
                                ),
                            isTablet = true
                        )
                    }
                }
            }

            // Drawn last in the Box, the loading view covers the whole form while loadingViewState
            // is true.
            if (loadingViewState) LoadingView()
        }
    }
}

/**
 * Both preview annotations render the same phone setup, because the call below passes isTablet and
 * isTabletLandScape as false.
 */
@Preview(name = "Phone", group = "Register Screen")
@Preview(
    name = "tablet Landscape",
    group = "Register Screen"
)
@Composable
private fun PreviewRegisterScreen() {
    AdBlockerTheme {
        // isDataValid is true so the preview shows the action button enabled.
        val loginFormState = remember {
            mutableStateOf(
                LoginFormState(
                    isDataValid = true
                )
            )
        }
        // loadingViewState is true here, so the preview draws the loading overlay over the sign-up
        // form, and every callback is a no-op.
        RegisterScreen(
            isTablet = false,
            isTabletLandScape = false,
            loginFormState = loginFormState.value,
            dataValidation = { _, _, _, _ -> },
            register = { _, _, _ -> },
            navigateToLogin = {},
            loadingViewState = true,
            isCreateMode = false,
            onBackPressed = { }
        )
    }
}
