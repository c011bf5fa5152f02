/*
 * Mutable holder for upstream, bootstrap and fallback DNS server lists plus blocking options.
 */
package com.torlanex.sdksample.dns

class DnsConfiguration(
    var upstreams: List<String>,
    var bootstrapDns: List<String>,
    var fallbackDns: List<String>
) {

    var blockType = 0
    var timeout: Long = 0
    var filters: Map<Int, String>? = null
}
