/*
 * Enumerates where a login was opened from: paywall, settings, or unset.
 */
package com.av.adblocker.ui.login

enum class LoginSource {
    PAYWALL,
    SETTINGS,
    UNSET
}
