/*
 * Formats a socket address as an "ip:port" string, putting IPv6 hosts in brackets, and turns raw
 * address bytes into an InetAddress, rethrowing any failure as a RuntimeException.
 */
package com.torlanex.sdksample.filtering

import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Arrays
import kotlin.text.Regex

object IpAddressUtils {
    fun toString(inetSocketAddress: InetSocketAddress?): String? {
        if (inetSocketAddress == null) {
            return null
        }

        // An unresolved address has no InetAddress, so its host string is used instead.
        var ip = inetSocketAddress.address?.hostAddress ?: inetSocketAddress.hostString
        val port = inetSocketAddress.port
        if (inetSocketAddress.address is Inet6Address) {
            // A run of two or more ":0" groups is collapsed to "::", for example
            // "fe80:0:0:0:1:2:3:4" becomes "fe80::1:2:3:4".
            val matchResult = Regex("((?::0\\b){2,}):?(?!\\S*\\b\\1:0\\b)(\\S*)").replace(ip, "::$2")
            ip = "[$matchResult]"
        }
        return "$ip:$port"
    }

    fun getByIpAddress(address: ByteArray?): InetAddress {
        try {
            return InetAddress.getByAddress(address)
        } catch (e: Exception) {
            throw RuntimeException("Cannot create InetAddress for " + Arrays.toString(address))
        }
    }
}
