/*
 * Tests the two exits of PaywallActivity. The subscribe button opens the stored upgrade link in a
 * browser, with action=upgrade or action=renewal appended. The login button opens LoginActivity in
 * login mode with PAYWALL as its source. subscribe builds a fresh paywall on each call, clicks the
 * button, checks that the paywall finishes, and returns the ACTION_VIEW intent it started.
 */
package com.av.adblocker.paywall

import android.content.Intent
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.main.Session
import com.av.adblocker.main.Session.started
import com.av.adblocker.testing.Screen
import com.av.adblocker.ui.login.LoginActivity
import com.av.adblocker.ui.login.LoginSource
import com.av.adblocker.ui.login.LoginViewModel
import com.av.adblocker.ui.paywall.PaywallActivity
import com.ts.sscore.AutoLoginRequest
import com.ts.sscore.AutoLoginResponse
import com.ts.sscore.UserAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaywallTest {

	private fun subscribe(): Intent {
		val paywall = Robolectric.buildActivity(PaywallActivity::class.java).setup().get()
		Screen.click(paywall, "Block Unlimited Ads Now")
		assertTrue(paywall.isFinishing)
		// also checks the action and still returns the intent for the caller's URL check.
		return started(paywall).also { assertEquals(Intent.ACTION_VIEW, it.action) }
	}

	@Test
	fun subscribeOpensTheStoredUpgradeLinkAsUpgradeOrRenewal() {
		Session.signIn(paid = false)
		// The auto-login response is fetched before the stored upgrade link is read.
		Session.request(AutoLoginRequest(), AutoLoginResponse::class.java)
		val link = MySettings.usersUpgradeLink
		assertTrue(link, link.contains("/upgrade?logintoken="))
		// A free plan gets action=upgrade, followed by the fixed source parameters.
		assertEquals("$link&action=upgrade&sourceGroup=android&source=TAB_android_paywall", subscribe().dataString)

		UserAccount.planCode = "ADBLOCK_PREMIUM"
		// A premium plan that expired a minute ago gets action=renewal on the same link.
		UserAccount.planExpires = System.currentTimeMillis() - 60_000
		assertEquals("$link&action=renewal&sourceGroup=android&source=TAB_android_paywall", subscribe().dataString)
	}

	@Test
	fun loginOpensLoginActivityInLoginMode() {
		// an instant account, with the address Get Started makes
		Session.signIn(paid = false, email = "instant-${System.nanoTime()}" + LoginViewModel.PLACEHOLDER_DOMAIN)
		val paywall = Robolectric.buildActivity(PaywallActivity::class.java).setup().get()
		Session.clickViewText(paywall, "Login")
		val login = started(paywall)
		assertEquals(LoginActivity::class.java.name, login.component!!.className)
		assertEquals("login", login.getStringExtra(LoginActivity.MODE_ARGS))
		// The untyped getSerializableExtra is deprecated; the comparison is by equality with the
		// enum value.
		@Suppress("DEPRECATION")
		assertEquals(LoginSource.PAYWALL, login.getSerializableExtra(LoginActivity.LOGIN_SOURCE_ARGS))
		assertTrue(paywall.isFinishing)
		// Starting LoginActivity with that intent must show the login form's fields.
		val form = Screen.texts(Robolectric.buildActivity(LoginActivity::class.java, login).setup().get())
		assertTrue(form.toString(), form.containsAll(listOf("EMAIL ADDRESS", "Password", "Forgotten?")))
	}
}
