/*
 * Holds credential, token and expiry values as Kotpref preference properties, so each read or
 * write goes to stored preferences; ApiRequests fills many of them from API responses.
 */
package com.ts.sscore

import com.chibatching.kotpref.KotprefModel

@Suppress("unused")
object ApiCredentials : KotprefModel() {
    val TAG = "ApiCredentials"

    /**
     * Wall-clock milliseconds after which the SSO token should be refreshed; 0 when no login
     * response arrived.
     */
    var SSOExpiryTimestamp by longPref()
    var passwordSecure by stringPref()
    var encryptedToken by stringPref()
    var encryptedSharedSecret by stringPref()
    var encryptedVpnCertificate by stringPref()
    var EncryptedVpnPassword by stringPref()
    var EncryptedVpnIkevPassword by stringPref()
    var encryptedSSOToken by stringPref()
    var SSOQueryParam by stringPref()
    var encryptedPushToken by stringPref()
    var pushTokenExpiryTimestamp by longPref()
    var pushChannel by stringPref()

    var id by stringPref()
}
