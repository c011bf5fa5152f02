/*
 * Drives MainActivity under Robolectric to the YouTube instructions screen and checks its browser
 * picker and guide video. installBrowser registers a package with an activity that handles http
 * and https VIEW intents and, when asked, a service answering the Custom Tabs connection action.
 * That gives the picker one browser with Custom Tabs and one without. The test expects only the
 * Custom Tabs browser in the list. Choosing it must start a VIEW intent for mobile YouTube aimed
 * at that package and carrying a Custom Tabs session extra. "Watch how it works" must then hand
 * the guide link to the ad-free player activity as EXTRA_TEXT.
 */
package com.av.adblocker.youtube

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import com.av.adblocker.MainActivity
import com.av.adblocker.testing.Screen
import com.av.adblocker.ui.youtubeplayerwithnoads.NoAdYoutubeVideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlockYoutubeAdsInstructionsTest {

	private val app = RuntimeEnvironment.getApplication()

	/** A browser app opening http links; with [customTabs] it also runs the Custom Tabs service. */
	private fun installBrowser(packageName: String, label: String, customTabs: Boolean) {
		val packages = shadowOf(app.packageManager)
		// The label is set on both the application and the activity, so the screen reads "Fox
		// Browser" whichever of the two it takes the name from.
		val application = ApplicationInfo().also { it.packageName = packageName; it.nonLocalizedLabel = label }
		packages.installPackage(PackageInfo().also { it.packageName = packageName; it.applicationInfo = application })
		val activity = ComponentName(packageName, "$packageName.BrowserActivity")
		packages.addOrUpdateActivity(ActivityInfo().also {
			it.packageName = packageName; it.name = activity.className; it.applicationInfo = application; it.nonLocalizedLabel = label
		})
		// Without this filter the package would not resolve for an http VIEW intent, so it would
		// not count as a browser at all.
		packages.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
			addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataScheme("https")
		})
		if (customTabs) {
			val service = ComponentName(packageName, "$packageName.TabsService")
			packages.addOrUpdateService(ServiceInfo().also { it.packageName = packageName; it.name = service.className; it.applicationInfo = application })
			// This service filter is the only difference between the two installed browsers, so it
			// alone decides which one the picker lists.
			packages.addIntentFilterForService(service, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
		}
	}

	@Test
	fun listsTheCustomTabBrowsersAndOpensMobileYoutubeInTheChosenOne() {
		installBrowser("org.example.fox", "Fox Browser", customTabs = true)
		installBrowser("org.example.plain", "Plain Browser", customTabs = false)
		val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
		Screen.click(main, "Video image")
		assertTrue(Screen.texts(main).contains("Block YouTube Ads"))

		Screen.click(main, "Open YouTube")
		val texts = Screen.texts(main)
		assertTrue(texts.toString(), texts.contains("Fox Browser"))
		assertFalse(texts.contains("Plain Browser"))
		Screen.click(main, "Fox Browser")
		// Drains the queue of started intents until it returns null and keeps the last VIEW one,
		// skipping any other starts; it throws if no VIEW intent was started.
		val tab = generateSequence { shadowOf(main).nextStartedActivity }.last { it.action == Intent.ACTION_VIEW }
		assertEquals("https://m.youtube.com", tab.dataString)
		assertEquals("org.example.fox", tab.`package`)
		// EXTRA_SESSION marks the intent as a Custom Tab; androidx's CustomTabsIntent.Builder puts
		// it even when no session is attached, with a null binder.
		assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))

		// "Watch how it works" plays the guide video in the ad-free player.
		Screen.click(main, "Watch how it works")
		val guide = shadowOf(main).nextStartedActivity
		assertEquals(NoAdYoutubeVideoPlayerActivity::class.java.name, guide.component!!.className)
		assertEquals("https://youtu.be/vS5spz5b-80", guide.getStringExtra(Intent.EXTRA_TEXT))
	}
}
