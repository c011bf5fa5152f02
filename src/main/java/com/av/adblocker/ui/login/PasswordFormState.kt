package com.av.adblocker.ui.login

/**
 * Validation state of the password form fields.
 * - FALSE [isDataValid]: input not valid
 * - TRUE [isDataValid]: valid input
 */
data class PasswordFormState(
    val currentPasswordError: String? = null,
    val newPasswordError: String? = null,
    val confirmPasswordError: String? = null,
    val isDataValid: Boolean = false
)
