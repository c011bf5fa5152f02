/*
 * Drives the content-blocking filter screens and checks what each switch stores. counts reads the
 * group summaries from the screen texts. The tests toggle filters and groups, reset the list, and
 * leave the screens, which writes filters.txt and records the update time. Without paid access
 * every switch opens PaywallActivity and stores nothing. With the Wi-Fi-only setting on, switching
 * a filter on shows a dialog instead. A filter's detail screen shows Never until a download has
 * happened, and then the date and time of that download.
 */
package com.av.adblocker.filters

import com.av.adblocker.App
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Screen
import com.av.adblocker.ui.paywall.PaywallActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class FilterScreensTest {

	/**
	 * Pairs each text with the one after it and keeps the pairs whose second text ends with
	 * filters enabled. Each pair maps the group name to its count, so Privacy followed by 0/2
	 * filters enabled gives Privacy to 0/2.
	 */
	private fun counts(texts: List<String>) = texts.zipWithNext().filter { it.second.endsWith("filters enabled") }
		.associate { it.first to it.second.removeSuffix(" filters enabled") }

	@Test
	fun groupsShowCountsResetLeavesDefaultGroupAndLeavingWritesFilters() {
		Ui.signIn(paid = true)
		val main = Ui.main("Content Blocking Filters")
		// A paid sign-in starts with all four default lists on and every other group off.
		assertEquals(mapOf("AdBlock Default" to "4/4", "Speed" to "0/4", "Privacy" to "0/2", "Security" to "0/2",
			"Hide cookie Prompts" to "0/2", "Social Media Widgets" to "0/2"), counts(Screen.texts(main)))

		Ui.tap(main, "Privacy")
		// The ON switch turns the whole group on, so Privacy then reads 2/2.
		Ui.toggle(main, "ON")
		Ui.tap(main, "back image")
		assertEquals("2/2", counts(Screen.texts(main))["Privacy"])

		// Reset asks for confirmation and then shows a second dialog. Afterwards the counts are
		// back to the start, and enabledFilters holds only the four default ids.
		Ui.tap(main, "Reset Filters")
		Ui.clickInDialog("Reset")
		assertEquals(listOf("Your filter list has now been reset", "OK"), Ui.dialogTexts())
		Ui.clickInDialog("OK")
		assertEquals(mapOf("AdBlock Default" to "4/4", "Speed" to "0/4", "Privacy" to "0/2", "Security" to "0/2",
			"Hide cookie Prompts" to "0/2", "Social Media Widgets" to "0/2"), counts(Screen.texts(main)))
		assertEquals(setOf("2", "3", "11", "14"), MySettings.enabledFilters.toSet())

		// Deleted so that the file checked below must be written by leaving the screen.
		Ui.filtersTxt.delete()
		Ui.tap(main, "back image")
		Accounts.waitUntil("filters.txt") { MySettings.lastUpdatedContentFiltersAt > 0 }
		// The default lists are written in the order 2, 11, 3, 14, followed by the app's allow
		// rules.
		assertEquals(Ui.served(2) + Ui.served(11) + Ui.served(3) + Ui.served(14) + App.quaveRoWhitelistrules, Ui.filtersTxt.readLines())
		assertTrue(Screen.texts(main).contains("Content Blocking Filters"))
	}

	@Test
	fun filterAndGroupSwitchesStoreTheChoice() {
		Ui.signIn(paid = true)
		val main = Ui.main("Content Blocking Filters", "AdBlock Default")
		val prefs = App.preferences
		assertTrue(Ui.isOn(main, "Tracking Protection filter"))

		// Each toggle updates both the filter's own preference and its id in enabledFilters.
		Ui.toggle(main, "Tracking Protection filter")
		assertFalse(prefs.enableTrackingProtectionFilter)
		assertFalse(MySettings.enabledFilters.contains("3"))
		Ui.toggle(main, "Tracking Protection filter")
		assertTrue(prefs.enableTrackingProtectionFilter)
		assertTrue(MySettings.enabledFilters.contains("3"))

		// Switching the group off clears its group flag and turns its filters off, so the summary
		// reads 0/4.
		Ui.toggle(main, "ON")
		assertFalse(prefs.getFilterGroupEnable(471))
		Ui.tap(main, "back image")
		assertEquals("0/4 filters enabled", Screen.texts(main).let { it[it.indexOf("AdBlock Default") + 1] })

		// A group never switched before turns all its filters on with it.
		Ui.tap(main, "Security")
		Ui.toggle(main, "ON")
		assertTrue(prefs.getFilterGroupEnable(474))
		assertTrue(prefs.enableOnlineMaliciousUrlBlocklistFilter && prefs.enableSpamFilter)
		assertTrue(MySettings.enabledFilters.containsAll(listOf("208", "210")))
		assertTrue(Ui.isOn(main, "Spam404"))
	}

	@Test
	fun withoutAccessTheSwitchesOpenThePaywallAndStoreNothing() {
		Ui.signIn(paid = false)
		val main = Ui.main("Content Blocking Filters", "AdBlock Default")
		val before = MySettings.enabledFilters.toSet()
		// Unpaid, the Base filter starts off.
		assertFalse(Ui.isOn(main, "Base filter"))

		Ui.toggle(main, "Base filter")
		// Tapping the switch opens the paywall and leaves the filter off. The group switch
		// likewise opens the paywall, while the group flag stays set.
		assertEquals(PaywallActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
		assertFalse(Ui.isOn(main, "Base filter"))
		Ui.toggle(main, "ON")
		assertEquals(PaywallActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
		assertTrue(App.preferences.getFilterGroupEnable(471))
		// Nothing was added to or taken from enabledFilters.
		assertEquals(before, MySettings.enabledFilters.toSet())
	}

	@Test
	fun wifiOnlyWithoutWifiShowsTheWifiDialogInsteadOfSwitchingOn() {
		Ui.signIn(paid = true)
		val main = Ui.main()
		// The setting is switched on from the main screen before the filters are opened.
		Ui.toggle(main, "Update rules over Wi-Fi only")
		assertTrue(MySettings.onlyUseWifiForUpdates)
		Ui.tap(main, "Content Blocking Filters")
		Ui.tap(main, "AdBlock Default")

		// Switching off goes through; switching on needs Wi-Fi, which the device does not have.
		Ui.toggle(main, "Annoyances filter")
		assertFalse(App.preferences.enableAnnoyancesFilter)
		// No dialog is shown when switching off.
		assertNull(ShadowAlertDialog.getLatestAlertDialog())
		Ui.toggle(main, "Annoyances filter")
		val dialog = ShadowAlertDialog.getLatestAlertDialog()
		assertTrue(dialog.isShowing)
		// The dialog's title names the setting, and neither the preference nor enabledFilters has
		// changed.
		assertEquals("Update rules over Wi-Fi only", shadowOf(dialog).title)
		assertFalse(App.preferences.enableAnnoyancesFilter)
		assertFalse(MySettings.enabledFilters.contains("14"))
	}

	@Test
	fun filterRowOpensItsDetailWithTheLastDownload() {
		Ui.signIn(paid = true)
		val main = Ui.main("Content Blocking Filters", "Social Media Widgets")
		Ui.tap(main, "Fanboy's Social Blocking List")
		assertEquals(listOf("Fanboy's Social Blocking List", "Hides and blocks social content, social widgets, social scripts and social icons. Already included in Fanboy's Annoyances list.", "Last updated: Never"),
			Screen.texts(main).takeLast(3))
		// Three backs leave the filter screens, which starts the download waited for below.
		repeat(3) { Ui.tap(main, "back image") }

		// Leaving the filters downloads the enabled lists.
		Accounts.waitUntil("download") { MySettings.lastUpdatedContentFiltersAt > 0 }
		// The time stored for list 2 is formatted with d MMM yyyy and HH:mm in the default locale
		// and time zone, matching the expected detail line.
		val updated = Date(App.preferences.getFilterLastUpdatedTime("2"))
		Ui.tap(main, "Content Blocking Filters")
		Ui.tap(main, "AdBlock Default")
		Ui.tap(main, "Total AdBlock Base filter")
		assertEquals("Last updated: ${SimpleDateFormat("d MMM yyyy").format(updated)} at ${SimpleDateFormat("HH:mm").format(updated)}",
			Screen.texts(main).last())
	}
}
