/*
 * Message carrying an account's last update time and its recheck interval.
 */
package com.ts.sscore.messages

data class AccountLastUpdated(
        val lastUpdateTime : Long,
        val recheckInterval: Int
)
