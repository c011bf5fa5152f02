/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. For each message it builds one
 * launch Intent for MainActivity and copies chosen non-empty data-payload values onto it as
 * extras. Only when a notification payload is present does it wrap the title, body and that Intent
 * in an FCM-typed CoreContent and pass it to NotificationsHelper.beginPostNotifPermCheck. On a new
 * token it clears MySettings.deviceTokenSent and sends the token to the backend only if the user
 * is logged in.
 */
package com.av.adblocker.notification

import android.content.Intent
import android.util.Log
import com.av.adblocker.App
import com.av.adblocker.MainActivity
import com.av.adblocker.loadables.MySettings
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService :  FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        val intent = Intent(App.instance.applicationContext, MainActivity::class.java).apply {
            // The Intent is built from the application context rather than an Activity, so
            // NEW_TASK is set, which Android needs to start an Activity from such a context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)

            if(remoteMessage.data.containsKey("deliveryFid")) {
                remoteMessage.data["deliveryFid"]
                    ?.takeIf { it.isNotEmpty() }
                    ?.also {
                        intent.putExtra("deliveryFidBundledByApp", it)
                    }
            }

            // open_url wins over open_app: open_app is read only when the open_url key is absent,
            // so an empty open_url adds no extra and still skips open_app.
            if(remoteMessage.data.containsKey("open_url")) {
                remoteMessage.data["open_url"]
                    ?.takeIf { it.isNotEmpty() }
                    ?.also {
                        intent.putExtra("openUrlBundledByApp", it)
                    }
            } else if(remoteMessage.data.containsKey("open_app")) {
                remoteMessage.data["open_app"]
                    ?.takeIf { it.isNotEmpty() }
                    ?.also {
                        intent.putExtra("openUiBundledByApp", it)
                    }
            }
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Title, Body: ${it.title}, ${it.body}")

            val fcmContent = CoreContent(
                notificationType = NotificationType.FCM,
                intentForPi = intent,
                title =  it.title ?: "",
                body = it.body ?: ""
            )

            NotificationsHelper.beginPostNotifPermCheck(fcmContent)
        }
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

        // Cleared before the login check, so a logged-out user is still left with the flag false.
        MySettings.deviceTokenSent = false

        if(MySettings.isLoggedIn())
            NotificationsHelper.sendFirebaseTokenToBackend(token)
    }
}
