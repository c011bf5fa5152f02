/*
 * Creates the app's notification channels and posts three kinds of notification (FCM push, daily
 * stats and rate-app) through one entry point, beginPostNotifPermCheck. When notifications are
 * allowed, content is dispatched by its type at once. Otherwise it waits in a bounded deque, and a
 * PermissionRequest for the head is published on RxBus. The RxBus subscriber set up in init
 * handles each PermissionResult: it shows or drops the head, then requests permission for the next
 * item, so requests go out one after another. Rate-app content is not posted directly: it is kept
 * in tempCoreContent while a one-time WorkManager job is scheduled, and showRateAppNotification
 * later posts it. On API 26 and above the channels must be created first, through
 * createAllNotifChannels.
 */
package com.av.adblocker.notification

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import com.av.adblocker.App
import com.av.adblocker.MainActivity
import com.av.adblocker.R
import com.av.adblocker.canUseAdblock
import com.av.adblocker.loadables.MySettings
import com.av.adblocker.utils.MiscellaneousHelpers
import com.quavero.utilizr.GetText.L
import com.quavero.utilizr.eventBus.RxBus
import com.ts.sscore.AddDeviceTokenRequest
import com.ts.sscore.AddDeviceTokenResponse
import com.ts.sscore.ApiRequests
import com.ts.sscore.UserAccount

import io.reactivex.disposables.Disposable

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

object NotificationsHelper {

    /**
     * Creates all the notification channels used in the app.
     *
     * Notification Channels were introduced in API level 26. Therefore older versions aren't impacted.
     */
    fun createAllNotifChannels() {
        if (Build.VERSION.SDK_INT < 26) return

        createDailyStatsNotifChannel()
        createPushNotifChannel()
        createRateAppNotifChannel()
    }

    /**
     * NotificationChannel needs API 26, so callers must guard on the SDK version as
     * createAllNotifChannels does. Calling this again with the same ID only refreshes the
     * channel's name and description.
     */
    fun createPushNotifChannel() {
        val context = App.instance.applicationContext
        val name = L.t("Updates")
        // The channel ID comes from the Firebase default-channel resource, so showFcmNotification
        // posts on this same channel.
        var channelId = context.getString(R.string.firebase_default_notification_channel_id)

        val descriptionText = L.t("Important updates to your account")
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(channelId, name, importance).apply {
            description = descriptionText
            // Passing null sound and null attributes makes the channel play no sound, matching the
            // setSilent(true) set on the builders.
            setSound(null, null)
            setShowBadge(true)
        }

        // Register the channel with the system; Note that you can't change the importance or other notification behaviors after this
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
        Log.d("App", "Created the channel $channelId")
    }

    /**
     * Same steps as createPushNotifChannel, under the rate-app channel ID that
     * showRateAppNotification posts on; it carries the same API 26 requirement.
     */
    fun createRateAppNotifChannel() {
        val context = App.instance.applicationContext
        val name = L.t("Rate the App notification")
        var channelId = context.getString(R.string.rate_app_notification_channel_id)

        val descriptionText = L.t("Shows a notification to rate the App")
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(channelId, name, importance).apply {
            description = descriptionText
            setSound(null, null)
            setShowBadge(true)
        }

        // Register the channel with the system; Note that you can't change the importance or other notification behaviors after this
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
        Log.d("App", "Created the channel $channelId")
    }

    internal fun createDailyStatsNotifChannel() {
        // showDailyStatsNotification posts on this channel; Android drops notifications whose channel does not exist.
        val context = App.instance.applicationContext
        val channelId = context.getString(R.string.daily_stats_notification_id)
        val mChannel = NotificationChannel(channelId, L.t("Today's stats"), NotificationManager.IMPORTANCE_LOW)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(mChannel)
    }

    /**
     * Holds the last FCM notification ID. showFcmNotification increments it before use, so the
     * first push gets 201, well clear of the fixed IDs 1 and 2. It lives only in memory and
     * restarts at 200 with the process.
     */
    private var fcmNotificationId = 200

    /**
     * Builds the rate-app content and passes it to the permission check, which schedules it
     * through enqueueRateAppNotification rather than posting it now.
     */
    internal fun initiateRateAppNotif() {
        val title = L.t("How Would You Rate us ?")
        val message = L.t("Please take a moment to let us know how we're doing.")
        val intent = Intent(
            App.instance.applicationContext,
            MainActivity::class.java
        ).apply {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, not from an activity.
            flags = FLAG_ACTIVITY_NEW_TASK
            putExtra("SHOW_RATINGS_DIALOG", true)
        }
        val coreContent = CoreContent(
            notificationType = NotificationType.RATE_APP,
            title = title,
            body = message,
            intentForPi = intent
        )
        beginPostNotifPermCheck(coreContent)
    }

    /**
     * **Core function**
     *
     * SHALL NOT be called directly. USE [beginPostNotifPermCheck] instead.
     */
    private fun enqueueRateAppNotification(coreContent: CoreContent) {
        val context = App.instance.applicationContext

        val rateAppWorkerRequest = if ("totalcontentblockGalaxystore".contains("beta", false)) {
            // 1 minute for beta
            OneTimeWorkRequestBuilder<ShowRatingNotificationWorker>()
                .setInitialDelay(1, TimeUnit.MINUTES)
                .build()
        } else {
            // 1 hour
            OneTimeWorkRequestBuilder<ShowRatingNotificationWorker>()
                .setInitialDelay(1, TimeUnit.HOURS)
                .build()
        }

        // The content must be stored before the work is enqueued so the delayed worker can find
        // it. With ExistingWorkPolicy.KEEP a request already pending under "RateAppNotification"
        // stays in place and the new one is ignored, but this field is still overwritten.
        tempCoreContent = coreContent
        WorkManager
            .getInstance(context)
            .enqueueUniqueWork(
                "RateAppNotification",
                ExistingWorkPolicy.KEEP,
                rateAppWorkerRequest
            )
        // Persisted so handleAppClsrBtwnEnqAndNotif can tell, after a restart, that a rating
        // notification was scheduled but never shown.
        MySettings.ratingNotifEnqueued = true
    }

    /**
     * **Core function**
     *
     *  SHALL NOT be called directly. USE [beginPostNotifPermCheck] instead.
     */
    private fun showFcmNotification(coreContent: CoreContent) {
        val context = App.instance.applicationContext

        // Incrementing first gives each push a new ID and PendingIntent request code, so a new
        // push neither replaces an earlier one nor reuses its PendingIntent.
        ++fcmNotificationId
        val pendingIntent = PendingIntent.getActivity(
            context,
            fcmNotificationId,
            coreContent.intentForPi,
            FLAG_IMMUTABLE
        )
        val channelId = context.getString(R.string.firebase_default_notification_channel_id)

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.cross_in_red_shield_carousal_icon)
            .setContentTitle(coreContent.title)
            .setContentText(coreContent.body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(false)
            .setContentIntent(pendingIntent)
            .setSilent(true)
            .setAutoCancel(true)

        with(NotificationManagerCompat.from(context)) {
            notify(fcmNotificationId, builder.build())
        }
    }

    /**
     *  Shows the "today's stats" notification.
     */
    private fun showDailyStatsNotification(coreContent: CoreContent) {
        val context = App.instance.applicationContext
        // Request code 0 with FLAG_IMMUTABLE; the PendingIntent is identified by this code
        // together with the intent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            coreContent.intentForPi,
            FLAG_IMMUTABLE
        )
        val channelId = App.instance.applicationContext.getString(R.string.daily_stats_notification_id)

        // Create the notification
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_blocks_and_data_saved_notification)
            .setContentTitle(coreContent.title)
            .setContentText(coreContent.body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .setSilent(true)

        with(NotificationManagerCompat.from(context)) {
            // The fixed ID 1 makes each call replace the previous stats notification instead of
            // stacking. Because it is ongoing, the user cannot swipe it away;
            // clearNotification(DAILY_STATS_NOTIFICATION_ID) removes it.
            notify(DAILY_STATS_NOTIFICATION_ID, builder.build())
        }
    }

    /**
     * Resets both pending fields to empty strings, so code reading them sees nothing left to act
     * on.
     */
    internal fun clearPendingActions() {
        pendingUrlOrScreen = ""
        pendingAction = ""
    }

    // region REALTIME FIREBASE MESSAGES

    internal fun sendFirebaseTokenToBackend(firebaseToken: String) {
        Log.d(TAG, "Token which could be sent to server received")
        // MySettings.deviceTokenSent is set only in the success callback; on failure the flag
        // keeps whatever value it had.
        ApiRequests.instance.makeRequest(
            AddDeviceTokenRequest(firebaseToken),
            AddDeviceTokenResponse::class.java,
            {
                // success callback
                MySettings.deviceTokenSent = true
            },
            {
                // fail callback
            }
        )
    }

    /**
     * Cancels by ID, so it works for the fixed IDs 1 (stats) and 2 (rating) and for any FCM ID the
     * caller kept.
     */
    internal fun clearNotification(id: Int) {
        val context = App.instance.applicationContext
        with(NotificationManagerCompat.from(context)) {
            cancel(id)
        }
    }
    // endregion REALTIME FIREBASE MESSAGES

    // region "RATE APP" NOTIFICATION

    var fid = ""


    /**
     * Written by enqueueRateAppNotification and read by showRateAppNotification. It is null when
     * nothing is waiting and is cleared after a post attempt.
     */
    private var tempCoreContent: CoreContent? = null

    /**
     * Returns false only when no rate-app content is in memory, for example after the process
     * restarted. It returns true when it posted, or tried to post, the notification, and also when
     * the account may not use the adblocker.
     */
    internal fun showRateAppNotification(): Boolean {
        val context = App.instance.applicationContext
        tempCoreContent?.let { coreContent ->
            if (!UserAccount.canUseAdblock())
                return true
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                coreContent.intentForPi,
                FLAG_IMMUTABLE or FLAG_UPDATE_CURRENT
            )
            val channelId = context.getString(R.string.rate_app_notification_channel_id)

            // Create the notification
            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.cross_in_red_shield_carousal_icon)
                .setContentTitle(coreContent.title)
                .setContentText(coreContent.body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setContentIntent(pendingIntent)
                .setSilent(true)
                .setAutoCancel(true)

            with(NotificationManagerCompat.from(context)) {
                // notify can throw SecurityException if the permission was revoked after the work
                // was scheduled; it is logged so the call still completes.
                try {
                    notify(RATING_NOTIFICATION_ID, builder.build())
                } catch (e: SecurityException) {
                    Log.e("showRateAppNotification", e.message ?: "")
                }
            }
            // The content is cleared and ratingNotifShown is set even when notify threw, so
            // handleAppClsrBtwnEnqAndNotif will not schedule it again.
            tempCoreContent = null
            MySettings.ratingNotifShown = true

            return true
        } ?: return false
    }

    /**
     * The rate-app content waits in memory from the enqueue until the worker shows it. When the
     * app was closed in between, it is queued again here, so the worker finds it; KEEP leaves a
     * request that is still pending in place. Without the permission nothing could be posted.
     */
    internal fun handleAppClsrBtwnEnqAndNotif() {
        if (MySettings.ratingNotifEnqueued && !MySettings.ratingNotifShown && hasPermission) initiateRateAppNotif()
    }
    // endregion "RATE APP" NOTIFICATION


    const val RATING_NOTIFICATION_ID = 2
    /**
     * The fixed IDs 1 and 2 sit below the FCM counter's range, which starts at 201, so the three
     * kinds never replace one another.
     */
    const val DAILY_STATS_NOTIFICATION_ID = 1
    /**
     * Reset to empty strings by clearPendingActions.
     */
    var pendingAction = ""
    var pendingUrlOrScreen = ""

    // region PERMISSION QUEUE HANDLING

    internal const val MAX_QUEUE_LENGTH_FOR_NOTIFICATIONS = 200
    /**
     * Bounded to 200 entries, so offer returns false when it is full. Its head is the content
     * whose PermissionRequest is outstanding, and the result handler polls exactly that item.
     */
    internal val notificationsQueue = LinkedBlockingDeque<CoreContent>(MAX_QUEUE_LENGTH_FOR_NOTIFICATIONS)

    val notifPermReqRsltListener: Disposable

    /**
     * Each PermissionResult settles only the head of the queue. A grant polls it and dispatches it
     * by type, just as beginPostNotifPermCheck does when permission is already held. A denial
     * polls it and discards it.
     */
    init {
        notifPermReqRsltListener = RxBus.publisher
            .ofType(PermissionResult::class.java)
            .subscribe { result ->
                if (result.granted) {
                    val coreContent = notificationsQueue.poll()
                    if (coreContent == null) {
                        Log.d(
                            TAG,
                            "Notification message queue is empty although the user has granted permission to show a notification"
                        )
                    } else {
                        when (coreContent.notificationType) {
                            NotificationType.FCM -> showFcmNotification(coreContent)
                            NotificationType.STATS -> showDailyStatsNotification(coreContent)
                            NotificationType.RATE_APP -> enqueueRateAppNotification(coreContent)
                        }
                    }
                } else {
                    // A denial drops only the head; any later items stay queued and get their own
                    // request below.
                    notificationsQueue.poll()
                }

                // A request is published for the next head only after the current one is settled,
                // so just one permission request is pending at a time. For example, with three
                // queued items the user answers three requests in turn.
                if (notificationsQueue.size >= 1) {
                    val messageToBeSentPeek = notificationsQueue.peek()
                    if (messageToBeSentPeek == null) {
                        // another thread could have polled the queue between the time notificationsQueue.size has been checked and this time
                        Log.d(
                            TAG,
                            "Notification message queue is empty although the user has granted permission to show a notification"
                        )
                    } else {
                        // The third argument true is passed unchanged, as in
                        // beginPostNotifPermCheck.
                        RxBus.publish(
                            PermissionRequest(
                                messageToBeSentPeek.notificationType,
                                suppressRationaleDialog(messageToBeSentPeek.notificationType),
                                true
                            )
                        )
                    }
                }
            }
    }

    private val hasPermission: Boolean
        get() {

            // Before API 33 posting notifications needs no runtime permission, so the check always
            // passes there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true  // SDK prior to 33 (Android 13)

            return (ContextCompat.checkSelfPermission(
                App.instance.applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED)
        }

    /**
     * **Core function**
     *
     * Shows the notification described by [coreContent], or queues it until the permission is granted.
     */
    internal fun beginPostNotifPermCheck(coreContent: CoreContent) {
        // the basic flow is as follows:
        // if the permission is already given, show the notification right away
        // else, enqueue the provided Core Content and request the permission if it is the only one waiting

        if (hasPermission) {
            // With the permission, FCM and STATS content is posted now, while RATE_APP content is
            // only scheduled and posted later by showRateAppNotification.
            when (coreContent.notificationType) {
                NotificationType.FCM -> showFcmNotification(coreContent)
                NotificationType.STATS -> showDailyStatsNotification(coreContent)
                NotificationType.RATE_APP -> enqueueRateAppNotification(coreContent)
            }

            return
        }

        // Without the permission the content joins the queue and waits for a PermissionResult.
        if (notificationsQueue.offer(coreContent)) {
            // A size of 1 means the queue was empty before this offer, so no request is pending
            // yet. When items are already waiting, the result handler will request permission for
            // this one once its turn comes.
            if (notificationsQueue.size == 1) {
                RxBus.publish(
                    PermissionRequest(
                        coreContent.notificationType,
                        suppressRationaleDialog(coreContent.notificationType),
                        true
                    )
                )
            }
        } else {
            Log.d(TAG, "Notification messages queue is full!")
            // makeRoomInQueue leaves about 100 entries, so the retry's offer succeeds unless other
            // threads refill the queue in between. The retry also checks the permission again, so
            // the content is shown directly if permission was granted meanwhile.
            makeRoomInQueue()
            beginPostNotifPermCheck(coreContent)
        }
    }

    /**
     * Shrinks a full queue by dropping up to 100 entries. STATS items are dropped first, and FCM
     * or RATE_APP items only when fewer than 100 STATS items could be dropped. The head is always
     * kept because its permission request is still outstanding.
     */
    private fun makeRoomInQueue() {
        val pile01 = ArrayList<CoreContent>()
        val pile02 = ArrayList<CoreContent>()

        // step 1; drain
        notificationsQueue.drainTo(pile01)
        var nonFcmNotifCount = 0

        // step 2: keep the first and the important messages in pile02, dropping up to 100 non-important ones
        pile01.forEachIndexed { index, content ->
            when {
                // After 100 drops every remaining item is kept, so each pass removes at most 100
                // items.
                index == 0 -> pile02.add(content)
                nonFcmNotifCount >= 100 -> pile02.add(content)
                content.notificationType == NotificationType.FCM -> pile02.add(content)
                content.notificationType == NotificationType.RATE_APP -> pile02.add(content)
                else -> ++nonFcmNotifCount
            }
        }

        // Example: a full queue of 200 with 30 STATS items after the head gives nonFcmNotifCount
        // 30 and 170 kept items. Step 3 keeps index 0, drops the next 70 so the total reaches 100,
        // and keeps the other 99, leaving 100 in the queue.
        if (nonFcmNotifCount < 100) {
            pile01.clear()

            // step 3: keep the first message and drop further ones until 100 have been dropped in total
            for ((index, msg) in pile02.withIndex()) {
                // This pass drops items regardless of type, taking the oldest ones after the head
                // first.
                when {
                    index == 0 -> pile01.add(msg)
                    nonFcmNotifCount >= 100 -> pile01.add(msg)
                    else -> ++nonFcmNotifCount
                }
            }
            // pile01 was cleared above, so only the survivors of step 3 are put back, in their
            // original order.
            notificationsQueue.addAll(pile01)
        } else {
            notificationsQueue.addAll(pile02)
        }
    }

    // MARK: "Rationale Dialog" SUPPRESSING FEATURE
    // returns true while the last response to the rationale dialog for the given type is too recent
    @Suppress("KotlinConstantConditions")
    internal fun suppressRationaleDialog(notificationType: NotificationType): Boolean {
        // Each type has its own last-response time and minimum wait: 1 day for FCM and 7 days for
        // STATS and RATE_APP. The returned flag goes into the PermissionRequest published by
        // beginPostNotifPermCheck and by the result handler.
        return when (notificationType) {
            NotificationType.FCM -> {
                try {
                    if ("totalcontentblockGalaxystore".contains("beta")) {
                        // minutes for beta
                        !MiscellaneousHelpers.timeToNowNumMinsHavePassed(
                            MySettings.pNotifPermRatDgLastRespTime,
                            MIN_DAYS_TO_SUPPRESS_PUSH_NOTIFICATIONS_RATIONALE_DIALOG
                        )
                    } else {
                        // days otherwise
                        !MiscellaneousHelpers.timeToNowNumDaysHavePassed(
                            MySettings.pNotifPermRatDgLastRespTime,
                            MIN_DAYS_TO_SUPPRESS_PUSH_NOTIFICATIONS_RATIONALE_DIALOG
                        )
                    }
                } catch (e: RuntimeException) {
                    Log.d(
                        TAG,
                        "Unexpected condition encountered. MySettings.pNotifPermRatDgLastRespTime = ${MySettings.pNotifPermRatDgLastRespTime} "
                    )
                    // If the stored time cannot be evaluated, the method returns false, so the
                    // rationale dialog is not suppressed. The same fallback applies to the other
                    // two types.
                    return false
                }
            }

            NotificationType.STATS -> {
                try {
                    if ("totalcontentblockGalaxystore".contains("beta")) {
                        // minutes for beta
                        !MiscellaneousHelpers.timeToNowNumMinsHavePassed(
                            MySettings.sNotifPermRatDgLastRespTime,
                            MIN_DAYS_TO_SUPPRESS_STATS_NOTIFICATIONS_RATIONALE_DIALOG
                        )
                    } else {
                        // days otherwise
                        !MiscellaneousHelpers.timeToNowNumDaysHavePassed(
                            MySettings.sNotifPermRatDgLastRespTime,
                            MIN_DAYS_TO_SUPPRESS_STATS_NOTIFICATIONS_RATIONALE_DIALOG
                        )
                    }
                } catch (e: RuntimeException) {
                    Log.d(
                        TAG,
                        "Unexpected condition encountered. MySettings.sNotifPermRatDgLastRespTime = ${MySettings.sNotifPermRatDgLastRespTime} "
                    )
                    return false
                }
            }

            NotificationType.RATE_APP -> {
                try {
                    if ("totalcontentblockGalaxystore".contains("beta")) {
                        // minutes for beta
                        !MiscellaneousHelpers.timeToNowNumMinsHavePassed(
                            MySettings.rNotifPermRatDgLastRespTime,
                            MIN_DAYS_TO_SUPPRESS_RATING_NOTIFICATIONS_RATIONALE_DIALOG
                        )
                    } else {
                        // days otherwise
                        !MiscellaneousHelpers.timeToNowNumDaysHavePassed(
                            MySettings.rNotifPermRatDgLastRespTime,
                            MIN_DAYS_TO_SUPPRESS_RATING_NOTIFICATIONS_RATIONALE_DIALOG
                        )
                    }
                } catch (e: RuntimeException) {
                    Log.d(
                        TAG,
                        "Unexpected condition encountered. MySettings.rNotifPermRatDgLastRespTime = ${MySettings.rNotifPermRatDgLastRespTime} "
                    )
                    return false
                }
            }
        }
    }

    /**
     * These day counts are passed to the MiscellaneousHelpers checks in suppressRationaleDialog.
     * For example, a STATS response 3 days ago falls inside the 7-day window, so the rationale
     * dialog is suppressed.
     */
    private const val MIN_DAYS_TO_SUPPRESS_PUSH_NOTIFICATIONS_RATIONALE_DIALOG = 1
    private const val MIN_DAYS_TO_SUPPRESS_STATS_NOTIFICATIONS_RATIONALE_DIALOG = 7
    private const val MIN_DAYS_TO_SUPPRESS_RATING_NOTIFICATIONS_RATIONALE_DIALOG = 7

    // endregion PERMISSION QUEUE HANDLING

    private const val TAG = "NotificationsHelper"

}
