package com.av.adblocker.loadables

import com.chibatching.kotpref.KotprefModel

/**
 * Preference-backed store for API, SSO, VPN and push credentials.
 */
object ApiCredentials : KotprefModel() {

    val TAG = "ApiCredentials"

    /**
     * Kotpref keys each entry by its property name, so renaming a property loses the stored value.
     */
    var PasswordSecure by stringPref()
    var EncryptedToken by stringPref()
    var EncryptedSharedSecret by stringPref()
    var EncryptedVpnCertificate by stringPref()
    var EncryptedVpnPassword by stringPref()
    var EncryptedVpnIkevPassword by stringPref()
    var EncryptedSSOToken by stringPref()
    // Held in memory only, not persisted
    var SSOExpiryTimestamp: Int = 0
    var SSOQueryParam by stringPref()

    var EncryptedPushToken by stringPref()
    /**
     * Reads 0 until an expiry has been stored.
     */
    var PushTokenExpiryTimestamp by longPref(0)
    var PushChannel by stringPref()
    var id by stringPref()

}
