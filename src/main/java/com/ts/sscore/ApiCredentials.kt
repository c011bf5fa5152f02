package com.ts.sscore

import com.chibatching.kotpref.KotprefModel

@Suppress("unused")
object ApiCredentials : KotprefModel() {
    val TAG = "ApiCredentials"

    /**
     * Kotpref stores these in preferences, so an unset timestamp reads as 0 and cannot be told
     * apart from a stored zero.
     */
    var SSOExpiryTimestamp by longPref()
    var PasswordSecure by stringPref()
    var EncryptedToken by stringPref()
    var EncryptedSharedSecret by stringPref()
    var EncryptedVpnCertificate by stringPref()
    var EncryptedVpnPassword by stringPref()
    var EncryptedVpnIkevPassword by stringPref()
    var EncryptedSSOToken by stringPref()
    var SSOQueryParam by stringPref()
    var EncryptedPushToken by stringPref()
    var PushTokenExpiryTimestamp by longPref()
    var PushChannel by stringPref()

    var id by stringPref()
}
