/*
 * Drives MainActivity's blocker dashboard through a Robolectric ActivityController, with Session
 * supplying the signed-in account and the intents started. The plan's paid state decides what the
 * status switch does. Unpaid, it starts PaywallActivity; paid, it shows setup steps. When the
 * browser package is installed, those steps open that browser's content-blocker settings until
 * completion is confirmed. Account or setting changes made mid-test only show after
 * controller.pause().resume() and an idle, which is why each such change is followed by that pair.
 * The trial banner is checked from UserAccount fields set directly.
 */
package com.av.adblocker.dashboard

import android.content.Intent
import android.content.pm.PackageInfo
import com.av.adblocker.MainActivity
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.main.Session
import com.av.adblocker.main.Session.started
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import com.av.adblocker.ui.paywall.PaywallActivity
import com.av.adblocker.ui.welcome.WelcomeActivity
import com.ts.sscore.GetPlanRequest
import com.ts.sscore.GetPlanResponse
import com.ts.sscore.UserAccount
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild

/** The blocker dashboard, the start screen of this build, as MainActivity shows it. */
@RunWith(RobolectricTestRunner::class)
class BlockerDashboardTest {

	/**
	 * Marks the welcome splash as seen before setup, so resume does not start WelcomeActivity;
	 * resumeOpensWelcomeUntilItHasBeenSeen shows that it starts otherwise.
	 */
	private fun dashboard(): ActivityController<MainActivity> {
		MySettings.userHasSeenWelcomeSplash = true
		return Robolectric.buildActivity(MainActivity::class.java).setup()
	}

	@Test
	fun statusButtonLeadsToPaywallUntilThePlanIsPaid() {
		val email = Session.signIn(paid = false)
		val controller = dashboard()
		val main = controller.get()
		Screen.click(main, "Switch button")
		assertEquals(PaywallActivity::class.java.name, started(main).component!!.className)

		// Marking the account paid is not enough on its own. The plan is fetched again with
		// GetPlanRequest, and the activity is resumed, so the dashboard reads the new plan.
		Accounts.setPaid(email, true)
		Session.request(GetPlanRequest(), GetPlanResponse::class.java)
		controller.pause().resume().also { Screen.idle(100) }
		Screen.click(main, "Switch button")
		// Drains every activity started since the switch was tapped. A paywall started anywhere in
		// that sequence fails the check, not only the last one started.
		val opened = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
		assertFalse(opened.toString(), opened.contains(PaywallActivity::class.java.name))
		assertTrue(Screen.texts(main).contains("Use Total Adblock in Samsung Internet Browser by following the steps below"))
	}

	@Test
	fun samsungSetupStepsOpenBrowserSettingsThenCompletionTurnsBlockingOn() {
		// Sets the manufacturer and installs the browser package that the settings intent below is
		// addressed to.
		ShadowBuild.setManufacturer("samsung")
		shadowOf(RuntimeEnvironment.getApplication().packageManager)
			.installPackage(PackageInfo().apply { packageName = "com.sec.android.app.sbrowser" })
		Session.signIn(paid = true)
		val controller = dashboard()
		val main = controller.get()
		Screen.click(main, "Switch button")
		assertEquals(listOf("Tap the Settings button below", "Switch on the Total Adblock content blocker"), Session.viewTexts(main))
		Screen.click(main, "Settings")
		val settings = started(main)
		assertEquals("com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING", settings.action)
		assertEquals("com.sec.android.app.sbrowser", settings.`package`)
		// Opening the settings does not count as completing the steps; only the button below sets
		// hasCompletedSetupSteps.
		assertFalse(MySettings.hasCompletedSetupSteps)

		controller.pause().resume().also { Screen.idle(100) }
		Screen.click(main, "I've completed these steps")
		assertTrue(MySettings.hasCompletedSetupSteps)
		assertTrue(Screen.texts(main).contains("Adblocking is ON"))
		// A freshly built dashboard also shows ON, so the state comes from the stored setting
		// rather than from this activity.
		assertTrue(Screen.texts(dashboard().get()).contains("Adblocking is ON"))
	}

	@Test
	fun chromeBoxAndBottomRowOpenTheirLinks() {
		Session.signIn(paid = false)
		val main = dashboard().get()
		val fullVersion = "https://product.example/full-android-app"
		// Both the box and the browser image open the same ACTION_VIEW link.
		for (link in listOf("Block ads in Chrome Now", "browser image")) {
			Screen.click(main, link)
			val opened = started(main)
			assertEquals(Intent.ACTION_VIEW, opened.action)
			assertEquals(fullVersion, opened.dataString)
		}
		Screen.click(main, "Video image")
		assertTrue(Screen.texts(main).contains("Block YouTube Ads"))
		// Back returns to the dashboard so the next bottom-row image can be tapped.
		main.onBackPressedDispatcher.onBackPressed()
		Screen.click(main, "Setting image")
		assertTrue(Screen.texts(main).contains("Settings"))
	}

	@Test
	fun trialBannerCountsTheDaysLeft() {
		// The stand-in server grants no trials: the plan is stored as an earlier plan request left it.
		val day = 24 * 60 * 60 * 1000L
		UserAccount.planCode = "ADBLOCK_TRIAL"
		UserAccount.status = "active"
		// An expiry one minute short of five days still reads as 5 days in the banner.
		UserAccount.planExpires = System.currentTimeMillis() + 5 * day - 60_000
		val controller = dashboard()
		val main = controller.get()
		assertTrue(Screen.texts(main).containsAll(listOf("Your trial will expire in 5 days", "Upgrade Now to Continue Blocking Unlimited Ads")))
		// The link box is not shown while the trial banner is.
		assertFalse(Screen.texts(main).contains("Block ads in Chrome Now"))

		// One hour left reads as Today. An expiry one hour in the past reads as Expired, and the
		// switch goes back to the paywall.
		UserAccount.planExpires = System.currentTimeMillis() + 60 * 60_000
		controller.pause().resume().also { Screen.idle(100) }
		assertTrue(Screen.texts(main).contains("Your trial will expire Today"))

		UserAccount.planExpires = System.currentTimeMillis() - 60 * 60_000
		controller.pause().resume().also { Screen.idle(100) }
		assertTrue(Screen.texts(main).contains("Your trial has Expired"))
		Screen.click(main, "Switch button")
		assertEquals(PaywallActivity::class.java.name, started(main).component!!.className)
	}

	@Test
	fun resumeOpensWelcomeUntilItHasBeenSeen() {
		Session.signIn(paid = false)
		// Built without dashboard(), so the splash flag is not set here and resume starts
		// WelcomeActivity.
		val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
		val main = controller.get()
		assertEquals(WelcomeActivity::class.java.name, started(main).component!!.className)
		// The enabled filter set is already non-empty at this point, before the welcome screen has
		// been seen.
		assertTrue(MySettings.enabledFilters.isNotEmpty())

		MySettings.userHasSeenWelcomeSplash = true
		controller.pause().resume().also { Screen.idle(100) }
		// Once the flag is set, a resume starts no activity.
		assertNull(shadowOf(main).nextStartedActivity)
	}
}
