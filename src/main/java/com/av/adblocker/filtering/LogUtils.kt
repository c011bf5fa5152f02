/*
 * Builds one debug log line for each processed proxy request event, and only when debug logging is
 * on. The line holds, in order, the connection and session ids, the method, the status code, the
 * quoted target, the quoted referrer, any applied rules, the safe-browsing flag, then the app, the
 * process id, the timing and the byte counts.
 */
package com.av.adblocker.filtering

import com.torlanex.corelibs.proxy.RequestProcessedEvent
import org.apache.commons.lang3.StringUtils.defaultIfEmpty
import org.apache.commons.lang3.StringUtils.isNotEmpty
import org.slf4j.LoggerFactory

object LogUtils {

    private val LOG = LoggerFactory.getLogger(LogUtils::class.java)

    fun logRequest(connectionId: Long, event: RequestProcessedEvent) {
        // Returns before any string building, so the method costs almost nothing when debug is
        // off.
        if (!LOG.isDebugEnabled)
            return

        val sb = StringBuilder()
        // A connection id of 0 falls back to the session id: connectionId=0 with sessionId=42
        // gives "TCP id=42 sess=42". An empty HTTP method prints as CONNECT.
        sb.append("TCP id=")
                .append(if (connectionId == 0L) event.sessionId else connectionId)
                .append(" sess=")
                .append(event.sessionId)
                .append(" ")
                .append(defaultIfEmpty(event.httpMethod, "CONNECT"))
                .append(" ")
                .append(event.responseStatusCode)
                .append(" ")
                .append(" \"")

        // The target is the request URL if present, else the host, else the remote address;
        // IpAddressUtils puts IPv6 addresses in brackets.
        if (isNotEmpty(event.requestUrl)) {
            sb.append(event.requestUrl)
        } else if (isNotEmpty(event.host)) {
            sb.append(event.host)
        } else {
            sb.append(IpAddressUtils.toString(event.remoteAddress))
        }

        sb.append("\"")
                .append(" \"")
                .append(defaultIfEmpty(event.referrerUrl, ""))
                .append("\"")

        event.appliedRules?.let {
            // At most one of these is printed, and the URL rule wins over the referrer rule.
            if (it.url != null) {
                sb.append(" rule=")
                        .append(it.url)
            } else if (it.referrer != null) {
                sb.append(" referrerRule=")
                        .append(it.referrer)
            }

            // Each CSP, replace and stealth rule gets its own labelled pair, so several rules give
            // repeated keys.
            it.csp?.let {
                for (csp in it) {
                    sb.append(" cspRule=")
                            .append(csp)
                }
            }

            it.replace?.let {
                for (replace in it) {
                    sb.append(" replaceRule=")
                            .append(replace)
                }
            }

            it.stealth?.let {
                for (stealth in it) {
                    sb.append(" stealthRule=")
                            .append(stealth)
                }
            }
        }

        // Appended only when the flag is set, so it always reads "sbHit=true".
        if (event.safebrowsingHit) {
            sb.append(" sbHit=")
                    .append(event.safebrowsingHit)
        }

        // The trailing fields have no labels: app name, process id in parentheses, elapsed ms,
        // bytes sent, bytes received.
        sb.append(" ")
                .append(event.appName)
                .append(" (")
                .append(event.processId)
                .append(")")
                .append(" ")
                .append(event.elapsed)
                .append("ms")
                .append(" ")
                .append(event.bytesSent)
                .append(" ")
                .append(event.bytesReceived)

        LOG.debug(sb.toString())
    }

}
