/*
 * Settings read once by the ProxyServerWrapper constructor; httpsFilteredApps is newline-separated
 * package text that is parsed there.
 */
package com.av.adblocker.filtering

class ProxyServerWrapperConfiguration(
    val httpsOpportunistic: Boolean,
    val httpsFilteringEnabled: Boolean,
    val isRemovedHtmlLogEnabled: Boolean,
    val applicationId: String,
    val filterRules: Map<Int, String>,
    val isBrowsingSecurityEnabled: Boolean,
    val httpsFilteredApps: String,
)
