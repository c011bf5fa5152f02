/*
 * Runs the VPN dashboard with the VPN service started the way Android starts it. App sends a start
 * or stop command to the service, Protection delivers it and records each ProtectionStatus, and
 * the test waits for the expected status. On an unpaid plan the switch opens the paywall and sends
 * no command. On a paid plan it passes through an in-transition status to Started or Stopped,
 * which also decides the HTTPS prompt and the rating request. VPN consent, the Enable Now button,
 * the counters fed by SdkApp.addEvent and the carousel pages are checked the same way.
 */
package com.av.adblocker.dashboard

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.av.adblocker.App
import com.av.adblocker.MainActivity
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.main.Session
import com.av.adblocker.main.Session.started
import com.av.adblocker.main.Session.viewTexts
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Protection
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import com.av.adblocker.ui.dashboard.ProtectionStatus
import com.av.adblocker.ui.https.HttpsActivity
import com.av.adblocker.ui.paywall.PaywallActivity
import com.torlanex.corelibs.proxy.RequestStatus
import com.torlanex.sdksample.ProtectionVpnService
import com.torlanex.sdksample.filtering.CoreLibsEvent
import com.torlanex.sdksample.filtering.EventType
import com.ts.sscore.GetPlanRequest
import com.ts.sscore.GetPlanResponse
import java.util.EnumSet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import stubs.android.CaStoreStandIn
import com.torlanex.sdksample.App as SdkApp

/** The VPN dashboard (MainNavHost's default start) in MainActivity, with the VPN service run as Android runs it. */
@RunWith(RobolectricTestRunner::class)
class VpnDashboardTest {

	/**
	 * The application under test, cast to App so that its members and the services it starts can
	 * be read through shadowOf.
	 */
	private val app = RuntimeEnvironment.getApplication() as App
	private val protection = Protection(app).also { Stub.server }

	/**
	 * Runs even when an assertion fails, so the Protection opened for a test is always closed.
	 */
	@After
	fun tearDown() = protection.close()

	/** With animations off, as on a test device: the progress ring of a transition would otherwise keep the looper busy. */
	private fun dashboard(): MainActivity {
		Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
		MySettings.userHasSeenWelcomeSplash = true
		// Builds and resumes MainActivity, then passes it to Session.hostVpnDashboard before
		// returning it.
		return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { Session.hostVpnDashboard(it) }
	}

	/** The command App sent the VPN service last (1 start, 2 stop). */
	private fun command() = shadowOf(app).peekNextStartedService()!!.getIntExtra("ACTION", 0)

	/** Taps the status switch, hands the command App sends to the service and waits for the status [T]. */
	private inline fun <reified T : ProtectionStatus> switch(main: MainActivity, action: Int) {
		Screen.click(main, "Switch button")
		// Checks the command before delivering it, so a wrong command fails here instead of during
		// the wait.
		assertEquals(action, command())
		protection.deliver()
		protection.await<T>()
	}

	@Test
	fun statusSwitchStartsAndStopsProtectionAndTheColourFollows() {
		val email = Session.signIn(paid = false)
		val main = dashboard()
		assertTrue(viewTexts(main).contains("Adblocking is OFF"))
		Screen.click(main, "Switch button")
		assertEquals(PaywallActivity::class.java.name, started(main).component!!.className)
		// Unpaid, the switch starts no service and never enters a transition.
		assertNull(shadowOf(app).nextStartedService)
		assertTrue(protection.statuses.none { it is ProtectionStatus.InTransition })

		Accounts.setPaid(email, true)
		// The plan is requested again after setPaid, so the paid state is seen before the switch
		// is tapped.
		Session.request(GetPlanRequest(), GetPlanResponse::class.java)
		switch<ProtectionStatus.Started>(main, action = 1)
		assertTrue(protection.statuses.any { it is ProtectionStatus.InTransition })
		assertTrue(ProtectionVpnService.isServiceRunning())
		// With protection on but no user certificate installed, HTTPS filtering reads OFF and
		// Enable Now is offered.
		assertTrue(viewTexts(main).contains("HTTPS Filtering is OFF"))
		assertTrue(Screen.texts(main).contains("Enable Now"))

		switch<ProtectionStatus.Stopped>(main, action = 2)
		assertFalse(ProtectionVpnService.isServiceRunning())
		assertTrue(viewTexts(main).contains("Adblocking is OFF"))

		// With the certificate installed and the last rating prompt 13 hours ago, protection on asks for a rating.
		CaStoreStandIn.installUserCertificate(App.httpsCertificateService!!.getOrCreateCertKeyPair()!!.certificate)
		MySettings.lastRatingPromptTime = System.currentTimeMillis() - 13 * 3_600_000L
		switch<ProtectionStatus.Started>(main, action = 1)
		assertTrue(viewTexts(main).contains("Adblocking is ON"))
		// Once the certificate is installed, the Enable Now prompt is gone.
		assertFalse(Screen.texts(main).contains("Enable Now"))
		// The rating request is an activity started with SHOW_RATINGS_DIALOG set. Every started
		// activity is checked, since it need not be the last one.
		assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.any { it.getBooleanExtra(MainActivity.SHOW_RATINGS_DIALOG, false) })
	}

	@Test
	fun vpnConsentIsAskedFirstAndRefusingItLeavesProtectionOff() {
		Session.signIn(paid = true)
		val main = dashboard()
		val consent = Intent("android.net.vpn.action.CONSENT")
		// Makes VpnService.prepare return a consent intent, so the switch must ask for consent
		// before sending any service command.
		ShadowVpnService.setPrepareResult(consent)
		Screen.click(main, "Switch button")
		val asked = shadowOf(main).nextStartedActivityForResult
		assertEquals(consent.action, asked.intent.action)
		// Cancelling consent sends no command and records Stopped, so the dashboard stays OFF.
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
		Screen.idle()
		assertNull(shadowOf(app).nextStartedService)
		assertTrue(protection.statuses.last() is ProtectionStatus.Stopped)
		assertTrue(viewTexts(main).contains("Adblocking is OFF"))

		Screen.click(main, "Switch button")
		val again = shadowOf(main).nextStartedActivityForResult
		// Accepting consent on the second tap sends the start command, 1.
		shadowOf(main).receiveResult(again.intent, Activity.RESULT_OK, null)
		assertEquals(1, command())
	}

	@Test
	fun enableNowOpensHttpsSetupWhileNoCertificateIsInstalled() {
		Session.signIn(paid = true)
		val main = dashboard()
		switch<ProtectionStatus.Started>(main, action = 1)
		Screen.idle(5_000) // the button takes one tap in five seconds
		Screen.click(main, "Enable Now")
		assertEquals(HttpsActivity::class.java.name, started(main).component!!.className)
	}

	@Test
	fun statsTextsShowTheCounters() {
		Session.signIn(paid = true)
		val main = dashboard()
		// All three counters start at zero.
		assertTrue(viewTexts(main).containsAll(listOf("0 Ads Blocked", "0 Trackers Blocked", "0 KB Data Saved")))
		// Each call adds one HtmlElementRemoved event whose requestStatus is BLOCKED.
		fun blocked() = SdkApp.addEvent(CoreLibsEvent(EventType.HtmlElementRemoved, "ads.example", "browser").apply {
			requestStatus = EnumSet.of(RequestStatus.BLOCKED)
		})
		blocked()
		// One blocked event gives the singular Total Ad wording. Two give the plural, and the
		// data-saved text no longer reads 0 KB.
		assertTrue(viewTexts(main).toString(), viewTexts(main).contains("1 Total Ad Blocked"))
		blocked()
		val texts = viewTexts(main)
		assertTrue(texts.toString(), texts.contains("2 Total Ads Blocked"))
		assertFalse(texts.contains("0 KB Data Saved"))
	}

	@Test
	fun carouselPagesOpenDesktopAndYouTubeScreens() {
		Session.signIn(paid = true)
		val main = dashboard()
		// Scrolls the carousel by invoking the ScrollToIndex action of the first node that has
		// one. It then idles so the page settles before its text is clicked.
		fun page(index: Int) {
			Screen.nodes(main).first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
				.config[SemanticsActions.ScrollToIndex].action!!.invoke(index)
			Screen.idle()
		}
		page(1)
		Session.clickViewText(main, "Block ads on your desktop device too")
		assertTrue(Screen.texts(main).contains("AiBlock Desktop"))
		// Back returns to the dashboard so the next page can be reached from the same carousel.
		main.onBackPressedDispatcher.onBackPressed()
		page(2)
		Session.clickViewText(main, "Tap here to block in-video ads on YouTube")
		assertTrue(Screen.texts(main).contains("Block YouTube Ads"))
	}
}
