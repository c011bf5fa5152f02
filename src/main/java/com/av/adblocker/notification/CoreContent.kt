/*
 * Groups what a notification needs: its type, title, body and optional launch Intent.
 */
package com.av.adblocker.notification

import android.content.Intent

data class CoreContent(
    val notificationType: NotificationType,
    val title: String,
    val body: String,
    val intentForPi: Intent?
)
