/*
 * Pulls the host out of a URL string by plain index searches rather than a full parser.
 */
package com.torlanex.sdksample.filtering

import org.apache.commons.lang3.StringUtils
import org.slf4j.LoggerFactory

object UrlUtils {
    private val LOG = LoggerFactory.getLogger(UrlUtils::class.java)

    const val DEFAULT_LISTEN_PORT = 0
    const val LOCALHOST_ADDRESS = "127.0.0.1"


    /**
     * Extracts the host from the specified URL
     *
     * @param url URL string
     * @return Returns the host for the URL
     */
    fun getHost(url: String): String? {
        try {
            if (StringUtils.isEmpty(url)) return null
            var pos = url.indexOf("//")
            if (pos == -1) {
                return null
            }
            pos += 2
            val pathPos = url.indexOf("/", pos)
            val questionPos = url.indexOf("?", pos)
            var pathOrQueryPos = pathPos
            if (questionPos > 0 && (questionPos < pathPos || pathPos == -1)) {
                pathOrQueryPos = questionPos
            }
            val portPos = url.indexOf(":", pos)
            if (portPos > 0 && (portPos < pathOrQueryPos || pathOrQueryPos == -1)) {
                pathOrQueryPos = portPos
            }
            return if (pathOrQueryPos == -1) url.substring(pos) else url.substring(pos, pathOrQueryPos)
        } catch (ex: Exception) {
            LOG.warn("Cannot extract host from {}\n", url, ex)
            return null
        }
    }
}
