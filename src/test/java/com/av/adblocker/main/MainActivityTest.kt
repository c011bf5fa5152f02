/*
 * Covers MainActivity's share actions and its local broadcast receivers for a signed-in unpaid
 * account. main() signs in and sets the welcome splash as seen before building the activity.
 * started() takes the last started intent off the list, so each check sees only what its own
 * action launched. sharedText unwraps the chooser into its SEND intent and returns the plain text
 * it offers.
 */
package com.av.adblocker.main

import android.app.AlertDialog
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.av.adblocker.MainActivity
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.main.Session.started
import com.av.adblocker.testing.Screen
import com.av.adblocker.ui.paywall.PaywallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

	private fun main(): MainActivity {
		Session.signIn(paid = false)
		// Set before the activity is built, while setup() runs its start.
		MySettings.userHasSeenWelcomeSplash = true
		return Robolectric.buildActivity(MainActivity::class.java).setup().get()
	}

	/** The share sheet [main] opened, with the text it offers. */
	private fun sharedText(main: MainActivity): String {
		val chooser = started(main)
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		@Suppress("DEPRECATION")
		val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
		assertEquals(Intent.ACTION_SEND, send.action)
		assertEquals("text/plain", send.type)
		return send.getStringExtra(Intent.EXTRA_TEXT)!!
	}

	@Test
	fun shareAppFromDashboardAndShareViaWebFromDesktopScreen() {
		val main = main()
		Screen.click(main, "Share image")
		assertEquals("https://aiblock.example.com", sharedText(main))

		Screen.click(main, "Setting image")
		// The second share goes through the settings screen's desktop entry and its own Share
		// button.
		Screen.click(main, "AiBlock Desktop")
		Screen.click(main, "Share button")
		assertEquals("https://aiblock.example.com", sharedText(main))
	}

	@Test
	fun localBroadcastsOfTheScreensReachMainActivity() {
		val main = main()
		val broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())

		// Each broadcast is followed by idle() so the receiver runs before the check.
		broadcasts.sendBroadcast(Intent("show_paywall"))
		Screen.idle()
		assertEquals(PaywallActivity::class.java.name, started(main).component!!.className)

		broadcasts.sendBroadcast(Intent("show_wifi_dialog"))
		Screen.idle()
		// The latest alert dialog is the one the Wi-Fi broadcast opened.
		val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
		assertTrue(dialog.isShowing)
		assertEquals("Update rules over Wi-Fi only", org.robolectric.Shadows.shadowOf(dialog).title)

		// The package in market_browser_arg becomes the id of the market details URL.
		broadcasts.sendBroadcast(Intent("open_market").putExtra("market_browser_arg", "com.sec.android.app.sbrowser"))
		Screen.idle()
		val market = started(main)
		assertEquals(Intent.ACTION_VIEW, market.action)
		assertEquals("market://details?id=com.sec.android.app.sbrowser", market.dataString)
	}
}
