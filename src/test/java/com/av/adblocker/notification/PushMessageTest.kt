/*
 * Drives the messaging service as Firebase would and checks three results: a push is shown on the
 * Updates channel, its tap leads to the right place, and a new token reaches the account server
 * only for a signed-in user. push builds a RemoteMessage from a title and data pairs and hands it
 * to the service. tapIntent recovers the intent saved in a shown notification's PendingIntent,
 * which the tests inspect or use to start MainActivity. The token test counts requests at
 * Stub.server, which is shared, so it compares against a count taken at its start.
 */
package com.av.adblocker.notification

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.av.adblocker.MainActivity
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.testing.Screen
import com.av.adblocker.testing.Stub
import com.av.adblocker.testing.Users
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

	private val app = RuntimeEnvironment.getApplication()
	/**
	 * A getter, so every read goes to the current system service.
	 */
	private val manager get() = app.getSystemService(NotificationManager::class.java)
	private val notifications get() = shadowOf(manager)
	private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }

	/** A push message as Firebase delivers it: a notification payload (unless [title] is null) and [data]. */
	private fun push(title: String?, vararg data: Pair<String, String>) {
		val message = RemoteMessage.Builder("sender@fcm.example")
		// Data pairs are added first; the title keys follow only when a title is given.
		data.forEach { message.addData(it.first, it.second) }
		// A null title leaves a data-only message, which the tests expect to show nothing.
		if (title != null) message.addData("gcm.n.e", "1").addData("gcm.n.title", title).addData("gcm.n.body", "Tap to see")
		service.onMessageReceived(message.build())
		Screen.idle()
	}

	/**
	 * single fails when no notification, or more than one, has this title.
	 */
	private fun tapIntent(title: String): Intent = shadowOf(
		notifications.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == title }.contentIntent
	).savedIntent

	@Test
	fun pushIsShownOnTheUpdatesChannelAndItsTapOpensTheLink() {
		val tracker = Stub.server
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
		// deliveryFid and open_url travel as data; the click later reports the fid in the
		// tracker's path.
		push("Spring offer", "deliveryFid" to "fid7", "open_url" to "https://www.aiblock.example.com/offer")
		val notification = notifications.allNotifications.single()
		assertEquals("Spring offer", notification.extras.getString(Notification.EXTRA_TITLE))
		// The channel is looked up by the id the notification carries, and its name is compared.
		assertEquals("Updates", manager.getNotificationChannel(notification.channelId).name)

		// MainActivity is started with the tap's intent, as a user's tap would start it.
		val main = Robolectric.buildActivity(MainActivity::class.java, tapIntent("Spring offer")).setup().get()
		// Skips any other activities MainActivity started and takes the first browser view.
		val browser = generateSequence { shadowOf(main).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
		assertEquals("https://www.aiblock.example.com/offer", browser.dataString)
		Users.until("delivery tracker hears of the click") { tracker.deliveryHits().contains("/m-fid7-clicked") }
	}

	@Test
	fun tapCarriesOpenUrlBeforeOpenAppAndDataOnlyMessagesShowNothing() {
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
		// When both open_url and open_app are present, only the URL is carried on the tap (checked
		// below).
		push("Both", "open_url" to "https://www.aiblock.example.com/a", "open_app" to "settings")
		// An empty deliveryFid is not put on the tap intent at all (checked by hasExtra below).
		push("Screen", "open_app" to "settings", "deliveryFid" to "")
		push(null, "open_url" to "https://www.aiblock.example.com/b")
		// Two, because the data-only third message posts nothing.
		assertEquals(2, notifications.allNotifications.size)

		val both = tapIntent("Both")
		assertEquals("https://www.aiblock.example.com/a", both.getStringExtra("openUrlBundledByApp"))
		assertNull(both.getStringExtra("openUiBundledByApp"))
		val screen = tapIntent("Screen")
		assertEquals("settings", screen.getStringExtra("openUiBundledByApp"))
		assertFalse(screen.hasExtra("deliveryFidBundledByApp"))
	}

	@Test
	fun newTokenGoesToTheAccountServerOnlyWhenLoggedIn() {
		// Counts every request ever made to the token endpoint, so only the difference from before
		// matters.
		fun tokenRequests() = Stub.server.requests().count { it.endsWith("/push/device-token") }
		val before = tokenRequests()
		// Signed out, this token produces no request.
		service.onNewToken("token-logged-out")
		val email = Users.signIn(paid = false)
		// Signing in does not by itself mark a token as sent.
		assertFalse(MySettings.deviceTokenSent)

		service.onNewToken("token-logged-in")
		Users.until("token sent") { MySettings.deviceTokenSent }
		assertEquals(listOf("token-logged-in"), Stub.server.deviceTokens(email))
		// Exactly one new request: only the token received while signed in was sent.
		assertEquals(before + 1, tokenRequests())
	}
}
