package com.av.adblocker.notification

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Runs the one-hour "RateAppNotification" work queued by NotificationsHelper and posts the rate-app
 * notification (id 2) whose tap opens MainActivity with SHOW_RATINGS_DIALOG. It fails when no
 * content is waiting to be shown.
 */
class ShowRatingNotificationWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        return if (NotificationsHelper.showRateAppNotification()) Result.success() else Result.failure()
    }
}
