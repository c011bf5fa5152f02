/*
 * Holds one IAllowedDomains provider; each registration replaces it, null before any.
 */
package com.torlanex.sdksample.utils

// Service locator for any provider
@Suppress("unused")
object AllowedDomainServiceLocator {
    var provider: IAllowedDomains? = null
        private set

    fun registerProvider(provider: IAllowedDomains) {
        this.provider = provider
    }
}
