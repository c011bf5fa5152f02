/*
 * Checks that updateAndRestartVpn downloads a file again for each enabled filter and restarts the
 * running VPN. Protection is started first and MainActivity set up. Existing filters_ files are
 * then deleted, so every file read afterwards was written by the update. The restart shows up as a
 * third kind of command to the service, followed by a transition to Started.
 */
package com.av.adblocker.filters

import com.av.adblocker.MainActivity
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Protection
import com.av.adblocker.ui.dashboard.ProtectionStatus
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DnsFilterFilesTest {

	@Test
	fun updateAndRestartVpnDownloadsAFileForEachEnabledFilterAndRestartsTheVpn() {
		val protection = Protection(Ui.app)
		Ui.signIn(paid = true)
		MySettings.enableDefaultFilters(Ui.app)
		MySettings.enabledFilters.add("15")
		Ui.app.startVpn()
		protection.deliver()
		protection.await<ProtectionStatus.Started>()
		Robolectric.buildActivity(MainActivity::class.java).setup()
		// Deletes every filters_ file, so the comparison below passes only if the update wrote
		// each one.
		Ui.app.filesDir.listFiles { f -> f.name.startsWith("filters_") }!!.forEach { it.delete() }

		// Cleared so the InTransition status checked below must come from the restart.
		protection.statuses.clear()
		Ui.app.updateAndRestartVpn()
		// The update runs in the background; lastUpdatedDnsFiltersAt turns positive once it is
		// done.
		Accounts.waitUntil("updated") { MySettings.lastUpdatedDnsFiltersAt > 0 }
		for (id in listOf(2, 3, 11, 14, 15)) assertEquals(Ui.served(id), File(Ui.app.filesDir, "filters_$id.txt").readLines())
		// The restart is command 3, unlike the 1 and 2 used for start and stop.
		assertEquals(3, shadowOf(Ui.app).peekNextStartedService().getIntExtra("ACTION", 0))
		protection.deliver()
		protection.await<ProtectionStatus.Started>()
		assertTrue(protection.statuses.toString(), protection.statuses.any { it is ProtectionStatus.InTransition })
		protection.close()
	}
}
