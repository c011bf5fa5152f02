/*
 * Lists the kinds of notification a CoreContent can carry.
 */
package com.av.adblocker.notification

enum class NotificationType {
    FCM,
    STATS,
    RATE_APP,
}
