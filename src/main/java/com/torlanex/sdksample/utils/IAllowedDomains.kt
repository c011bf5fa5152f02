package com.torlanex.sdksample.utils

/**
 * Interface for getting allowed domains list.
 */
interface IAllowedDomains {
    /**
     * Domains on the allow list.
     */
    val domains: List<String>
}
