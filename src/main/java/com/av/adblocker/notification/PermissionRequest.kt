package com.av.adblocker.notification

/**
 * RxBus message asking the activity on screen for the notification permission before a
 * notification of notificationType is shown. With suppressRationaleDialog the rationale dialog is
 * skipped (its last answer is too recent); askUser false only reports the current grant. The
 * answer comes back as a PermissionResult.
 */
data class PermissionRequest(
    val notificationType: NotificationType,
    val suppressRationaleDialog: Boolean,
    val askUser: Boolean
)
