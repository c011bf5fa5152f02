/*
 * Checks the Apps tab of the allow list against Robolectric's shadow package manager and the VPN
 * that the tab configures. install registers packages before the screen is opened, so the app list
 * is built from them. The test then picks an app, starts protection through Protection, and reads
 * the excluded packages from the established VPN. Unchecking the app and leaving the screen must
 * restart the VPN without that exclusion.
 */
package com.av.adblocker.allowlist

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import com.av.adblocker.App
import com.av.adblocker.filters.Ui
import com.av.adblocker.testing.Protection
import com.av.adblocker.testing.Screen
import com.av.adblocker.ui.dashboard.ProtectionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.android.VpnManagerStandIn

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class AllowListAppsTest {

	/**
	 * Adds name to the shadow package manager with label as its non-localised label. Only when
	 * launchable is true does it also get a launcher activity (ACTION_MAIN with
	 * CATEGORY_LAUNCHER). That ActivityInfo shares the same ApplicationInfo, so its label and
	 * flags match the package.
	 */
	private fun install(name: String, label: String, flags: Int = 0, launchable: Boolean = true) {
		val pm = shadowOf(Ui.app.packageManager)
		val info = ApplicationInfo().apply { packageName = name; this.flags = flags; nonLocalizedLabel = label }
		pm.installPackage(PackageInfo().apply { packageName = name; applicationInfo = info })
		if (launchable) pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
			ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = name; this.name = "$name.Main"; applicationInfo = info } })
	}

	/**
	 * Packages that the established VPN leaves out. It is read only after a Started status, so it
	 * reflects that start.
	 */
	private fun excluded() = VpnManagerStandIn.getEstablished().disallowedApplications

	@Test
	fun launchableUserAppsAreListedAndTheChosenOnesAreLeftOutOfTheVpn() {
		install("com.example.notes", "Notes")
		install("com.example.maps", "Maps")
		// The system app and the app without a launcher entry must both stay off the list, as the
		// assertion below checks.
		install("com.example.dialer", "Dialer", flags = ApplicationInfo.FLAG_SYSTEM)
		install("com.example.sync", "Sync", launchable = false)
		val protection = Protection(Ui.app)
		Ui.signIn(paid = true)
		val main = Ui.main("Allow Lists", "Apps")
		Ui.clickAfter(main, "Tap the action button below to add one")
		val texts = Screen.texts(main)
		assertTrue(texts.toString(), texts.containsAll(listOf("Select Apps", "Maps", "Notes")))
		// Neither the system app nor the non-launchable app may appear, and neither may the last
		// string checked.
		assertFalse(texts.contains("Dialer") || texts.contains("Sync") || texts.contains("AiBlock"))

		Ui.tap(main, "Notes")
		// Picking a row stores its package name in allowAppsListRules at once, before the screen
		// is left.
		assertEquals("com.example.notes", App.preferences.allowAppsListRules)
		Ui.tap(main, "back image")
		assertTrue(Screen.texts(main).contains("Notes"))
		// Protection is started after the choice, so the exclusion is in place when the VPN is
		// established. deliver hands the command over to the service before await runs.
		Ui.app.startVpn()
		protection.deliver()
		protection.await<ProtectionStatus.Started>()
		assertTrue(excluded().contains("com.example.notes"))

		// Removed from the Apps tab; leaving the allow list restarts the VPN without the exclusion.
		Ui.clickAfter(main, "Notes")
		// Unchecking the only chosen app leaves an empty string.
		assertEquals("", App.preferences.allowAppsListRules)
		// Cleared so that await must see the Started status of the restart rather than the earlier
		// one.
		protection.statuses.clear()
		Ui.tap(main, "back image")
		protection.deliver()
		protection.await<ProtectionStatus.Started>()
		assertFalse(excluded().contains("com.example.notes"))
		protection.close()
	}
}
