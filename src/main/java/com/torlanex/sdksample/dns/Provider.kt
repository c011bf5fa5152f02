/*
 * Ties each selectable DNS provider to the integer code that Preferences saves and to its upstream
 * servers, given as plain addresses or one URL.
 */
package com.torlanex.sdksample.dns

enum class Provider(val code: Int, val upstreams: List<String>) {
    AdGuard(
        code = 1,
        upstreams = listOf(
            "94.140.14.14",
            "94.140.15.15",
        )
    ),
    Google(
        code = 2,
        upstreams = listOf(
            "8.8.8.8",
            "8.8.4.4"
        )
    ),
    Cloudflare(
        code = 3,
        upstreams = listOf(
            "1.1.1.1",
            "1.0.0.1"
        )
    ),
    AdGuardDOH(
        code = 4,
        upstreams = listOf(
            "https://dns.torlanex.com/dns-query",
        )
    );

    companion object {
        /**
         * Linear search by code; any unmatched code, such as 0 or 99, returns AdGuard rather than
         * throwing.
         */
        fun of(code: Int): Provider {
            return values().firstOrNull { it.code == code } ?: AdGuard
        }
    }
}
