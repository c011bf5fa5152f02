/*
 * Checks how the content-blocker filter file is built, announced and served, and how the
 * enabled-filter map is assembled. A download writes filters.txt, records
 * lastUpdatedContentFiltersAt and sends four update intents, after which a content provider hands
 * out the same file. A failing download is simulated by pointing the vendor.server property at a
 * local port that has just been closed. That failure must leave the file and its time unchanged.
 * Without paid access, only a one-rule free list is written and the time stays 0.
 */
package com.av.adblocker.filters

import android.net.Uri
import com.av.adblocker.App
import com.av.adblocker.BuildConfig
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Stub
import com.torlanex.sdksample.utils.EnabledFiltersServiceLocator
import java.io.File
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentBlockerTest {

	@Test
	fun downloadWritesEnabledListsAndAllowRulesTellsBrowsersAndProviderHandsFileOut() {
		Ui.signIn(paid = true)
		MySettings.enableDefaultFilters(Ui.app)
		val before = System.currentTimeMillis()
		Ui.app.downloadFilterListsForContentBlocking()
		// The download finishes in the background, so the test waits until all four update intents
		// have gone out.
		Accounts.waitUntil("browsers told") { Ui.updates().size == 4 }

		// The lists in the order of the map, then the app's allow rules; custom and allow-list rules stay out.
		assertEquals(Ui.served(2) + Ui.served(11) + Ui.served(3) + Ui.served(14) + App.quaveRoWhitelistrules, Ui.filtersTxt.readLines())
		assertTrue(MySettings.lastUpdatedContentFiltersAt in before..System.currentTimeMillis())
		// Three intents are addressed to browser packages and the fourth has no package. All of
		// them carry this app's package URI as data.
		assertEquals(listOf("com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.beta", "com.yandex.browser", null),
			Ui.updates().map { it.`package` })
		assertTrue(Ui.updates().all { it.dataString == "package:${BuildConfig.APPLICATION_ID}" })

		val uri = Uri.parse("content://${BuildConfig.APPLICATION_ID}.contentBlocker.contentProvider/filters.txt")
		// Left open: closing a ParcelFileDescriptor needs java.io opened to Robolectric on this JDK.
		val served = Ui.app.contentResolver.openInputStream(uri)!!.reader().readText()
		assertEquals(Ui.filtersTxt.readText(), served)

		// A download that fails keeps the lists written before and their time.
		val written = Ui.filtersTxt.readText()
		val at = MySettings.lastUpdatedContentFiltersAt
		val server = System.getProperty("vendor.server")
		// ServerSocket(0) takes a free port and use closes it at once, so connections to that
		// address fail. The old property is restored in finally, even if the call throws.
		System.setProperty("vendor.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
		try {
			EnabledFiltersServiceLocator.provider!!.contentBlockingDownloadFilterLists(Ui.app)
		} finally {
			System.setProperty("vendor.server", server)
		}
		assertEquals(written, Ui.filtersTxt.readText())
		assertEquals(at, MySettings.lastUpdatedContentFiltersAt)
	}

	@Test
	fun withoutAccessTheOneRuleFreeListIsWritten() {
		Ui.signIn(paid = false)
		MySettings.enableDefaultFilters(Ui.app)
		// Deleted first, so the lines read below come from this download alone.
		Ui.filtersTxt.delete()
		Ui.app.downloadFilterListsForContentBlocking()
		Accounts.waitUntil("browsers told") { Ui.updates().size == 4 }
		// Comment lines starting with ! are skipped; the single rule left is the whole free list.
		assertEquals(listOf("||banner.aismo.ru^\$third-party"), Ui.filtersTxt.readLines().filterNot { it.startsWith("!") })
		// Writing the free list does not set the update time, which stays 0.
		assertEquals(0L, MySettings.lastUpdatedContentFiltersAt)
	}

	@Test
	fun enabledFilterMapKeepsSwitchedOnListsItCanGetAndTheDefaultGroup() {
		Stub.server
		val prefs = App.preferences
		val provider = EnabledFiltersServiceLocator.provider!!
		MySettings.enableDefaultFilters(Ui.app)
		assertTrue(prefs.getFilterGroupEnable(471))
		prefs.enableAnnoyancesFilter = false
		prefs.enableSpamFilter = true
		prefs.enableDnsFilter = true
		// Switched on by hand to see which ids the map keeps: 101 does not appear in the keys
		// below.
		MySettings.enabledFilters.add("101")

		// Switched-on content lists in a fixed order, then the custom rules (-1) and the allow list (-2).
		val map = provider.getEnabledFiltersMap(Ui.app)
		assertEquals(listOf(2, 11, 3, 210, -1, -2), map.keys.toList())
		assertEquals(Ui.served(2).joinToString("\n"), map[2])
		assertEquals(prefs.customFilteringRules, map[-1])
		assertEquals(prefs.allowListRules, map[-2])
		// Building the map also downloaded list 210 and recorded its update time.
		assertTrue(prefs.getFilterLastUpdatedTime("210") > 0)

		// A list that can't be had is left out; lists already downloaded are read from their files.
		prefs.enableCookiesFilter = true
		val server = System.getProperty("vendor.server")
		System.setProperty("vendor.server", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
		try {
			assertEquals(listOf(2, 11, 3, 210, -1, -2), provider.getEnabledFiltersMap(Ui.app).keys.toList())
		} finally {
			System.setProperty("vendor.server", server)
		}
		// No update time was recorded for 229. The file for 210 is still on disk, which is where
		// its entry was read from.
		assertEquals(0L, prefs.getFilterLastUpdatedTime("229"))
		assertTrue(File(Ui.app.filesDir, "filters_210.txt").exists())
	}
}
