/*
 * Extracts the host from a URL string, returning null for empty input, for input with no "//", or
 * after logging any exception, and holds listen-port and loopback-address constants.
 */
package com.av.adblocker.filtering

import org.apache.commons.lang3.StringUtils
import org.slf4j.LoggerFactory

object UrlUtils {
    private val LOG = LoggerFactory.getLogger(UrlUtils::class.java)

    fun getHost(url: String): String? {
        return try {
            if (StringUtils.isEmpty(url)) {
                return null
            }
            val doubleSlashIndex = url.indexOf("//")
            if (doubleSlashIndex == -1) return null
            var slashIndex = url.indexOf("/", doubleSlashIndex + 2)
            var questionMarkIndex = url.indexOf("?", doubleSlashIndex + 2)
            var colonIndex = url.indexOf(":", doubleSlashIndex + 2)
            if (questionMarkIndex > 0 && (questionMarkIndex < slashIndex || slashIndex == -1)) {
                slashIndex = questionMarkIndex
            }
            if (colonIndex > 0 && (colonIndex < slashIndex || slashIndex == -1)) {
                slashIndex = colonIndex
            }
            if (slashIndex == -1) {
                url.substring(doubleSlashIndex + 2)
            } else {
                url.substring(
                    doubleSlashIndex + 2,
                    slashIndex,
                )
            }
        } catch (e: Exception) {
            LOG.warn("Cannot extract host from {}\n", url, e)
            null
        }
    }

    // region Configurations
    const val DEFAULT_LISTEN_PORT = 0
    const val LOCALHOST_ADDRESS = "127.0.0.1"
    //endregion
}
