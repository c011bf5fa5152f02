package com.av.adblocker.account

import android.content.Intent
import com.av.adblocker.App
import com.av.adblocker.MainActivity
import com.av.adblocker.SplashActivity
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Stub
import com.av.adblocker.ui.login.LoginActivity
import com.ts.sscore.ApiCredentials
import com.ts.sscore.ApiRequests
import com.ts.sscore.GetAccountLastUpdate
import com.ts.sscore.GetAccountLastUpdateResponse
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

/** What the app keeps in step with the account server once logged in, and the push-click tracker. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
	private val app = RuntimeEnvironment.getApplication()
	private val server = Stub.server

	/** Sends the account-polling request as App does and waits for its answer. */
	private fun poll() {
		var done = false
		ApiRequests.instance.makeRequest(GetAccountLastUpdate(), GetAccountLastUpdateResponse::class.java, { done = true }, { done = true })
		Accounts.waitUntil("last-update answered") { done }
	}

	private fun started(cls: Class<*>) = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }

	@Test
	fun splashSyncsTheAccountOfALoggedInUser() {
		val email = Accounts.signIn()
		Accounts.setPaid(email, true)
		val sent = server.requests().size
		val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
		Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
		Accounts.waitUntil("variable stored") { MySettings.goToTrustPilotIfRat4Plus.isNotEmpty() }
		assertEquals(email, UserDetails.displayEmail)                                           // user
		assertEquals("Premium", UserAccount.planName)                                           // plan
		assertTrue(ApiCredentials.encryptedSharedSecret.isNotEmpty())                           // config
		assertTrue(MySettings.autoLoginToken.isNotEmpty())                                      // SSO
		assertTrue(MySettings.usersUpgradeLink.endsWith("/upgrade?logintoken=" + MySettings.autoLoginToken))
		assertEquals("logintoken=" + MySettings.autoLoginToken, ApiCredentials.SSOQueryParam)
		assertEquals("$", UserAccount.currency)                                                 // addons
		Accounts.waitUntil("last update stored") { MySettings.lastAccountUpdateTime > 0 }                  // last-update
		assertEquals("false", MySettings.goToTrustPilotIfRat4Plus)                              // variable
		Accounts.waitUntil("the splash's 3 s, then MainActivity") { started(MainActivity::class.java) != null }
		val initial = listOf("/v1/user?fresh=0", "/v1/plan", "/v1/config", "/v1/user/sso", "/v1/addon", "/v1/user/last-update", "/v1/variable")
		val requests = server.requests().drop(sent)
		assertTrue(requests.toString(), requests.containsAll(initial))
	}

	@Test
	fun refusedSessionLogsOutUnlessIgnoredOnce() {
		val email = Accounts.signIn()
		server.revokeTokens(email)

		App.instance.ignoreLogoutMessages = true
		poll()
		assertTrue(MySettings.isLoggedIn())
		assertFalse(App.instance.ignoreLogoutMessages)
		assertEquals(null, started(LoginActivity::class.java))

		poll()
		assertFalse(MySettings.isLoggedIn())
		assertEquals("", ApiRequests.instance.token)
		assertEquals("", UserDetails.emailAddress)
		assertEquals("", UserAccount.planName)
		val login = started(LoginActivity::class.java)!!
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
	}

	@Test
	fun newerAccountUpdateFetchesThePlanAgain() {
		val email = Accounts.signIn()
		val planRequests = { server.requests().count { it == "/v1/plan" } }
		poll()
		Accounts.waitUntil("update time stored") { MySettings.lastAccountUpdateTime > 0 }
		Thread.sleep(300)
		val before = planRequests()

		poll()  // nothing changed: no plan request
		Thread.sleep(300)
		assertEquals(before, planRequests())
		assertEquals("Free", UserAccount.planName)

		Accounts.setPaid(email, true)
		val seen = MySettings.lastAccountUpdateTime
		poll()
		Accounts.waitUntil("plan fetched") { UserAccount.planName == "Premium" }
		assertEquals(before + 1, planRequests())
		assertTrue(MySettings.lastAccountUpdateTime > seen)
	}

	@Test
	fun pushTapSendsTheClickToTheTracker() {
		MySettings.autoLoginToken = "sso-token"
		val fid = "f${System.nanoTime()}"
		val tap = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
			.putExtra("deliveryFid", fid).putExtra("open_url", "https://www.aiblock.example.com/offer")
		val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
		assertTrue(splash.isFinishing)
		assertEquals("https://www.aiblock.example.com/offer?logintoken=sso-token", shadowOf(splash).nextStartedActivity.dataString)
		Accounts.waitUntil("click tracked") { server.deliveryHits().contains("/m-$fid-clicked") }
	}

	@Test
	fun linkToAnotherSiteOpensWithoutTheLoginToken() {
		MySettings.autoLoginToken = "sso-token"
		val url = "https://news.example/story"
		val tap = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("open_url", url)
		val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
		assertEquals(url, shadowOf(splash).nextStartedActivity.dataString)
	}
}
