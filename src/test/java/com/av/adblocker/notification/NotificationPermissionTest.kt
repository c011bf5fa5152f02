/*
 * Checks that a push arriving without the notification permission is held back while a
 * PermissionRequest goes out on RxBus, and that it is posted or dropped once the permission dialog
 * opened by MainActivity is answered. push hands a titled message to the real messaging service.
 * shownTitles reads what the shadow NotificationManager holds. answer plays the user: it finds the
 * dialog's request, grants or denies the permission in Robolectric, and returns the matching
 * result to MainActivity. The bus subscription must exist before the first push, and each answer
 * needs a dialog that a push opened.
 */
package com.av.adblocker.notification

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import com.av.adblocker.MainActivity
import com.av.adblocker.testing.Screen
import com.google.firebase.messaging.RemoteMessage
import com.quavero.utilizr.eventBus.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationPermissionTest {

	private val app = RuntimeEnvironment.getApplication()
	/**
	 * A getter, so each use takes the shadow afresh and sees notifications posted since the last
	 * read.
	 */
	private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
	/**
	 * Created on the first push, which in the test comes after MainActivity and the bus
	 * subscription exist.
	 */
	private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }

	private fun push(title: String) {
		service.onMessageReceived(RemoteMessage.Builder("sender@fcm.example")
			.addData("gcm.n.e", "1").addData("gcm.n.title", title).addData("gcm.n.body", "Tap to see").build())
		Screen.idle()
	}

	/**
	 * A set, so order does not matter and a title shown twice counts once.
	 */
	private fun shownTitles() = notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }.toSet()

	/** The user answers the system's permission dialog that MainActivity opened. */
	private fun answer(main: MainActivity, allow: Boolean) {
		// Drains every activity MainActivity started for a result until null; the last permission
		// request is the dialog that is answered, and last throws if there is none.
		val dialog = generateSequence { shadowOf(main).nextStartedActivityForResult }
			.last { it.intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS }.intent
		val asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
		// Anything asked for besides POST_NOTIFICATIONS fails the test.
		assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.toList())
		// The permission state is set before the result is delivered, so both agree when
		// MainActivity handles it.
		if (allow) shadowOf(app).grantPermissions(*asked) else shadowOf(app).denyPermissions(*asked)
		val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
		// Shaped like the system dialog's reply: the names asked and one result per name, here a
		// single entry.
		shadowOf(main).receiveResult(dialog, Activity.RESULT_OK, Intent()
			.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
			.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))
		Screen.idle()
	}

	@Test
	fun withoutPermissionANotificationWaitsForTheAnswerAndIsPostedOrDropped() {
		val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
		val requests = mutableListOf<PermissionRequest>()
		val subscription = RxBus.publisher.ofType(PermissionRequest::class.java).subscribe { requests.add(it) }
		try {
			push("First")
			assertTrue(shownTitles().isEmpty())
			// single() also asserts that the first push raised exactly one request.
			assertEquals(NotificationType.FCM, requests.single().notificationType)
			answer(main, allow = true)
			assertEquals(setOf("First"), shownTitles())

			// Revoked in the system settings; the user then refuses, and the waiting one is dropped.
			shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
			push("Second")
			// With the permission gone, the second push raises a new request.
			assertEquals(2, requests.size)
			answer(main, allow = false)
			push("Third")
			assertEquals(3, requests.size)
			answer(main, allow = true)
			// Second was refused and is not shown later, even though the answer for Third allows;
			// only First and Third appear.
			assertEquals(setOf("First", "Third"), shownTitles())
		} finally {
			// The bus outlives the test, so the subscriber is removed even when an assertion
			// fails.
			subscription.dispose()
		}
	}
}
