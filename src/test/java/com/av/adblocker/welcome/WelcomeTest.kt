/*
 * Tests WelcomeActivity under Robolectric, building a fresh activity through welcome() for each
 * step. The first test checks what "Continue" leads to: a free user gets PaywallActivity with
 * MySettings.userHasSeenWelcomeSplash left false, and a paid user gets no new activity, a
 * finishing screen and the flag set. With Samsung Internet installed, "Start Blocking Ads" shows a
 * setup page that stays open. The second test checks the setup page's three buttons, SETTINGS,
 * "Looking for Chrome?" and "Done", each of which finishes the activity with the flag set. A step
 * that follows one that set the flag puts it back to false first.
 */
package com.av.adblocker.welcome

import android.content.Intent
import android.content.pm.PackageInfo
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.main.Session
import com.av.adblocker.main.Session.started
import com.av.adblocker.testing.Screen
import com.av.adblocker.ui.paywall.PaywallActivity
import com.av.adblocker.ui.welcome.WelcomeActivity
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

/** WelcomeActivity, which the blocker dashboard opens until the welcome has been seen. */
@RunWith(RobolectricTestRunner::class)
class WelcomeTest {

	/**
	 * Registers Samsung Internet's package name with Robolectric's package manager; setUpPage()
	 * asserts the Samsung entries only after this has run.
	 */
	private fun installSamsungInternet() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
		.installPackage(PackageInfo().apply { packageName = "com.sec.android.app.sbrowser" })

	private fun welcome(): WelcomeActivity = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

	/** The setup page, reached from the welcome page with Samsung Internet installed. */
	private fun setUpPage(): WelcomeActivity = welcome().also {
		Screen.click(it, "Start Blocking Ads")
		// The visible texts double as the failure message, so a missing label reports what the
		// page did show.
		assertTrue(Screen.texts(it).toString(), Screen.texts(it).containsAll(listOf("Samsung Internet Browser", "Looking for Chrome?", "Done")))
	}

	@Test
	fun welcomeButtonLeadsToSetupOrPaywallOrCloses() {
		Session.signIn(paid = false)
		val free = welcome()
		Screen.click(free, "Continue")
		// started(free) is the intent the click launched; its component must name the paywall, and
		// the flag stays unset because the free user has not got through.
		assertEquals(PaywallActivity::class.java.name, started(free).component!!.className)
		assertFalse(MySettings.userHasSeenWelcomeSplash)

		Session.signIn(paid = true)
		val paid = welcome()
		Screen.click(paid, "Continue")
		// nextStartedActivity is null when nothing was started, so for a paid user "Continue" only
		// closes the welcome.
		assertNull(shadowOf(paid).nextStartedActivity)
		assertTrue(paid.isFinishing)
		assertTrue(MySettings.userHasSeenWelcomeSplash)

		// Cleared because the paid step just set it; the Samsung step then starts from the same
		// unseen state as the two before it.
		MySettings.userHasSeenWelcomeSplash = false
		installSamsungInternet()
		// Still signed in as paid, yet with Samsung Internet installed the screen stays open on
		// the setup page instead of finishing as it did above.
		val samsung = setUpPage()
		assertFalse(samsung.isFinishing)
		assertNull(shadowOf(samsung).nextStartedActivity)
	}

	@Test
	fun setupPageOpensSamsungSettingsOrChromeLinkOrIsDone() {
		Session.signIn(paid = true)
		installSamsungInternet()

		val settings = setUpPage()
		Screen.click(settings, "SETTINGS")
		val blocker = started(settings)
		// SETTINGS targets Samsung Internet's content-blocker settings action, limited to the
		// Samsung Internet package so no other app can take it.
		assertEquals("com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING", blocker.action)
		assertEquals("com.sec.android.app.sbrowser", blocker.`package`)
		assertTrue(settings.isFinishing)
		assertTrue(MySettings.userHasSeenWelcomeSplash)

		MySettings.userHasSeenWelcomeSplash = false
		val chrome = setUpPage()
		Screen.click(chrome, "Looking for Chrome?")
		// The Chrome button opens a plain VIEW intent on a fixed page and closes the welcome, like
		// the other two buttons.
		val link = started(chrome)
		assertEquals(Intent.ACTION_VIEW, link.action)
		assertEquals("https://vendor.example/full-android-app", link.dataString)
		assertTrue(chrome.isFinishing)
		assertTrue(MySettings.userHasSeenWelcomeSplash)

		MySettings.userHasSeenWelcomeSplash = false
		val done = setUpPage()
		Screen.click(done, "Done")
		assertNull(shadowOf(done).nextStartedActivity)
		assertTrue(done.isFinishing)
		assertTrue(MySettings.userHasSeenWelcomeSplash)
	}
}
