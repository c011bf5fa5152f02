/*
 * Holds a mutable DNS setup. The three server lists are fixed at construction, and block type,
 * timeout and filters start at 0, 0 and null. Every value is read and replaced only through its
 * get/set pair, with no checks on the values.
 */
package com.av.adblocker.dns

/**
 * DNS configuration description:
 * upstreams - list of main DNS servers, required
 * bootstrapDns - list of bootstrap DNS servers
 * fallbackDns - list of fallback DNS servers
 * blockType - DNS blocking type
 */
class DnsConfiguration(
        private var upstreams: List<String>,
        private var bootstrapDns: List<String>,
        private var fallbackDns: List<String>
) {

    /**
     * Stays 0 until setBlockType is called, and the setter accepts any Int.
     */
    private var blockType = 0
    private var timeout: Long = 0
    /**
     * Null until setFilters is called, so callers of getFilters must handle null.
     */
    private var filters: Map<Int, String>? = null


    fun getUpstreams(): List<String> {
        return upstreams
    }

    fun setUpstreams(upstreams: List<String>) {
        // Keeps the caller's list reference as given, without copying it.
        this.upstreams = upstreams
    }

    fun getBootstrapDns(): List<String> {
        return bootstrapDns
    }

    fun setBootstrapDns(bootstrapDns: List<String>) {
        this.bootstrapDns = bootstrapDns
    }

    fun getFallbackDns(): List<String> {
        return fallbackDns
    }

    fun setFallbackDns(fallbackDns: List<String>) {
        this.fallbackDns = fallbackDns
    }

    fun getBlockType(): Int {
        return blockType
    }

    fun setBlockType(blockType: Int) {
        this.blockType = blockType
    }

    fun getTimeout(): Long {
        return timeout
    }

    fun setTimeout(timeout: Long) {
        this.timeout = timeout
    }

    fun getFilters(): Map<Int, String>? {
        return filters
    }

    fun setFilters(filters: Map<Int, String>?) {
        this.filters = filters
    }
}
