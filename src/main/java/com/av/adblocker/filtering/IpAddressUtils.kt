package com.av.adblocker.filtering

import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress

object IpAddressUtils {

    /**
     * Formats the given [inetSocketAddress] to string.
     * Removes zeroes from the IPv6 address.
     */
    fun toString(inetSocketAddress: InetSocketAddress?): String? {
        inetSocketAddress ?: return null

        var address = inetSocketAddress.address?.hostAddress ?: inetSocketAddress.hostString
        val port = inetSocketAddress.port
        inetSocketAddress.address?.run {
            // Shorten zero IPv6 address to display it in a more compact notation
            if (this is Inet6Address) {
                // The first run of two or more ":0" groups collapses to "::". Brackets keep the
                // port separator unambiguous. Example: "fe80:0:0:0:0:0:0:1" with port 443 gives
                // "[fe80::1]:443".
                address = "[" + address?.replace(Regex("""((?::0\b){2,}):?(?!\S*\b\1:0\b)(\S*)"""), "::$2") + "]"
            }
        }
        return "$address:$port"
    }

    fun getByIpAddress(address: ByteArray): InetAddress =
        try {
            // Only 4-byte or 16-byte arrays are accepted. Any other length ends in the
            // RuntimeException below.
            InetAddress.getByAddress(address)
        } catch (e: Exception) {
            throw RuntimeException("Cannot create InetAddress for ${address.contentToString()}")
        }
}
