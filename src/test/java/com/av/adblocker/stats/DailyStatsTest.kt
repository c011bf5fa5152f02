/*
 * Checks that blocking events from the filtering engine show up in the ongoing daily-stats
 * notification, and that the counts come back in a new stats object once they are saved. The test
 * waits for the stats' first save, then feeds three engine events through SdkApp.addEvent and
 * idles the main looper. It reads notification 1 through Robolectric's NotificationManager shadow.
 * It then saves, cancels every notification and builds a second PerformanceStatsForUserAttention
 * to stand for a restarted process.
 */
package com.av.adblocker.stats

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.av.adblocker.App
import com.av.adblocker.data.stats.PerformanceStatsForUserAttention
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Users
import com.torlanex.corelibs.proxy.RequestStatus
import com.torlanex.sdksample.filtering.CoreLibsEvent
import com.torlanex.sdksample.filtering.EventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.EnumSet
import com.torlanex.sdksample.App as SdkApp

@RunWith(RobolectricTestRunner::class)
class DailyStatsTest {

	private val app = RuntimeEnvironment.getApplication() as App
	private val manager get() = app.getSystemService(NotificationManager::class.java)
	private val notifications get() = shadowOf(manager)

	/**
	 * Text of notification 1, or null when no notification with that ID is posted.
	 */
	private fun dailyStatsText(): String? = notifications.getNotification(1)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

	@Test
	fun blockedRequestsShowInTheOngoingNotificationAndSurviveARestart() {
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
		// The stats' first save at start (on its timer's thread) settles the day they count.
		val saved = app.getSharedPreferences("com.totaladblock.adblocker.stats_related_data", Context.MODE_PRIVATE)
		// Both conditions are needed: the key shows the save has written, and no running Timer
		// thread shows that the save has also finished.
		Users.until("first save") {
			saved.contains("time_in_millis_from_epoch_to_midnight_today") &&
				Thread.getAllStackTraces().keys.none { it.name.startsWith("Timer-") && it.state == Thread.State.RUNNABLE }
		}
		val stats = app.performanceStatsForUserAttention!!
		// The VPN dashboard shows protection on (green or amber).
		stats.redStatusOnDashBoardShowing = false

		// The engine reports two removed ad elements and one blocked request.
		repeat(2) { SdkApp.addEvent(CoreLibsEvent(EventType.HtmlElementRemoved, "ads.example", "org.example.browser")) }
		SdkApp.addEvent(CoreLibsEvent(EventType.NativeProxyRequestProcessed, "tracker.example", "org.example.browser")
			.apply { requestStatus = EnumSet.of(RequestStatus.BLOCKED) })
		// Runs the main looper's posted work before the notification is read.
		Screen.idle()
		val notification = notifications.getNotification(1)
		assertNotNull(notification)
		assertEquals("Blocking ads and trackers", notification.extras.getString(Notification.EXTRA_TITLE))
		assertNotNull(manager.getNotificationChannel(notification.channelId))
		assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
		// The match is exact, and the trailing space is part of it.
		assertEquals("Today · Blocked 2 Data saved: 200 KB ", dailyStatsText())

		// Saved as the dashboard saves them when it stops; a new process loads them at start.
		stats.saveBlockStats()
		// Cleared so that the check below can only pass on a notification the new object posts.
		manager.cancelAll()
		val restarted = PerformanceStatsForUserAttention(app)
		restarted.setupStatsDisplay()
		Screen.idle()
		assertEquals(2L, restarted.totalAdsBlockedEverLiveData.value)
		// The flag belongs to each stats object, so the new one needs it set as well.
		restarted.redStatusOnDashBoardShowing = false
		restarted.updateDailyStatsNotification()
		assertEquals("Today · Blocked 2 Data saved: 200 KB ", dailyStatsText())
	}
}
