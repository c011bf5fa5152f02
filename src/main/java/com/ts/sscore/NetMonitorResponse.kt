/*
 * Holds per-category monitoring flags that start false and that outside code can only read, since
 * every setter is private; sso is a fixed empty string.
 */
package com.ts.sscore

/**
 * Monitor Response
 */
class NetMonitorResponse {
    var bankAccountStatus: Boolean = false
        private set
    var creditCardStatus: Boolean = false
        private set
    var driversLicenseStatus: Boolean = false
        private set
    var emailAddressStatus: Boolean = false
        private set
    var passportStatus: Boolean = false
        private set
    var phoneNumberStatus: Boolean = false
        private set
    val sso: String = ""
}
