package com.av.adblocker.notification

/**
 * RxBus answer to a PermissionRequest; NotificationsHelper shows or drops the head of its queue.
 */
data class PermissionResult(val granted: Boolean)
