/*
 * Follows the rating notification from scheduling to tap. Opening MainActivity for a paid user
 * enqueues unique work named RateAppNotification with a one-hour delay. The test then starts that
 * work through the job service of WorkManager, as JobScheduler would after the delay. It waits for
 * notification 2 on the rate_app channel, then opens MainActivity with the notification's tap
 * intent and checks that the rating dialog is shown.
 */
package com.av.adblocker.rating

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.os.PersistableBundle
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.background.systemjob.SystemJobService
import com.av.adblocker.MainActivity
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Users
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RatingNotificationTest {

	private val app = RuntimeEnvironment.getApplication()

	@Test
	fun dashboardQueuesOneHourRequestWhoseNotificationOpensTheRatingDialog() {
		// Android creates the manifest's providers at start; this one initializes WorkManager.
		app.contentResolver.acquireContentProviderClient("${app.packageName}.androidx-startup")!!.close()
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
		Users.signIn(paid = true)

		Robolectric.buildActivity(MainActivity::class.java).setup()
		// single also asserts that exactly one request exists under that unique name.
		val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("RateAppNotification").get().single()
		assertEquals(WorkInfo.State.ENQUEUED, work.state)
		// 3_600_000 ms is 60 × 60 × 1000, one hour.
		assertEquals(3_600_000L, work.initialDelayMillis)

		// An hour later Android's JobScheduler starts WorkManager's job service for the request.
		val extras = PersistableBundle().apply { putString("EXTRA_WORK_SPEC_ID", work.id.toString()) }
		// The extras name the work to run by its id; the remaining arguments are left null, zero
		// or false.
		val job = JobParameters(null, "androidx.work.systemjobscheduler", 1, extras, null, null, 0, false, false, false, null, null, null)
		Robolectric.buildService(SystemJobService::class.java).create().get().onStartJob(job)
		val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
		// The notification is posted off the calling thread, so the test waits before reading it.
		Users.until("rating notification") { notifications.getNotification(2) != null }
		val notification = notifications.getNotification(2)
		assertEquals("How Would You Rate us ?", notification.extras.getString(Notification.EXTRA_TITLE))
		assertEquals("rate_app", notification.channelId)

		// savedIntent is the intent inside the notification's PendingIntent, used as a tap would
		// use it.
		val tapped = Robolectric.buildActivity(MainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
		assertTrue(Screen.texts(tapped).contains("How Would You Rate us ?"))
	}
}
