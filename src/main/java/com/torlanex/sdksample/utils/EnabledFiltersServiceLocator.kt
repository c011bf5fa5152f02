/*
 * Holds one IEnabledFilters provider; each registration replaces it, null before any.
 */
package com.torlanex.sdksample.utils

// Service locator for any provider
@Suppress("unused")
object EnabledFiltersServiceLocator {
    var provider: IEnabledFilters? = null
        private set

    fun registerProvider(provider: IEnabledFilters) {
        this.provider = provider
    }
}
