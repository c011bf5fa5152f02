/*
 * Holds one IAllowedApps provider; each registration replaces it, null before any.
 */
package com.torlanex.sdksample.utils

// Service locator for any provider
@Suppress("unused")
object AllowedAppsServiceLocator {
    var provider: IAllowedApps? = null
        private set

    fun registerProvider(provider: IAllowedApps) {
        this.provider = provider
    }
}
