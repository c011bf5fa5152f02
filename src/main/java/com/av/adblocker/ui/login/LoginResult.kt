package com.av.adblocker.ui.login

/**
 * Authentication result : success (user details) or error message.
 */
data class LoginResult(
    val success: LoggedInUserView? = null,
    val error: String? = null,
    val errorWithTokenLogin: Boolean = false,
    val field: Int? = null
)
