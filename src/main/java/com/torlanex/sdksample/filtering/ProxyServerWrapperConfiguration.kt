/*
 * Read-only holder of proxy settings: HTTPS and logging flags, application id, integer-keyed
 * filter rules and filtered apps.
 */
package com.torlanex.sdksample.filtering

class ProxyServerWrapperConfiguration(
    val httpsOpportunistic: Boolean,
    val httpsFilteringEnabled: Boolean,
    val isRemovedHtmlLogEnabled: Boolean,
    val applicationId: String,
    val filterRules: Map<Int, String>,
    val isBrowsingSecurityEnabled: Boolean,
    val httpsFilteredApps: String
)
