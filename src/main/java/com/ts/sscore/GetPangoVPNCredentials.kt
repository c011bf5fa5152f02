/*
 * Builds the pangovpn endpoint with a fresh query flag.
 */
package com.ts.sscore

// Retrieve PangoVPN credentials
class GetPangoVPNCredentials(@Transient val fresh: Boolean? = null) : IProtectedRequest<PangoVPNCredentialsResponse> {
    /**
     * Only fresh == true gives fresh=1; null or false gives fresh=0.
     */
    override val endpoint: String get() {
        val freshValue = if (fresh == true) "1" else "0"
        return "pangovpn?fresh=$freshValue"
    }
    override val method get() = 0
}
