package com.av.adblocker

import android.content.Intent
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Stub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The logged-out route (splash, then LoginActivity) is AppStartTest's. */
@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {

	@Test
	fun loggedInUserGetsTheInitialAccountRequestsThenMainActivity() {
		Accounts.signIn()
		val sent = Stub.server.requests().size
		val app = RuntimeEnvironment.getApplication()
		val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
		var next: Intent? = null
		Accounts.waitUntil("the splash's 3 s") { next = shadowOf(splash).nextStartedActivity; next != null }
		assertEquals(MainActivity::class.java.name, next?.component?.className)

		val initial = listOf("/v1/user?fresh=0", "/v1/plan", "/v1/config", "/v1/user/sso", "/v1/addon", "/v1/user/last-update", "/v1/variable")
		// The answers come back in any order; App stores what the sign-on and variable answers carry.
		Accounts.waitUntil("answers handled") { MySettings.autoLoginToken.isNotEmpty() && MySettings.goToTrustPilotIfRat4Plus.isNotEmpty() }
		val requests = Stub.server.requests().drop(sent)
		assertTrue(requests.toString(), requests.containsAll(initial))
	}
}
