package com.av.adblocker.ui.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.av.adblocker.App
import com.av.adblocker.MainActivity
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.ui.compose.component.common.rememberWindowInfo
import com.av.adblocker.ui.login.getStarted.GetStartedDestination
import com.av.adblocker.ui.login.loginUi.LoginDestination
import com.av.adblocker.ui.login.navigation.AuthenticationNavHost
import com.av.adblocker.ui.login.navigation.rememberAuthenticationDestination
import com.av.adblocker.ui.login.registration.RegisterDestination
import com.av.adblocker.ui.theme.AdBlockerTheme
import com.av.adblocker.utils.CustomTabBrowserUtil
import com.quavero.utilizr.DeviceUuidFactory
import com.quavero.utilizr.MyClipboardManager
import com.ts.sscore.UserAccount
import dagger.hilt.android.AndroidEntryPoint
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * Hosts the Compose authentication screens and chooses their start screen from the intent extras
 * and the view model's mode. It reacts to deep links delivered through onNewIntent and tries a
 * clipboard token login once per view model. While started, it listens for a local broadcast that
 * hides the soft keyboard. On success it opens MainActivity and finishes.
 */
@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity(), CoroutineScope {

    companion object {

        /**
         * onCreate recognizes only the values "create" and "login" for this extra; any other value
         * still sets isModeArgs but leaves mode and startDestination unchanged.
         */
        const val MODE_ARGS = "mode"
        const val WEB_AUTHENTICATION_URL = "https://appauth.vendor.example/"
        /**
         * Action of the local broadcast handled by hideKeyboardReceiver, which is registered only
         * between onStart and onStop.
         */
        const val HIDE_KEYBOARD = "hide_keyboard"

        const val LOGIN_SOURCE_ARGS = "LOGIN_SOURCE"

        /**
         * Null arguments are left out of the intent, so onCreate's hasExtra checks fail and the
         * defaults (LoginSource.UNSET, no mode) stay in place.
         */
        fun getIntent(context: Context, loginSource: LoginSource? = null, mode: String? = null): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            if (mode != null) {
                intent.putExtra(MODE_ARGS, mode)
            }

            if (loginSource != null) {
                intent.putExtra(LOGIN_SOURCE_ARGS, loginSource)
            }

            return intent
        }

    }

    private lateinit var loginViewModel: LoginViewModel

    /**
     * A plain field, so it resets when the activity is recreated; it makes only the first
     * launchCustomTabsAuthOrGotoLoginPage call try custom tabs.
     */
    private var isCustomTabAuthAttempted = false

    /**
     * Set when a mode extra is present; the first focus change without a clipboard token uses it
     * to skip the jump to the get-started screen, then clears it.
     */
    private var isModeArgs: Boolean = false

    /**
     * Null means the nav host starts at GetStartedDestination.
     */
    private var startDestination: String? = null

    /**
     * PAYWALL and SETTINGS make a back press finish the activity outright.
     */
    private var loginSource: LoginSource = LoginSource.UNSET

    private val hideKeyboardReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context != null && intent != null) hideKeyboard()
        }
    }

    /**
     * Created in onCreate; reading coroutineContext before that throws, because the lateinit is
     * still unset.
     */
    private lateinit var job: Job


    /**
     * Coroutines launched from this activity run on the main thread and are cancelled together
     * when onDestroy cancels job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loginViewModel = ViewModelProvider(
            this,
            LoginViewModelFactory()
        )[LoginViewModel::class.java]

        // Read through getSerializable only after hasExtra, because its API 33 branch throws when
        // the extra is missing.
        if (intent.hasExtra(LOGIN_SOURCE_ARGS)){
            loginSource = getSerializable(this, LOGIN_SOURCE_ARGS, LoginSource::class.java)
        }

        if (intent.hasExtra(MODE_ARGS)) {
            val modeArgs = intent.getStringExtra(MODE_ARGS)
            //checks If we have to goto login screen
            isModeArgs = true
            if (modeArgs == "create")
            {
                // For example, "create" gives mode 4, which routeRedirection maps to the register
                // route. It also makes a successful login or a back press finish the activity.
                loginViewModel.mode = 4
                startDestination = RegisterDestination.route

            }
            else if (modeArgs == "login")
            {
                loginViewModel.mode = 2
                startDestination = LoginDestination.route
            }
        }
        // This runs after the extras are parsed. It derives the route from loginViewModel.mode,
        // which a retained view model may already hold even when no extra was passed.
        routeRedirection()

        job = Job()
        setContent {
            AdBlockerTheme {
                AuthenticationNavHost(
                    destinationState = rememberAuthenticationDestination(),
                    modifier = Modifier,
                    startDestination = startDestination ?: GetStartedDestination.route,
                    windowInfo = rememberWindowInfo(),
                    handleSuccessfulLogin = {
                        updateUiWithUser(it)
                            navigateToHomeOnSuccessfulLogin()
                    },
                    showLoginFailedError = { showLoginFailed(it) },
                    loginViewModel = loginViewModel,
                    onBackPressed = {
                        doTheNeedfulOnBackPress()
                    },
                    launchCustomTabsAuthOrGotoLoginPage = {
                        launchCustomTabsAuthOrGotoLoginPage()
                    },
                    launchBrowser = {
                        CustomTabBrowserUtil.launchCustomTabsFlow(this, it, WEB_AUTHENTICATION_URL)
                    }
                )
            }

        }

        // Back presses go to the same handler as the nav host's onBackPressed callback, so both
        // paths behave alike.
        onBackPressedDispatcher.addCallback(this) {
            doTheNeedfulOnBackPress()
        }

        // The hardware id is stored only when the legacy lookup returns non-null;
        // onRequestPermissionsResult covers the other path.
        val uuid = DeviceUuidFactory(applicationContext).getLegacyHardwareId(this)
        if (uuid != null)
            (applicationContext as App).saveHardwareId(uuid)

    }

    override fun onStart() {
        super.onStart()

        // Registered on the application-wide LocalBroadcastManager in onStart and removed in
        // onStop, so broadcasts are ignored while the activity is not visible.
        LocalBroadcastManager.getInstance(App.instance)
            .registerReceiver(hideKeyboardReceiver, IntentFilter(HIDE_KEYBOARD))
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * This fires on every focus gain and loss; the view model flag limits the token and navigation
     * logic to the first call.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        var clipboardText = ""
        val myClipBoardManager = MyClipboardManager()
        clipboardText = myClipBoardManager.readFromClipboard(this)
        try {

            if (loginViewModel.triedClipboardAutoLogin) return
            // The flag is set before trying, so a failing or throwing attempt is not retried on
            // later focus changes.
            loginViewModel.triedClipboardAutoLogin = true

            // For example, "  tab-auth-token=abc123 " is trimmed, loses its prefix, and "abc123"
            // goes to loginWithToken with the email "none".
            if (clipboardText.trim().startsWith("tab-auth-token=")) {

                autoLogUserIn(clipboardText.trim().replace("tab-auth-token=", ""))
                // The token is overwritten on the clipboard right after it is used.
                myClipBoardManager.writeToClipboard(this, "nothing to see")

            } else {
                //if user doesnt pass mode args
                if(!isModeArgs)
                    loginViewModel.navigateToGetStartedScreen()
                isModeArgs = false
            }

        } catch (e: Exception) {
            Log.e("clipboardText", e.message ?: "")
            // Any failure in the token path falls back to the get-started screen.
            loginViewModel.navigateToGetStartedScreen()
        }
    }

    override fun onStop() {
        super.onStop()

        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(App.instance)
            .unregisterReceiver(hideKeyboardReceiver)
    }

    public override fun onDestroy() {
        super.onDestroy()

        job.cancel()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If any permission is refused, the fallback deviceUuid is saved and the method returns.
        // An empty grantResults array skips the loop and goes on to the legacy id.
        if (requestCode == 9767) {
            val deviceUuidFactory = DeviceUuidFactory(applicationContext)
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    (applicationContext as App).saveHardwareId(deviceUuidFactory.deviceUuid.toString())
                    return
                }
            }
            val uuid = deviceUuidFactory.getLegacyHardwareId(this)
            if (uuid != null) (applicationContext as App).saveHardwareId(uuid)
        }
    }


    /**
     * Redirects to the respective screen
     */
    private fun routeRedirection() {
        // Modes 1 and 4 both lead to register, 2 to login and 3 to get-started. Other values keep
        // whatever startDestination onCreate set.
        when (loginViewModel.mode) {
            1 -> startDestination = RegisterDestination.route
            2 -> startDestination = LoginDestination.route
            3 -> startDestination = GetStartedDestination.route
            4 -> startDestination = RegisterDestination.route
            else -> {}
        }
    }

    private fun navigateToHomeOnSuccessfulLogin() {
        //Finish the login activity on create account
        if (loginViewModel.mode == 4) finish()
        // When adblock is allowed, the default filters are enabled and the filter timer is
        // scheduled; otherwise any enabled filters are cleared.
        if (canUseAdblock(UserAccount)) {
            Log.i("LoginActivity", "Enabled filters " + App.gson.toJson(MySettings.enabledFilters))
            MySettings.enableDefaultFilters(this)
            App.instance.scheduleFiltersTimer()
        } else {
            MySettings.enabledFilters.clear()
        }
        // RESULT_OK is set before finish so that a caller which started this for a result receives
        // it.
        setResult(RESULT_OK)

        //Complete and destroy login activity once success
        startActivity(Intent(this, MainActivity::class.java))
        finish()

    }

    private fun doTheNeedfulOnBackPress() {
        if (loginSource == LoginSource.PAYWALL || loginSource == LoginSource.SETTINGS) {
            finish()
            return
        }

        // In modes 3 and 4 the activity finishes, yet navigateToGetStartedScreen below is still
        // called; other modes only navigate back to get-started.
        when (loginViewModel.mode) {
            3 -> finish()
            4 -> finish()
            else -> {}
        }
        loginViewModel.navigateToGetStartedScreen()

    }

    /**
     * The email defaults to the literal "none" when only a token is known, as in the clipboard
     * path.
     */
    private fun autoLogUserIn(autologinToken: String, email: String = "none") {
        loginViewModel.loginWithToken(autologinToken,email)
    }

    fun hideKeyboard() {
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            val view = currentFocus!!
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
            Log.e("hideKeyboard", e.message ?: "")
        }
    }

    private fun updateUiWithUser(displayName: String = "") {
        // The toast shows the display name after a single leading space, or just the space for the
        // default.
        val welcome = " " + displayName
        Toast.makeText(applicationContext, welcome, Toast.LENGTH_LONG).show()
    }

    private fun showLoginFailed(errorString: String) {
        Toast.makeText(applicationContext, errorString, Toast.LENGTH_LONG).show()
    }

    private fun launchCustomTabsAuthOrGotoLoginPage(){
        if (!isCustomTabAuthAttempted)
        {
            isCustomTabAuthAttempted = true
            val customTabHostingPackages = CustomTabBrowserUtil.getCustomTabBrowsersWithDefault(this)
            if (customTabHostingPackages.isNotEmpty())
            {
                // With exactly one browser the flow launches directly. With several, the view
                // model shows a list, and the launchBrowser callback in onCreate receives the
                // chosen package.
                if (customTabHostingPackages.size==1)
                    CustomTabBrowserUtil.launchCustomTabsFlow(this, customTabHostingPackages.first().packageName, WEB_AUTHENTICATION_URL)
                else
                    loginViewModel.showBrowserListScreen(customTabHostingPackages)
            }
            else {
                loginViewModel.navigateToLoginScreen()
            }
        }
        else {
            loginViewModel.navigateToLoginScreen()
        }
    }

    private fun getFlag(currentLanguage: String): Int {
        return 0
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val uri = intent.data
        val url = uri.toString()

        // The checks are independent. The autosignup and auth-failed links must match exactly,
        // while the authorized link only has to contain its prefix, so query parameters can follow
        // it.
        if (uri != null) {

            // Autologin with generated credential
            if (uri.toString() == "vendorapp://autosignup") {
                loginViewModel.autoLoginWithGeneratedCredential()
            }

            // Autologin with the token returned by web authentication
            if (url.contains("vendorapp://authorized")){
                // The token is cut at "token=" with "&" as its end marker; the email takes
                // "email=" with no end marker.
                val token = loginViewModel.extractValueFromString(url, "token=","&")
                val email = loginViewModel.extractValueFromString(url, "email=",null)
                loginViewModel.handleAutoLoginFromWeb(token,email)
            }

            if (url == "vendorapp://auth-failed"){
                //goto login screen and do manual login
                loginViewModel.mode = 2
                loginViewModel.navigateToLoginScreen()
            }

        }
        else{
            //goto login screen and do manual login
            loginViewModel.mode = 2
            loginViewModel.navigateToLoginScreen()
        }
    }

    /**
     * On API 33 and above the typed overload is used and !! throws if the extra is absent; older
     * versions use an unchecked cast.
     */
    inline fun <reified T : Serializable> getSerializable(activity: Activity, name: String, clazz: Class<T>): T =
        if (Build.VERSION.SDK_INT >= 33) activity.intent.getSerializableExtra(name, clazz)!!
        else activity.intent.getSerializableExtra(name) as T
}
