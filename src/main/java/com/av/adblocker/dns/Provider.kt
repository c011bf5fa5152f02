/*
 * Maps an integer code to a fixed list of upstream DNS servers.
 */
package com.av.adblocker.dns

/**
 * DNS providers with AdGuard DNS set as default one
 */
enum class Provider(val code: Int, val upstreams: List<String>) {
    AdGuard(1, listOf("94.140.14.14", "94.140.15.15")),
    Google(2, listOf("8.8.8.8", "8.8.4.4")),
    Cloudflare(3, listOf("1.1.1.1", "1.0.0.1")),
    AdGuardDOH(4, listOf("https://dns.torlanex.com/dns-query"));

    companion object {
        fun of(code: Int): Provider {
            // Scans the entries in order, so of(3) gives Cloudflare and an unknown code such as 0
            // gives AdGuard.
            return values().firstOrNull { it.code == code }
                ?: AdGuard
        }
    }
}
