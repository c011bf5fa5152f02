/*
 * Drives LoginActivity's Compose screens through the Screen helpers and checks each result against
 * the stub server's accounts, tokens and request log, and against the stored UserDetails and
 * ApiCredentials. Tests create unique accounts so they do not collide. opensMain drains the
 * activity's started intents until MainActivity appears. authRequests counts auth calls, so a test
 * can show whether input reached the server. The upgrade test keeps its MainActivity in a field so
 * tearDown can destroy it.
 */
package com.av.adblocker.login

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.browser.customtabs.CustomTabsService
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.platform.app.InstrumentationRegistry
import com.av.adblocker.App
import com.av.adblocker.MainActivity
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.main.Session
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import com.av.adblocker.ui.dashboard.DashBoardDestination
import com.av.adblocker.ui.dashboard.navigation.MainDestinationState
import com.av.adblocker.ui.login.LoginActivity
import com.av.adblocker.ui.login.LoginViewModel
import com.ts.sscore.ApiCredentials
import com.ts.sscore.ApiRequests
import com.ts.sscore.AuthRequest
import com.ts.sscore.AuthResponse
import com.ts.sscore.UserDetails
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Log in, Get Started, create and upgrade accounts through LoginActivity and its screens, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
	private val app = RuntimeEnvironment.getApplication()
	/**
	 * Every account the tests create or register uses this one password.
	 */
	private val password = Accounts.PASSWORD
	private val server = Stub.server
	/**
	 * Set only by the upgrade test; null otherwise.
	 */
	private var main: ActivityController<MainActivity>? = null

	/** A MainActivity left alive would follow later tests' protection status. */
	@After
	fun tearDown() {
		// The safe call skips tests that built no MainActivity.
		main?.destroy()
	}

	/**
	 * A unique address registered on the stub server with the shared password.
	 */
	private fun newAccount(): String = Accounts.unique("login").also { server.addAccount(it, password) }

	/**
	 * With no intent the activity gets the default launch; setup() runs it through create, start
	 * and resume.
	 */
	private fun login(intent: Intent? = null) = Robolectric.buildActivity(LoginActivity::class.java, intent).setup()

	/** Waits for [activity] to start MainActivity. */
	private fun opensMain(activity: Activity) = Accounts.waitUntil("MainActivity started") {
		// generateSequence keeps taking started intents until none is left, so any() consumes them
		// up to the first MainActivity.
		generateSequence { shadowOf(activity).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name }
	}

	/**
	 * Reads plain Text only, not EditableText; a node without text gives an empty list.
	 */
	private fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()

	/**
	 * Counts requests whose path starts with /v1/auth; tests compare it before and after input to
	 * spot calls.
	 */
	private fun authRequests() = server.requests().count { it.startsWith("/v1/auth") }

	/** Taps Get Started and waits for MainActivity; returns the instant account's address. */
	private fun getStarted(): String {
		val activity = login().get()
		Screen.click(activity, "Get Started")
		opensMain(activity)
		// The address the app stored for the instant account.
		return UserDetails.emailAddress
	}

	@Test
	fun getStartedCreatesAnAccountAndOpensMain() {
		val email = getStarted()
		assertTrue(email, email.endsWith(LoginViewModel.PLACEHOLDER_DOMAIN) && server.hasAccount(email))
		// The token the app stored must be one the server issued for that address.
		assertTrue(server.tokens(email).contains(ApiCredentials.encryptedToken))
	}

	@Test
	fun logInWithEmailAndPassword() {
		val email = newAccount()
		val activity = login().get()
		Screen.click(activity, "Login")  // no Custom Tabs browser: the login screen
		val before = authRequests()
		Screen.type(activity, "EMAIL ADDRESS", "not-an-address")
		Screen.type(activity, "Password", "x")
		// The password is typed and then cleared, leaving it empty after an edit; both field
		// errors are expected together.
		Screen.type(activity, "Password", "")
		assertTrue(Screen.texts(activity).containsAll(listOf("Please enter a valid email address", "Please enter a password")))
		Screen.type(activity, "EMAIL ADDRESS", email)
		// With an empty password the merged Login node carries Disabled.
		assertTrue(Screen.nodes(activity, merged = true).any { SemanticsProperties.Disabled in it.config && texts(it).contains("Login") })
		// No auth request was sent while the input was invalid.
		assertEquals(before, authRequests())

		Screen.type(activity, "Password", "wrong")
		Screen.click(activity, "Login")
		Accounts.waitUntil("error shown") { ShadowToast.getTextOfLatestToast() == "Incorrect email address or password" }
		// Exactly one toast, so a wrong password shows its error once.
		assertEquals(1, ShadowToast.shownToastCount())
		// A failed login stores no token.
		assertEquals("", ApiCredentials.encryptedToken)

		Screen.type(activity, "Password", password)
		Screen.click(activity, "Login")
		opensMain(activity)
		assertEquals(email, UserDetails.emailAddress)
		assertTrue(server.tokens(email).contains(ApiCredentials.encryptedToken))
	}

	@Test
	fun createAccountInCreateMode() {
		// nanoTime keeps the address unique across tests and runs.
		val email = "new-${System.nanoTime()}@test.example"
		// mode = "create" opens straight to the create-account form.
		val activity = login(LoginActivity.getIntent(app, mode = "create")).get()
		Screen.type(activity, "EMAIL ADDRESS", email)
		Screen.type(activity, "CHOOSE A PASSWORD", password)
		Screen.type(activity, "Confirm your password", password)
		Screen.click(activity, "Create")
		opensMain(activity)
		assertTrue(server.hasAccount(email))
		assertEquals(email, UserDetails.emailAddress)

		// An address already taken: the server's error, no account switch
		val taken = newAccount()
		val again = login(LoginActivity.getIntent(app, mode = "create")).get()
		Screen.type(again, "EMAIL ADDRESS", taken)
		Screen.type(again, "CHOOSE A PASSWORD", password)
		Screen.type(again, "Confirm your password", password)
		Screen.click(again, "Create")
		Accounts.waitUntil("error shown") { ShadowToast.getTextOfLatestToast() == "This email address is already registered" }
		// A rejected address leaves the first account signed in.
		assertEquals(email, UserDetails.emailAddress)
	}

	/** A browser that serves Custom Tabs and opens web links. */
	private fun installBrowser(pkg: String) {
		// Registers an activity that opens http and https links and a service that answers Custom
		// Tabs connections, so the app finds a Custom Tabs browser.
		val pm = shadowOf(app.packageManager)
		val activity = ComponentName(pkg, "$pkg.Browser")
		pm.addActivityIfNotPresent(activity)
		pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
			addCategory(Intent.CATEGORY_BROWSABLE)
			addCategory(Intent.CATEGORY_DEFAULT)
			addDataScheme("http")
			addDataScheme("https")
		})
		val service = ComponentName(pkg, "$pkg.CustomTabs")
		pm.addServiceIfNotPresent(service)
		pm.addIntentFilterForService(service, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
	}

	private fun deepLink(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

	@Test
	fun webLoginReturnsWithAToken() {
		val email = newAccount()
		installBrowser("org.example.browser")
		val controller = login()
		val activity = controller.get()
		Screen.click(activity, "Login")
		// With a browser present, Login starts a tab instead of showing the login screen.
		val tab = shadowOf(activity).nextStartedActivity
		assertEquals(LoginActivity.WEB_AUTHENTICATION_URL, tab.dataString)
		assertEquals("org.example.browser", tab.`package`)

		// Delivers the deep link a browser would return, carrying a server-issued web token and
		// the address.
		controller.newIntent(deepLink("vendorapp://authorized?token=${server.issueWebToken(email)}&email=$email"))
		opensMain(activity)
		assertEquals(email, UserDetails.emailAddress)
		assertTrue(server.tokens(email).contains(ApiCredentials.encryptedToken))
	}

	@Test
	fun webLoginAutosignupAndFailure() {
		// auth-failed leads to the login screen
		val failed = login()
		failed.newIntent(deepLink("vendorapp://auth-failed"))
		// "Forgotten?" is shown only on the login screen.
		assertTrue(Screen.texts(failed.get()).contains("Forgotten?"))
		// autosignup gets an account with generated credentials
		val controller = login()
		// The autosignup link alone must get a new account and open MainActivity.
		controller.newIntent(deepLink("vendorapp://autosignup"))
		opensMain(controller.get())
		assertTrue(server.hasAccount(UserDetails.emailAddress))
		assertTrue(UserDetails.emailAddress.endsWith(LoginViewModel.PLACEHOLDER_DOMAIN))
	}

	@Test
	fun clipboardTokenLogsInOnce() {
		val email = newAccount()
		val clipboard = app.getSystemService(ClipboardManager::class.java)
		// The clip is the token prefix followed by a web token the server issued.
		clipboard.setPrimaryClip(ClipData.newPlainText("token", "tab-auth-token=" + server.issueWebToken(email)))
		val controller = login()
		val before = authRequests()
		// Gaining window focus makes the activity read the clipboard.
		controller.windowFocusChanged(true)
		opensMain(controller.get())
		assertEquals(email, UserDetails.emailAddress)
		// After use, the clipboard is overwritten with a fixed text.
		assertEquals("nothing to see", clipboard.primaryClip!!.getItemAt(0).text)

		clipboard.setPrimaryClip(ClipData.newPlainText("token", "tab-auth-token=" + server.issueWebToken(email)))
		controller.windowFocusChanged(false).windowFocusChanged(true)
		Screen.idle(500)
		// before + 1: the first clip caused one auth request, and the second clip after refocus
		// caused none.
		assertEquals(before + 1, authRequests())
	}

	@Test
	fun upgradePlaceholderAccount() {
		// The placeholder address is kept to check that the server dropped it after the upgrade.
		val placeholder = getStarted()
		// A user reads the dashboard before upgrading: the requests App sends after a login, whose
		// answers carry the placeholder address, are all answered (the last one sets this setting).
		Accounts.waitUntil("start requests answered") { MySettings.goToTrustPilotIfRat4Plus.isNotEmpty() }

		// new_acct_register_route in MainNavHost; nothing in the app navigates there, so the test does (twice: the second call must not stack)
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
		// Stored in the field so tearDown destroys it.
		val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { this.main = it }.get()
		var navigation: MainDestinationState? = null
		// The callback hands over the NavHost's navigation state for the test to drive.
		Session.hostVpnDashboard(main) { navigation = it }
		navigation!!.navigateToNewAcctScreen()
		navigation!!.navigateToNewAcctScreen()
		Screen.idle(100)
		// Two routed entries: the dashboard start and a single new-account screen.
		assertEquals(2, navigation!!.navController.currentBackStack.value.count { it.destination.route != null })
		val taken = newAccount()
		Screen.type(main, "FULL NAME", "Ann Example")
		Screen.type(main, "EMAIL ADDRESS", taken)
		Screen.type(main, "CHOOSE A PASSWORD", password)
		Screen.type(main, "Confirm your password", password)
		Screen.click(main, "Save & Continue")
		Accounts.waitUntil("error shown") { ShadowToast.getTextOfLatestToast() == "This email address is already registered" }
		// The flag is still set after the server rejected the address.
		assertTrue(App.instance.ignoreLogoutMessages)

		val email = "upgraded-${System.nanoTime()}@test.example"
		// Only the address is retyped; the name and password fields keep their values.
		Screen.type(main, "EMAIL ADDRESS", email)
		Screen.click(main, "Save & Continue")
		Accounts.waitUntil("Account created") { Screen.texts(main).contains("Account created") }
		// Back on the dashboard route means the screen closed itself.
		Accounts.waitUntil("screen dismissed") { navigation!!.navController.currentDestination?.route == DashBoardDestination.route }
		Accounts.waitUntil("new address stored") { UserDetails.emailAddress == email }
		// The upgrade renamed the account on the server: the new address exists and the
		// placeholder is gone.
		assertTrue(server.hasAccount(email) && !server.hasAccount(placeholder))

		// the account now logs in with its new address and password
		var token: String? = null
		// Failure stores an empty token, so the wait ends either way and the contains check then
		// fails.
		ApiRequests.instance.makeRequest(AuthRequest(password), AuthResponse::class.java, { token = it.token }, { token = "" })
		Accounts.waitUntil("login") { token != null }
		assertTrue(server.tokens(email).contains(token))
	}
}
