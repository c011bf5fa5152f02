/*
 * Tests the Settings screen as the user reaches it from the dashboard. openSettings opens
 * MainActivity, clicks the settings button, and drains the activities already started, so
 * started() afterwards returns only what a settings action launched. The tests cover the list and
 * its switch, the sub-pages, placeholder accounts, a language choice surviving a restart, the
 * support link, log out, account deletion that succeeds and one that fails to connect, and
 * emailing the log files. clickInDialog reaches Compose content inside a platform dialog, which is
 * outside the activity's view tree. Several tests change global state (language, service URL) and
 * restore it in finally blocks.
 */
package com.av.adblocker.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.av.adblocker.App
import com.av.adblocker.BuildConfig
import com.av.adblocker.MainActivity
import com.av.adblocker.SplashActivity
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import com.av.adblocker.ui.login.LoginActivity
import com.quavero.utilizr.GetText.L
import com.torlanex.sdksample.filtering.CoreLibsEvent
import com.torlanex.sdksample.filtering.EventType
import com.ts.sscore.ApiRequests
import com.ts.sscore.AutoLoginRequest
import com.ts.sscore.AutoLoginResponse
import com.ts.sscore.UserAccount
import com.ts.sscore.UserDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

/** The Settings screen as the user reaches it: MainActivity, then the dashboard's settings button. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

	/**
	 * Returns MainActivity itself; the settings content is read from and clicked within it.
	 */
	private fun openSettings(): Activity {
		val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
		Screen.click(main, "Setting image")
		while (shadowOf(main).nextStartedActivity != null) Unit  // what the dashboard started on resume
		return main
	}

	/**
	 * Throws instead of returning null, so a missing launch fails here with a clear message.
	 */
	private fun started(activity: Activity): Intent =
		shadowOf(activity).nextStartedActivity ?: throw AssertionError("no activity started")

	@Test
	fun listShowsTheAccountAndEachItemDoesItsJob() {
		val email = Accounts.signIn()
		val main = openSettings()
		val texts = Screen.texts(main)
		assertTrue(texts.toString(), texts.containsAll(listOf(email, "Log out", "Subscription Plan", "Free account",
			"Language", "English", "Version", "1.3.7(64)", "Delete Account")))
		assertFalse(texts.contains("Sign Up"))

		assertFalse(MySettings.onlyUseWifiForUpdates)
		// Exactly one merged node is toggleable, the switch for Wi-Fi-only updates; a second
		// toggle would make single fail.
		val switch = Screen.nodes(main, merged = true).single { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
		// Runs the node's click action directly and checks the stored setting flips from false to
		// true.
		switch.config[SemanticsActions.OnClick].action!!.invoke()
		assertTrue(MySettings.onlyUseWifiForUpdates)

		// Each item's sub-page must show its text, and back image must return to the list before
		// the next item is clicked.
		for ((item, shown) in listOf("Content Blocking Filters" to "AdBlock Default", "Allow Lists" to "Websites",
				"AiBlock Desktop" to "Send a Download Link")) {
			Screen.click(main, item)
			assertTrue("$item: ${Screen.texts(main)}", Screen.texts(main).contains(shown))
			Screen.click(main, "back image")
			assertTrue(Screen.texts(main).contains("Subscription Plan"))
		}
	}

	@Test
	fun placeholderAccountIsOfferedSignInAndSignUpAndNoDeletion() {
		val email = Accounts.signIn(Accounts.unique("guest", "placeholder-accounts.example"))
		val main = openSettings()
		val texts = Screen.texts(main)
		// A placeholder account shows neither its address nor Log out nor Delete Account.
		assertFalse(texts.toString(), texts.any { it == email || it == "Log out" || it == "Delete Account" })
		// Each button starts LoginActivity with its own mode: Login with login, Sign Up with
		// create.
		for ((button, mode) in listOf("Login" to "login", "Sign Up" to "create")) {
			Screen.click(main, button)
			val intent = started(main)
			assertEquals(LoginActivity::class.java.name, intent.component!!.className)
			assertEquals(mode, intent.getStringExtra(LoginActivity.MODE_ARGS))
		}
	}

	@Test
	fun pickedLanguageChangesTheTextsAndSurvivesARestart() {
		Accounts.signIn()
		try {
			val main = openSettings()
			Screen.click(main, "Language")
			clickInDialog("Deutsch")
			assertTrue(Screen.texts(main).toString(), Screen.texts(main).containsAll(listOf("Einstellungen", "Sprache", "Abonnement")))
			// The choice is stored in MySettings, which is what the restart below relies on.
			assertEquals("de", MySettings.preferredLanguage)

			L.setLanguage("en")  // a new process starts in English
			val app = RuntimeEnvironment.getApplication()
			// The splash screen is started with the launcher intent, as a cold start would start
			// it.
			val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
			var next: Intent? = null
			// next is set inside the wait so the started intent can be checked afterwards.
			Accounts.waitUntil("the splash's 3 s") { next = shadowOf(splash).nextStartedActivity; next != null }
			assertEquals(MainActivity::class.java.name, next?.component?.className)
			// German again, even though the language was reset to English above, so the stored
			// choice was applied.
			assertTrue(Screen.texts(openSettings()).containsAll(listOf("Einstellungen", "Sprache")))
		} finally {
			// Restored even when an assertion fails, so later tests run in English.
			L.setLanguage("en")
		}
	}

	/**
	 * Walks the latest dialog's views to collect every Compose root, then clicks the first merged
	 * semantics node that has a click action and a text equal to the one given.
	 */
	private fun clickInDialog(text: String) {
		val roots = mutableListOf<ViewRootForTest>()
		fun walk(view: View) {
			if (view is ViewRootForTest) roots.add(view)
			if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
		}
		walk(ShadowDialog.getLatestDialog().window!!.decorView)
		// Merged nodes, so a clickable row also carries the text of its children.
		roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.first { node ->
			node.config.getOrNull(SemanticsActions.OnClick) != null &&
				node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
		}.config[SemanticsActions.OnClick].action!!.invoke()
		Screen.idle()
	}

	@Test
	fun supportOpensTheHelpPageWithTheLoginToken() {
		Accounts.signIn()
		// The callbacks are ignored; the wait below polls the stored token instead.
		ApiRequests.instance.makeRequest(AutoLoginRequest(), AutoLoginResponse::class.java, {}, {})
		Accounts.waitUntil("auto-login token") { MySettings.autoLoginToken.isNotEmpty() }
		val main = openSettings()
		Screen.click(main, "Support")
		val intent = started(main)
		assertEquals(Intent.ACTION_VIEW, intent.action)
		assertTrue(intent.data!!.host!!.startsWith("help."))
		// The help page must carry the same token that was just stored.
		assertEquals(MySettings.autoLoginToken, intent.data!!.getQueryParameter("logintoken"))
	}

	@Test
	fun logOutClearsTheAccountAndStatsAndOpensLogin() {
		Accounts.signIn()
		// Kept before logging out, so the same object can be checked for a reset.
		val stats = App.instance.performanceStatsForUserAttention!!
		// One removed element counts as one ad blocked, hence 1 below.
		App.addEvent(CoreLibsEvent(EventType.HtmlElementRemoved, "ads.example", null))
		Screen.idle()
		assertEquals(1L, stats.totalAdsBlockedEverLiveData.value)
		val main = openSettings()
		Screen.click(main, "Log out")
		assertEquals(LoginActivity::class.java.name, started(main).component!!.className)
		assertFalse(MySettings.isLoggedIn())
		assertEquals("", UserDetails.emailAddress)
		assertEquals("", UserAccount.planCode)
		assertEquals("", ApiRequests.instance.token)
		// Log out clears the account fields, the API token and the blocked count.
		assertEquals(0L, stats.totalAdsBlockedEverLiveData.value)
	}

	@Test
	fun deleteAccountRemovesItOnTheServerAndLogsOut() {
		val email = Accounts.signIn()
		val main = openSettings()
		Screen.click(main, "Delete Account")
		// Deletion finishes off the main thread, so the test waits for the logout it triggers.
		Accounts.waitUntil("logged out") { !MySettings.isLoggedIn() }
		assertFalse(Stub.server.hasAccount(email))
		assertEquals(LoginActivity::class.java.name, started(main).component!!.className)
	}

	@Test
	fun refusedDeletionShowsTheErrorAndKeepsTheAccount() {
		val email = Accounts.signIn()
		val main = openSettings()
		val serviceUrl = ApiRequests.serviceUrl
		// Port 0 picks a free port; use closes the socket, so nothing is listening there and the
		// connection fails.
		val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
		try {
			ApiRequests.serviceUrl = "http://${InetAddress.getLoopbackAddress().hostAddress}:$closedPort/v1/"
			Screen.click(main, "Delete Account")
			Accounts.waitUntil("error shown") { ShadowToast.getTextOfLatestToast() != null }
		} finally {
			// Put back even when the wait times out, before the server is asked about the account.
			ApiRequests.serviceUrl = serviceUrl
		}
		// The toast reports a connection failure, and the account remains on both sides.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error connecting to server"))
		assertTrue(MySettings.isLoggedIn())
		assertTrue(Stub.server.hasAccount(email))
	}

	@Test
	fun diagnosticsHandsTheLogFilesToAnEmail() {
		Accounts.signIn()
		val main = openSettings()
		Screen.click(main, "Send log files")
		val chooser = started(main)
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		@Suppress("DEPRECATION")
		val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.action)
		@Suppress("DEPRECATION")
		val files = email.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
		val log = File(main.filesDir, "logs/log.txt")  // written by logcat, which App starts
		// Waits until the app's version line has been written, so the log directory holds real
		// content.
		Accounts.waitUntil("the app's log lines in log.txt") { log.isFile && "D/TAB AppVersion: 1.3.7(64)" in log.readText() }
		val logs = File(main.filesDir, "logs").list()!!.sorted()
		assertTrue(logs.isNotEmpty())
		// The attachments are exactly the files in the logs directory, compared by name.
		assertEquals(logs, files.map { it.lastPathSegment }.sorted())
		// Every attachment is shared through the app's file provider.
		assertTrue(files.all { it.authority == BuildConfig.APPLICATION_ID + ".fileprovider" })
	}
}
