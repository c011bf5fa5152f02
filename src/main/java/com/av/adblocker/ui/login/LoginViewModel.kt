package com.av.adblocker.ui.login

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.av.adblocker.App
import com.av.adblocker.Brand
import com.av.adblocker.utils.CustomTabBrowser
import com.quavero.utilizr.EmailValidator
import com.quavero.utilizr.GetText.L
import com.ts.sscore.ApiRequests
import com.ts.sscore.AuthRequest
import com.ts.sscore.AuthResponse
import com.ts.sscore.AuthWithTokenRequest
import com.ts.sscore.AuthWithWebTokenRequest
import com.ts.sscore.ChangePasswordRequest
import com.ts.sscore.ChangePasswordResponse
import com.ts.sscore.CreateAccountRequest
import com.ts.sscore.CreateAccountResponse
import com.ts.sscore.GetAccountChallengeRequest
import com.ts.sscore.GetAccountChallengeResponse
import com.ts.sscore.IProtectedRequest
import com.ts.sscore.UserDetails
import java.util.UUID
import javax.inject.Inject

/**
 * Modes are plain Ints, so any Int passes type checks.
 */
const val SIGNUP_MODE = 1
const val LOGIN_MODE = 2
const val GET_STARTED_MODE = 3
const val CREATE_MODE = 4

/**
 * Log in, sign up and create accounts against the account API (com.ts.sscore). ApiRequests stores
 * the token (ApiCredentials) and e-mail (UserDetails) from each auth response. Results reach the
 * screens as events queued in uiState; a screen hands an event's type back to handleEvent once it
 * has acted on it.
 */
class LoginViewModel @Inject constructor() : ViewModel() {

    sealed class AuthenticationEvent(val type: EventType) {
        enum class EventType {
            LOGIN_SUCCESS, LOGIN_ERROR, OPEN_EXTERNAL_LINK, AUTO_LOGIN_FROM_WEB, NAVIGATE_TO_LOGIN, NAVIGATE_TO_GET_STARTED
        }
        data class OnLoginSuccess(val loginResult: LoginResult) : AuthenticationEvent(EventType.LOGIN_SUCCESS)
        data class OnLoginError(val loginResult: LoginResult) : AuthenticationEvent(EventType.LOGIN_ERROR)
        data class OpenExternalLink(val url: String) : AuthenticationEvent(EventType.OPEN_EXTERNAL_LINK)
        data class AutoLoginFromWeb(val autologinToken: String, val email: String) :
            AuthenticationEvent(EventType.AUTO_LOGIN_FROM_WEB)
        object NavigateToLoginScreen : AuthenticationEvent(EventType.NAVIGATE_TO_LOGIN)
        object NavigateToGetStartedScreen : AuthenticationEvent(EventType.NAVIGATE_TO_GET_STARTED)
    }

    data class UiState(
        val events: List<AuthenticationEvent> = emptyList(),
        val loginFormState: LoginFormState = LoginFormState(),
        val loadingViewState: Boolean = false,
        val showBrowserListScreen: Boolean = false,
        val customTabList: List<CustomTabBrowser> = emptyList()
    )

    private val uiStateHolder = mutableStateOf(UiState())
    var uiState: UiState
        get() {
            return uiStateHolder.value
        }
        private set(newState) {
            uiStateHolder.value = newState
        }

    // One of the mode constants above; it picks the screen and which form fields are checked
    var mode = GET_STARTED_MODE
    var triedClipboardAutoLogin = false

    /**
     * Switches mode and starts the next form with no errors shown.
     */
    @JvmName("changeMode")
    fun setMode(mode: Int) {
        this.mode = mode
        uiState = uiState.copy(loginFormState = LoginFormState())
    }

    fun handleEvent(type: AuthenticationEvent.EventType) {
        val event = uiState.events.firstOrNull { it.type == type } ?: return
        uiState = uiState.copy(events = uiState.events - event)
    }

    /**
     * Checks the fields the current mode shows: e-mail and password always, the full name when
     * signing up, the confirmation when creating an account (the placeholder upgrade shows both).
     */
    fun loginDataChanged(fullName: String, username: String, password: String, confirmPassword: String) {
        val emailResult = EmailValidator.validate(username)
        val fullnameError = if (mode != LOGIN_MODE && mode != CREATE_MODE && fullName.isBlank())
            L.t("Please enter your name") else null
        val usernameError = if (emailResult.isSuccess) null else emailResult.errorMessage
        val passwordError = if (password.isEmpty()) L.t("Please enter a password") else null
        val confirmPasswordError = if (mode != LOGIN_MODE && mode != SIGNUP_MODE && confirmPassword != password)
            L.t("Passwords do not match") else null
        uiState = uiState.copy(
            loginFormState = LoginFormState(
                fullnameError, usernameError, passwordError, confirmPasswordError,
                isDataValid = fullnameError == null && usernameError == null
                        && passwordError == null && confirmPasswordError == null
            )
        )
    }

    fun login(email: String, password: String) {
        uiState = uiState.copy(loadingViewState = true)
        // AuthRequest carries only the password; the address goes in the X-EMAIL header
        ApiRequests.instance.email = email
        ApiRequests.instance.makeRequest(AuthRequest(password), AuthResponse::class.java,
            { loginSucceeded() }, { loginFailed(it) })
    }

    /**
     * email "none" marks a token read from the clipboard, which is an app token; a token from
     * the web login comes with its e-mail address and is a web token.
     */
    fun loginWithToken(token: String, email: String) {
        uiState = uiState.copy(loadingViewState = true)
        ApiRequests.instance.email = if (email == "none") "" else email
        val request: IProtectedRequest<AuthResponse> =
            if (email == "none") AuthWithTokenRequest(token) else AuthWithWebTokenRequest(token)
        ApiRequests.instance.makeRequest(request, AuthResponse::class.java,
            { loginSucceeded() }, { loginFailed(it, withToken = true) })
    }

    /**
     * Gets a challenge token, creates the account and then logs in with the new credentials.
     */
    fun createAccount(fullName: String, email: String, password: String) {
        uiState = uiState.copy(loadingViewState = true)
        val requests = ApiRequests.instance
        requests.email = email
        requests.makeRequest(GetAccountChallengeRequest(), GetAccountChallengeResponse::class.java, { challenge ->
            requests.makeRequest(
                CreateAccountRequest(fullName, email, password, challenge.challengeToken, L.currentLanguage, false),
                CreateAccountResponse::class.java,
                { login(email, password) },
                { loginFailed(it) })
        }, { loginFailed(it) })
    }

    /**
     * A placeholder account (from Get Started) is upgraded in place: it takes the new address and
     * password. Without one, a new account is created.
     */
    fun signUp(fullName: String, email: String, password: String) {
        if (!UserDetails.emailAddress.endsWith(PLACEHOLDER_DOMAIN)) {
            createAccount(fullName, email, password)
            return
        }
        uiState = uiState.copy(loadingViewState = true)
        ApiRequests.instance.makeRequest(ChangePasswordRequest(password, email), ChangePasswordResponse::class.java, {
            UserDetails.recentlySetEmail = email
            UserDetails.emailAddress = email
            ApiRequests.instance.email = email
            addEvent(AuthenticationEvent.OnLoginSuccess(LoginResult(success = LoggedInUserView(fullName))))
        }, { loginFailed(it) })
    }

    /**
     * Get Started: an account with a generated placeholder address and password.
     */
    fun autoLoginWithGeneratedCredential() {
        createAccount("android user", UUID.randomUUID().toString() + PLACEHOLDER_DOMAIN, UUID.randomUUID().toString())
    }

    fun handleAutoLoginFromWeb(token: String, email: String) {
        addEvent(AuthenticationEvent.AutoLoginFromWeb(token, email))
    }

    /**
     * The text after start up to end (or to the end of text when end is null or absent); "" when
     * start is absent.
     */
    fun extractValueFromString(text: String, start: String, end: String?): String {
        if (!text.contains(start)) return ""
        val value = text.substringAfter(start)
        return if (end == null) value else value.substringBefore(end)
    }

    fun showBrowserListScreen(customTabList: List<CustomTabBrowser>) {
        uiState = uiState.copy(showBrowserListScreen = true, customTabList = customTabList)
    }

    fun navigateToLoginScreen() {
        addEvent(AuthenticationEvent.NavigateToLoginScreen)
    }

    fun navigateToGetStartedScreen() {
        addEvent(AuthenticationEvent.NavigateToGetStartedScreen)
    }

    fun openForgottenPassword() {
        addEvent(AuthenticationEvent.OpenExternalLink("https://www.${Brand.instance.brandUrl}/forgot-password"))
    }

    private fun loginSucceeded() {
        App.initialApiRequests()
        addEvent(AuthenticationEvent.OnLoginSuccess(LoginResult(success = LoggedInUserView(UserDetails.name))))
    }

    private fun loginFailed(error: String, withToken: Boolean = false) {
        addEvent(AuthenticationEvent.OnLoginError(LoginResult(error = error, errorWithTokenLogin = withToken)))
    }

    private fun addEvent(event: AuthenticationEvent) {
        uiState = uiState.copy(events = uiState.events + event, loadingViewState = false)
    }

    companion object {
        const val PLACEHOLDER_DOMAIN = "@placeholder-accounts.example"
    }
}
