/*
 * Shows the sign-up form for a new account inside a full-screen dialog, then shows a short
 * confirmation once the account exists. NewAcctRegisterRoute reads the LoginViewModel's uiState
 * and passes the first pending event to HandleEvents. It also hands the form state and a set of
 * callbacks down to NewAcctRegisterScreen. Every keystroke in the form sends all four field values
 * to loginDataChanged, and the LoginFormState that comes back sets the error messages and whether
 * the submit button is enabled. Submitting calls signUp. A success event sets a flag that swaps
 * the form for a typing confirmation panel, and that panel then closes the dialog and calls
 * dismissScreen.
 */
package com.av.adblocker.ui.login.registration

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.rounded.Error
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel

import com.av.adblocker.App
import com.av.adblocker.R
import com.av.adblocker.ui.compose.component.background.AdblockBackground
import com.av.adblocker.ui.compose.component.button.ActionButton
import com.av.adblocker.ui.compose.component.common.BackgroundImage
import com.av.adblocker.ui.compose.component.common.BrandLogoImage
import com.av.adblocker.ui.compose.component.common.CustomAdTextField
import com.av.adblocker.ui.compose.component.common.LoadingView
import com.av.adblocker.ui.compose.component.common.WindowInfo
import com.av.adblocker.ui.compose.navigation.OpenWebView
import com.av.adblocker.ui.login.LoginFormState
import com.av.adblocker.ui.login.LoginViewModel
import com.av.adblocker.ui.login.getStarted.LegacyAndPrivacyText
import com.av.adblocker.ui.theme.colorDefaultText
import com.av.adblocker.ui.theme.colorLightGreen
import com.av.adblocker.ui.theme.colorPaywallBlackText
import com.av.adblocker.ui.theme.phoneLargeText
import com.av.adblocker.ui.theme.phoneMediumText
import com.av.adblocker.ui.theme.phoneSmallMediumText
import com.av.adblocker.ui.theme.spacing_02
import com.av.adblocker.ui.theme.spacing_03
import com.av.adblocker.ui.theme.spacing_04
import com.av.adblocker.ui.theme.spacing_055
import com.av.adblocker.ui.theme.spacing_06
import com.av.adblocker.ui.theme.spacing_07
import com.av.adblocker.ui.theme.spacing_085
import com.av.adblocker.ui.theme.tabletLargeText
import com.av.adblocker.ui.theme.tabletMediumText
import com.av.adblocker.ui.theme.tabletSmallMediumText
import com.quavero.utilizr.GetText.L
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the two pieces of screen-level state. accountCreated starts false and only the success
 * event sets it. dialogState starts true, so the dialog is open as soon as the route is composed.
 * Both use remember rather than rememberSaveable, so if the activity is recreated they return to
 * these starting values. The typed form fields are kept by rememberSaveable further down and
 * survive recreation.
 */
@Composable
fun NewAcctRegisterRoute(
    loginViewModel: LoginViewModel = hiltViewModel(),
    windowInfo: WindowInfo,
    dismissScreen: () -> Unit,
) {
    // Captured during composition because the error lambda below is a plain (String) -> Unit, not
    // a composable, so it cannot read LocalContext itself when it builds the Toast.
    val context = LocalContext.current
    // Read on each composition of the route. Both the event list and the form and loading state
    // passed down below come from this one object.
    val uiState = loginViewModel.uiState
    val accountCreated = remember {
        mutableStateOf(false)
    }
    val dialogState = remember {
        mutableStateOf(true)
    }

    // Only the head of the events list is looked at, and an empty list does nothing. Each branch
    // of HandleEvents ends by passing the event's type to handleEvent. Any further events in the
    // list are only reached when this line runs again on a later composition.
    uiState.events.firstOrNull()?.let { event ->
        HandleEvents(
            event,
            loginViewModel::handleEvent,
            { errorMessage ->
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
            },
            {
                // Success does not close anything here. It only sets this flag, which makes
                // NewAcctRegisterScreen replace the form with the confirmation panel, and that
                // panel's effect later closes the dialog and the screen.
                accountCreated.value = true
            }
        )
    }

    // isTabletLandScape needs both checks to be true, so a phone held in landscape gets false. The
    // validation lambda forwards four strings, but the register lambda forwards only three, so the
    // confirm-password text takes part in validation and is never passed to signUp.
    NewAcctRegisterScreen(
        isTablet = windowInfo.isTablet(),
        isTabletLandScape = (windowInfo.isTablet() && windowInfo.isLandscape()),
        loginFormState = uiState.loginFormState,
        dataValidation = { fullName, userName, password, confirmPassword ->
            loginViewModel.loginDataChanged(fullName, userName, password, confirmPassword)
        },
        register = { fullName, userName, password ->
            loginViewModel.signUp(fullName, userName, password)
        },
        loadingViewState = uiState.loadingViewState,
        isAccountCreated = accountCreated.value,
        isDialogOpen = dialogState.value,
        dismissScreen = dismissScreen,
        showOrCloseDialog = { isOpen ->
            dialogState.value = isOpen
        }
    )
}

/**
 * Keeps no outside state of its own apart from the form fields. Every other value arrives as a
 * parameter and every change leaves through a callback, so the route decides whether the dialog is
 * open and which of its two contents is shown. Nothing is drawn at all while isDialogOpen is
 * false.
 */
@Composable
private fun NewAcctRegisterScreen(
    isTablet: Boolean,
    isTabletLandScape: Boolean,
    loginFormState: LoginFormState,
    dataValidation: (String, String, String, String) -> Unit,
    register: (String, String, String) -> Unit,
    loadingViewState: Boolean,
    isAccountCreated: Boolean,
    isDialogOpen: Boolean,
    dismissScreen: () -> Unit,
    showOrCloseDialog: (Boolean) -> Unit
) {

    // When isDialogOpen turns false, the Dialog leaves composition along with everything inside
    // it, and any LaunchedEffect running inside, such as the typing animation, is cancelled.
    if (isDialogOpen) {
        // A dismiss from outside, such as a back press or a tap outside the dialog under the
        // default DialogProperties, closes the dialog and the screen together. These are the same
        // two calls the success panel makes when its animation ends. usePlatformDefaultWidth =
        // false stops the platform from narrowing the dialog, so the Surface can span the window.
        Dialog(
            onDismissRequest = {
                showOrCloseDialog(false)
                dismissScreen()
            },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // Leaves 16 dp at each side, 24 dp at the top and 45 dp at the bottom between the
            // window edge and the sheet. fillMaxSize then takes all of the remaining space.
            Surface(
                modifier = Modifier
                    .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 45.dp)
                    .fillMaxSize()
            ) {
                // Chooses between the two contents of the sheet. Once isAccountCreated is true,
                // the form branch is removed from composition rather than hidden, so its field
                // state and its focus effect go with it.
                if (isAccountCreated) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(colorLightGreen),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_account),
                            contentDescription = L.t("Outline of the bust of a person"),
                            Modifier.padding(bottom = 16.dp)
                        )
                        val text = L.t("Account created")
                        // Starts empty, so the panel first shows a blank line under the image and
                        // then grows one character at a time. If the effect restarts, it begins
                        // again from index 0 and overwrites whatever prefix was showing.
                        val accountCreatedText = remember {
                            mutableStateOf("")
                        }
                        // The effect is keyed on the translated text, so a change of language
                        // restarts it. The typing coroutine runs in the effect's own scope, so a
                        // restart cancels it, and it also ends when this success panel leaves
                        // composition. For the 15-character English text this is about 15 × 50 ms
                        // = 750 ms of typing, then a 1500 ms pause, so roughly 2.25 s before the
                        // screen closes.
                        LaunchedEffect(text, block = {
                            launch {
                                // Walks the string by index only; the character value itself is
                                // not used. If the string is empty, the loop body never runs, so
                                // this effect never closes the dialog and the success panel stays
                                // on screen.
                                text.forEachIndexed { index, _ ->
                                    delay(50)
                                    // Shows the prefix up to and including the current index. For
                                    // the English text, index 0 gives "A" and index 6 gives
                                    // "Account", because subSequence(0, 7) ends before the space.
                                    accountCreatedText.value = text.subSequence(0, index + 1).toString()
                                    // True only for the last character, so the pause and the close
                                    // run exactly once, after the whole text is visible. For a
                                    // 15-character string that is index 14.
                                    if (index == text.length - 1) {
                                        delay(1500)
                                        // Closes the dialog through the route's state first and
                                        // then calls dismissScreen, which is the same order as
                                        // onDismissRequest above.
                                        showOrCloseDialog(false)
                                        dismissScreen()
                                    }
                                }
                            }
                        })
                        // Reads the state that the effect writes, so each new prefix recomposes
                        // this Text with one more character.
                        Text(text = accountCreatedText.value, fontSize = 24.sp)
                    }
                } else {
                    // The form is built in layers inside one Box: BackgroundImage is placed first,
                    // the content Column over it, and LoadingView last so it covers the whole form
                    // while loading.
                    AdblockBackground {
                        Box(
                            Modifier
                                .fillMaxSize()
                        ) {
                            BackgroundImage()
                            Column(
                                Modifier
                                    .fillMaxSize()
                                    .padding(spacing_06),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Spacer(Modifier.padding(top = spacing_03))
                                // Phones show the paywall_logo drawable at full width and let the
                                // image set its own height. Tablets use BrandLogoImage with a
                                // height tied to the screen height, worked out in the next lines.
                                if (!isTablet) {
                                    val baseLogoModifier = Modifier.fillMaxWidth()
                                    Image(
                                        painter = painterResource(id = R.drawable.paywall_logo),
                                        contentDescription = "Brand logo",
                                        modifier = baseLogoModifier
                                    )
                                } else {
                                    // heightPixels is divided by the density to give the screen
                                    // height in dp, which is then scaled. For example, 1000 dp ×
                                    // 0.08 gives 80.dp, or 70.dp at 0.07 in landscape. The logo
                                    // height therefore follows the screen height in dp.
                                    val height = LocalContext.current.resources.displayMetrics.let { it.heightPixels / it.density }
                                    BrandLogoImage(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height((height * if (isTabletLandScape) 0.07f else 0.08f).dp)
                                    )
                                }
                                // This inner column scrolls by itself, so on short screens the
                                // fields, the button and the footer can be scrolled while the logo
                                // above stays in place.
                                Column(
                                    Modifier
                                        .fillMaxHeight()
                                        .fillMaxWidth()
                                        .verticalScroll(rememberScrollState()),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    //  Welcome text
                                    Text(
                                        text = L.i("Let’s Create an Account to protect all your devices").translation,
                                        modifier = Modifier.padding(top = spacing_07),
                                        style = TextStyle(
                                            fontSize = if (isTablet) tabletLargeText else phoneLargeText,
                                            textAlign = TextAlign.Center,
                                            color = colorPaywallBlackText,
                                            fontWeight = FontWeight.Normal,
                                        )
                                    )

                                    // The six field states use rememberSaveable, so typed text and
                                    // the visibility toggles survive recreation of the activity,
                                    // unlike the route's remember-based flags. They are declared
                                    // inside the form branch, so they exist only while the form is
                                    // composed.
                                    val fullName = rememberSaveable { mutableStateOf("") }
                                    val userName = rememberSaveable { mutableStateOf("") }
                                    val password = rememberSaveable { mutableStateOf("") }
                                    val confirmPassword = rememberSaveable { mutableStateOf("") }
                                    // Both visibility flags start false, so both passwords are
                                    // masked until their trailing icon is tapped.
                                    val passwordShow = rememberSaveable { mutableStateOf(false) }
                                    val confirmPasswordShow = rememberSaveable { mutableStateOf(false) }

                                    // The icon shows the current state rather than the action:
                                    // Visibility while the text is shown, VisibilityOff while it
                                    // is masked.
                                    val passwordIcon = if (passwordShow.value) {
                                        Icons.Filled.Visibility
                                    } else {
                                        Icons.Filled.VisibilityOff
                                    }
                                    val confirmPasswordIcon =
                                        if (confirmPasswordShow.value) {
                                            Icons.Filled.Visibility
                                        } else {
                                            Icons.Filled.VisibilityOff
                                        }

                                    Spacer(Modifier.padding(top = 20.dp))
                                    //  Field modifier
                                    val configuration = LocalConfiguration.current
                                    // screenWidthDp is an Int measured in dp. Dividing it by 1.8
                                    // gives a Double, so on a 900 dp wide tablet each field is 500
                                    // dp wide, about 56 percent of the screen. Phones fill the
                                    // width instead, and both variants add spacing_04 above each
                                    // field.
                                    val screenWidth = configuration.screenWidthDp
                                    val tabletModifier = Modifier.width((screenWidth / 1.8).dp).padding(top = spacing_04)
                                    val phoneModifier = Modifier.fillMaxWidth().padding(top = spacing_04)
                                    // One modifier is shared by all four fields. Only the full
                                    // name field adds the focusRequester on top of it, so only
                                    // that field can receive the initial focus.
                                    val finalModifierField =
                                        if (isTablet) tabletModifier else phoneModifier

                                    //  Full name field
                                    val focusManager = LocalFocusManager.current
                                    // Remembered so the same requester stays attached to the full
                                    // name field across recompositions. The LaunchedEffect after
                                    // the password hints calls requestFocus on it once, when the
                                    // form first enters composition.
                                    val focusRequester = remember { FocusRequester() }
                                    val modifier = finalModifierField.focusRequester(focusRequester)
                                    val fullNameText = fullName.value
                                    // Calling toString on a null error yields the text "null", so
                                    // the message string is never null. isError below is computed
                                    // from the same property and is false in that case.
                                    val fullNameError = loginFormState.fullnameError.toString()
                                    val fullNameKeyBoardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Text,
                                        imeAction = ImeAction.Next
                                    )
                                    // Each onValueChange writes the new text first and then
                                    // validates with all four current values, so the validator
                                    // sees this keystroke together with the latest text of the
                                    // other three fields. The same pattern is repeated in all four
                                    // fields.
                                    CustomAdTextField(
                                        value = fullNameText,
                                        onValueChange = {
                                            fullName.value = it
                                            dataValidation(
                                                fullName.value,
                                                userName.value,
                                                password.value,
                                                confirmPassword.value
                                            )
                                        },
                                        modifier = modifier,
                                        label = L.t("FULL NAME"),
                                        errorIcon = Icons.Rounded.Error,
                                        errorMessage = fullNameError,
                                        isError = loginFormState.fullnameError != null,
                                        keyboardOptions = fullNameKeyBoardOptions,
                                    )

                                    //  Email address field
                                    val userNameText = userName.value
                                    // KeyboardType.Email only selects the soft keyboard layout.
                                    // Any error shown under this field comes from usernameError in
                                    // the form state, which the same validation call updates.
                                    val userNameError = loginFormState.usernameError.toString()
                                    val userNameKeyboardOption = KeyboardOptions(
                                        keyboardType = KeyboardType.Email,
                                        imeAction = ImeAction.Next
                                    )
                                    CustomAdTextField(
                                        value = userNameText,
                                        onValueChange = {
                                            userName.value = it
                                            dataValidation(
                                                fullName.value,
                                                userName.value,
                                                password.value,
                                                confirmPassword.value
                                            )
                                        },
                                        modifier = finalModifierField,
                                        label = L.t("EMAIL ADDRESS"),
                                        errorIcon = Icons.Rounded.Error,
                                        errorMessage = userNameError,
                                        isError = loginFormState.usernameError != null,
                                        keyboardOptions = userNameKeyboardOption,
                                    )

                                    //  Password field
                                    val passwordText = password.value
                                    val passwordError = loginFormState.passwordError.toString()
                                    // Given to the field as its trailing icon's modifier, so a tap
                                    // on the icon flips passwordShow. That one flag then changes
                                    // both the icon and the visual transformation on the next
                                    // recomposition.
                                    val passwordModifier = Modifier.clickable {
                                        passwordShow.value = !passwordShow.value
                                    }
                                    // While the password is masked, a new
                                    // PasswordVisualTransformation is built on each recomposition;
                                    // VisualTransformation.None shows the raw text.
                                    val passwordTransformation =
                                        if (passwordShow.value) VisualTransformation.None else PasswordVisualTransformation()
                                    val passwordKeyBoardOptions =
                                        KeyboardOptions(
                                            keyboardType = KeyboardType.Password,
                                            imeAction = ImeAction.Done
                                        )
                                    // Pressing Done on the keyboard acts like the button. It
                                    // clears focus and then calls register only if isDataValid is
                                    // true. The check reads the loginFormState passed in at the
                                    // last composition, so it uses the most recent validation
                                    // result that has reached the screen.
                                    val passwordKeyBoardActions = KeyboardActions(
                                        onDone = {
                                            focusManager.clearFocus()
                                            if (loginFormState.isDataValid) {
                                                register(
                                                    fullName.value,
                                                    userName.value,
                                                    password.value
                                                )
                                            }
                                        }
                                    )
                                    // The password and confirm-password fields both use
                                    // ImeAction.Done, so either one can submit the form from the
                                    // keyboard. The full name and email fields use Next.
                                    CustomAdTextField(
                                        value = passwordText,
                                        onValueChange = {
                                            password.value = it
                                            dataValidation(
                                                fullName.value,
                                                userName.value,
                                                password.value,
                                                confirmPassword.value
                                            )
                                        },
                                        modifier = finalModifierField,
                                        label = L.t("CHOOSE A PASSWORD"),
                                        trailingIcon = passwordIcon,
                                        trailingModifier = passwordModifier,
                                        errorIcon = Icons.Rounded.Error,
                                        errorMessage = passwordError,
                                        isError = loginFormState.passwordError != null,
                                        visualTransformation = passwordTransformation,
                                        keyboardOptions = passwordKeyBoardOptions,
                                        keyboardActions = passwordKeyBoardActions,
                                    )

                                    //  Confirm password field
                                    val confirmPasswordText = confirmPassword.value
                                    val confirmPasswordError =
                                        loginFormState.confirmPasswordError.toString()
                                    // Toggles only the confirm field's own flag, so each password
                                    // field can be shown or masked independently of the other.
                                    val confirmPasswordModifier = Modifier.clickable {
                                        confirmPasswordShow.value = !confirmPasswordShow.value
                                    }
                                    val confirmPasswordTransformation =
                                        if (confirmPasswordShow.value) VisualTransformation.None else PasswordVisualTransformation()
                                    val confirmPasswordKeyBoardOptions =
                                        KeyboardOptions(
                                            keyboardType = KeyboardType.Password,
                                            imeAction = ImeAction.Done
                                        )
                                    // Same behaviour as the password field's Done action.
                                    // confirmPassword.value is not part of the register call; it
                                    // only takes part in validation through loginDataChanged.
                                    val confirmPasswordKeyBoardActions = KeyboardActions(
                                        onDone = {
                                            focusManager.clearFocus()
                                            if (loginFormState.isDataValid) {
                                                register(
                                                    fullName.value,
                                                    userName.value,
                                                    password.value
                                                )
                                            }
                                        }
                                    )
                                    // Shows confirmPasswordError under this field, so a mismatch
                                    // reported by the validator appears here rather than under the
                                    // first password field.
                                    CustomAdTextField(
                                        value = confirmPasswordText,
                                        onValueChange = {
                                            confirmPassword.value = it
                                            dataValidation(
                                                fullName.value,
                                                userName.value,
                                                password.value,
                                                confirmPassword.value
                                            )
                                        },
                                        modifier = finalModifierField,
                                        label = L.t("Confirm your password"),
                                        trailingIcon = confirmPasswordIcon,
                                        trailingModifier = confirmPasswordModifier,
                                        errorIcon = Icons.Rounded.Error,
                                        errorMessage = confirmPasswordError,
                                        isError = loginFormState.confirmPasswordError != null,
                                        visualTransformation = confirmPasswordTransformation,
                                        keyboardOptions = confirmPasswordKeyBoardOptions,
                                        keyboardActions = confirmPasswordKeyBoardActions,
                                    )

                                    //  Password must text
                                    Column(
                                        modifier = if (!isTablet) Modifier.fillMaxWidth() else Modifier,
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        // The requirement list is aligned to the start. On phones
                                        // it fills the width so it lines up with the full-width
                                        // fields; on tablets it keeps only the width of its
                                        // content.
                                        Text(
                                            text = L.i("Password must:").translation,
                                            modifier = Modifier.padding(top = spacing_07),
                                            style = TextStyle(
                                                fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText,
                                                color = colorDefaultText,
                                                fontWeight = FontWeight.Normal
                                            )
                                        )

                                        //  Password requisites text
                                        val requisitesTextModifier = Modifier.padding(top = spacing_03)
                                        // A plain Float that is turned into dp at each use, giving
                                        // 15 dp bullets in both rows.
                                        val dotSize = 15f
                                        Row(
                                            requisitesTextModifier,
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            // CircleShape clips the square background to a circle,
                                            // so the 15 dp box is drawn as a round bullet centred
                                            // on the text line.
                                            Box(
                                                modifier = Modifier
                                                    .align(alignment = Alignment.CenterVertically)
                                                    .size(dotSize.dp)
                                                    .background(colorDefaultText, CircleShape)
                                            )
                                            // These requirement lines are fixed text, and nothing
                                            // here checks them. The error shown under the password
                                            // field comes only from passwordError in the form
                                            // state.
                                            Text(
                                                text = L.t("Be a minimum of 6 characters"),
                                                modifier = Modifier
                                                    .align(alignment = Alignment.CenterVertically)
                                                    .padding(start = spacing_03),
                                                style = TextStyle(
                                                    fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText,
                                                    color = colorDefaultText
                                                )
                                            )
                                        }
                                        Row(
                                            requisitesTextModifier,
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            Box(
                                                modifier = Modifier
                                                    .align(alignment = Alignment.CenterVertically)
                                                    .size(dotSize.dp)
                                                    .background(colorDefaultText, CircleShape)
                                            )
                                            Text(
                                                text = L.t("Not be a common word or phrase"),
                                                modifier = Modifier
                                                    .align(alignment = Alignment.CenterVertically)
                                                    .padding(start = spacing_03),
                                                style = TextStyle(
                                                    fontSize = if (isTablet) tabletSmallMediumText else phoneSmallMediumText,
                                                    color = colorDefaultText
                                                )
                                            )
                                        }
                                    }

                                    // Focus the full name field when the form is first shown
                                    LaunchedEffect(
                                        Unit,
                                        block = {
                                            focusRequester.requestFocus()
                                        }
                                    )

                                    //  Save and continue button
                                    val isDataValid = loginFormState.isDataValid
                                    // Copies the theme's button typography and overrides only the
                                    // font size and weight, so the style's other attributes are
                                    // kept.
                                    val buttonTextStyle = MaterialTheme.typography.button.copy(
                                        fontSize = if (isTablet) tabletMediumText else phoneMediumText,
                                        fontWeight = FontWeight.Medium
                                    )
                                    // isTabletLandScape can only be true on a tablet, so the width
                                    // test depends on the device type alone: 200 dp on phones and
                                    // 252 dp on every tablet. The button is disabled while
                                    // isDataValid is false, and onActionClick checks validity
                                    // again before calling register with the three values.
                                    ActionButton(
                                        modifier = Modifier
                                            .width(
                                                if (
                                                    !isTabletLandScape
                                                    && !isTablet
                                                ) {
                                                    200.dp
                                                } else {
                                                    252.dp
                                                }
                                            )
                                            .padding(top = if (isTablet) spacing_085 else spacing_055),
                                        buttonBackgroundColor = colorLightGreen,
                                        onActionClick = {
                                            focusManager.clearFocus()
                                            if (loginFormState.isDataValid) {
                                                register(
                                                    fullName.value,
                                                    userName.value,
                                                    password.value
                                                )
                                            }
                                        },
                                        label = L.t("Save & Continue"),
                                        buttonStyle = buttonTextStyle,
                                        enable = isDataValid
                                    )

                                    // Bottom legacy and privacy text
                                    val textModifier = Modifier
                                        .align(Alignment.CenterHorizontally)
                                        .padding(start = spacing_055, end = spacing_055)
                                    // On phones the footer comes after a Spacer with weight 1f and
                                    // an extra spacing_02 of padding. Tablets skip the spacer and
                                    // give the footer 40 dp side padding, spacing_07 above it and
                                    // 5 dp below.
                                    if (!isTablet) {
                                        Spacer(modifier = Modifier.weight(1f))
                                        LegacyAndPrivacyText(
                                            modifier = textModifier.padding(spacing_02),
                                            isTablet = false
                                        )
                                    } else {
                                        val tabletFooterModifier =
                                            Modifier.align(Alignment.CenterHorizontally)
                                        LegacyAndPrivacyText(
                                            modifier = tabletFooterModifier
                                                .padding(
                                                    start = 40.dp,
                                                    top = spacing_07,
                                                    end = 40.dp,
                                                    bottom = 5.dp
                                                ),
                                            isTablet = true
                                        )
                                    }
                                }
                            }
                            // Drawn last inside the Box, so while loadingViewState is true
                            // LoadingView sits above the background image and the whole form
                            // column.
                            if (loadingViewState)
                                LoadingView()
                        }
                    }
                }
            }
        }
    }
}

/**
 * Runs as part of composition rather than inside an effect, so its actions happen whenever the
 * route composes with an event at the head of the list. Every branch ends with
 * handleEvent(event.type). The success, error and link branches do their own work before that
 * call.
 */
@Composable
private fun HandleEvents(
    event: LoginViewModel.AuthenticationEvent,
    handleEvent: (LoginViewModel.AuthenticationEvent.EventType) -> Unit,
    showLoginFailedError: (errorString: String) -> Unit,
    handleSuccessfulLogin: () -> Unit,
) {
    when (event) {
        is LoginViewModel.AuthenticationEvent.OnLoginSuccess -> {
            // Sets the route's accountCreated flag before the event type is handed back, so the
            // confirmation panel is chosen when the screen next composes.
            handleSuccessfulLogin()
            handleEvent(event.type)
        }

        is LoginViewModel.AuthenticationEvent.OnLoginError -> {
            // Set before the error Toast is shown. Nothing in the code shown here resets it.
            App.instance.ignoreLogoutMessages = true
            // The error from loginResult is turned into text with toString and passed to the
            // route's lambda, which shows it as a short Toast.
            showLoginFailedError(event.loginResult.error.toString())
            handleEvent(event.type)
        }

        is LoginViewModel.AuthenticationEvent.OpenExternalLink -> {
            // Called as a composable with the event's url, and the event type is handed back
            // immediately afterwards.
            OpenWebView(event.url)
            handleEvent(event.type)
        }

        is LoginViewModel.AuthenticationEvent.AutoLoginFromWeb -> {
            // This event kind, and the two navigation events below, cause no action on this screen
            // beyond passing their type back to handleEvent.
            handleEvent(event.type)
        }

        is LoginViewModel.AuthenticationEvent.NavigateToLoginScreen -> {
            handleEvent(event.type)
        }

        is LoginViewModel.AuthenticationEvent.NavigateToGetStartedScreen -> {
            handleEvent(event.type)
        }
    }
}
