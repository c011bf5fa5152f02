/*
 * Tests the filter update timer against the stub server with a freshly signed-in paid account. The
 * first test backdates the last download past a day and checks that the timer renews it and writes
 * the served lists plus the whitelist rules to filters.txt. It then backdates the download under a
 * day and checks that a manual check leaves it alone. The second test revokes the plan while
 * protection runs and checks that the timer stops the VPN and empties the file. Accounts and
 * settings live in shared singletons, so tearDown cancels any timer a test scheduled.
 */
package com.av.adblocker.filters

import com.av.adblocker.App
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.testing.Accounts
import com.av.adblocker.testing.Protection
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import com.av.adblocker.canUseAdblock
import com.av.adblocker.ui.dashboard.ProtectionStatus
import com.torlanex.sdksample.ProtectionVpnService
import com.ts.sscore.ApiRequests
import com.ts.sscore.GetPlanRequest
import com.ts.sscore.GetPlanResponse
import com.ts.sscore.UserAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilterTimerTest {
	/**
	 * One hour in milliseconds (3,600,000), used to set the last download 25 or 23 hours back.
	 */
	private val hour = 60 * 60 * 1000L

	@After
	fun tearDown() {
		// The safe call skips tests that scheduled no timer.
		Ui.app.filterUpdateTimer?.cancel()
	}

	/** Idles until no browser update has come for a second. */
	private fun settle() {
		// -1 matches no list size, so the loop always runs at least once.
		var seen = -1
		while (seen != Ui.updates().size) {
			seen = Ui.updates().size
			Screen.idle(500)
			// The loop ends only after a full pass of idling and sleeping adds no update
			// broadcast.
			Thread.sleep(1000)
		}
	}

	@Test
	fun timerChecksAtOnceAndRenewsOnlyADayOldDownload() {
		Ui.signIn(paid = true)
		MySettings.enableDefaultFilters(Ui.app)
		// 25 hours back is more than a day, so the timer's first check must download.
		MySettings.lastUpdatedContentFiltersAt = System.currentTimeMillis() - 25 * hour
		Ui.app.scheduleFiltersTimer()
		// A timestamp within the last hour shows the download was redone, not just checked.
		Accounts.waitUntil("renewed") { MySettings.lastUpdatedContentFiltersAt > System.currentTimeMillis() - hour }
		settle()
		// Expected lines are lists 2, 11, 3 and 14 in that order, followed by the whitelist rules.
		assertEquals(Ui.served(2) + Ui.served(11) + Ui.served(3) + Ui.served(14) + App.quaveRoWhitelistrules, Ui.filtersTxt.readLines())

		val recent = System.currentTimeMillis() - 23 * hour
		MySettings.lastUpdatedContentFiltersAt = recent
		// Dropping earlier broadcasts makes updates() count only what this check sends.
		shadowOf(Ui.app).clearBroadcastIntents()
		Ui.app.checkAndUpdateFilters()
		settle()
		// The unchanged timestamp shows a 23-hour-old download was not renewed.
		assertEquals(recent, MySettings.lastUpdatedContentFiltersAt)
		assertTrue(Ui.updates().isEmpty())
	}

	@Test
	fun timerStopsProtectionAndEmptiesFiltersWhenAccessIsLost() {
		val protection = Protection(Ui.app)
		val email = Ui.signIn(paid = true)
		MySettings.enableDefaultFilters(Ui.app)
		Ui.app.downloadFilterListsForContentBlocking()
		Accounts.waitUntil("downloaded") { MySettings.lastUpdatedContentFiltersAt > 0 }
		Ui.app.startVpn()
		protection.deliver()
		protection.await<ProtectionStatus.Started>()

		Accounts.setPaid(email, false)
		// The plan is fetched again so the app sees the account is no longer paid before the timer
		// runs.
		ApiRequests.instance.makeRequest(GetPlanRequest(), GetPlanResponse::class.java, {}, {})
		Accounts.waitUntil("plan ended") { !canUseAdblock(UserAccount) }
		Ui.app.scheduleFiltersTimer()
		protection.deliver()
		protection.await<ProtectionStatus.Stopped>()
		assertFalse(ProtectionVpnService.isServiceRunning())
		// The file is emptied to no text, not deleted.
		assertEquals("", Ui.filtersTxt.readText())
		protection.close()
	}
}
