/*
 * Builds one debug log line for each processed proxy request, and does nothing when debug logging
 * is off. The line holds the connection and session ids, method, status, target, referrer, applied
 * rules, safe-browsing hit, app, process id, elapsed time and byte counts.
 */
package com.torlanex.sdksample.filtering

import com.torlanex.corelibs.proxy.RequestProcessedEvent
import org.apache.commons.lang3.StringUtils
import org.slf4j.LoggerFactory

object LogUtils {
    private val LOG = LoggerFactory.getLogger(LogUtils::class.java)

    fun logRequest(connectionId: Long, event: RequestProcessedEvent) {
        if (!LOG.isDebugEnabled) {
            return
        }

        val logMessage = StringBuilder().apply {
            // A connection id of 0 means there is none, so the session id is printed in its place.
            append("TCP id=").append(if (connectionId == 0L) event.sessionId else connectionId)
            append(" sess=").append(event.sessionId)
            // An empty HTTP method is shown as CONNECT.
            append(" ").append(StringUtils.defaultIfEmpty(event.httpMethod, "CONNECT"))
            append(" ").append(event.responseStatusCode)
            append("  \"")
            // The quoted target falls back from the request URL to the host, and then to the
            // formatted remote address.
            if (StringUtils.isNotEmpty(event.requestUrl)) {
                append(event.requestUrl)
            } else if (StringUtils.isNotEmpty(event.host)) {
                append(event.host)
            } else {
                append(IpAddressUtils.toString(event.remoteAddress))
            }
            append("\" \"")
            append(StringUtils.defaultIfEmpty(event.referrerUrl, ""))
            append("\"")
            if (event.appliedRules != null) {
                // Only one of the URL rule and the referrer rule is printed, and the URL rule
                // wins.
                if (event.appliedRules!!.url != null) {
                    append(" rule=").append(event.appliedRules!!.url)
                } else if (event.appliedRules!!.referrer != null) {
                    append(" referrerRule=").append(event.appliedRules!!.referrer)
                }
                if (event.appliedRules!!.csp != null) {
                    // Each CSP, replace and stealth rule is appended as its own key=value token.
                    for (csp in event.appliedRules!!.csp!!) {
                        append(" cspRule=").append(csp)
                    }
                }
                if (event.appliedRules!!.replace != null) {
                    for (replace in event.appliedRules!!.replace!!) {
                        append(" replaceRule=").append(replace)
                    }
                }
                if (event.appliedRules!!.stealth != null) {
                    for (stealth in event.appliedRules!!.stealth!!) {
                        append(" stealthRule=").append(stealth)
                    }
                }
            }
            // The sbHit token is written only when the flag is true.
            if (event.safebrowsingHit) {
                append(" sbHit=").append(event.safebrowsingHit)
            }
            append(" ").append(event.appName).append(" (").append(event.processId).append(") ")
                .append(event.elapsed).append("ms ").append(event.bytesSent).append(" ").append(event.bytesReceived)
        }

        LOG.debug(logMessage.toString())
    }
}
