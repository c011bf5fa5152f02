package com.av.adblocker

import android.content.Intent
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import com.av.adblocker.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

	@Test
	fun launcherShowsSplashThenGetStartedForNewUser() {
		Stub.server
		val app = RuntimeEnvironment.getApplication()
		val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
		assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
		val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
		assertTrue(Screen.texts(splash).containsAll(listOf("Ai", "Block")))

		var next: Intent? = null
		val deadline = System.currentTimeMillis() + 10_000
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(100)
			next = shadowOf(splash).nextStartedActivity
		}
		assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
		val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
		val texts = Screen.texts(login)
		assertTrue(texts.toString(), texts.containsAll(listOf("Get Started", "Login")))
	}
}
