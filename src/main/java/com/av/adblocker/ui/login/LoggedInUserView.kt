package com.av.adblocker.ui.login

/**
 * User details shown after a successful login.
 */
data class LoggedInUserView(
    val displayName: String
)
