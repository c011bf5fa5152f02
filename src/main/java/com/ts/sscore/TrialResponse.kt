/*
 * Trial record whose created and updated dates stay null unless set inside the class.
 */
package com.ts.sscore

import java.util.Date

/**
 * Trial Response
 */
data class TrialResponse(
        val id: Int,
        val userId: Int,
        val product: String,
        val expiry: Date
) {
    var created: Date? = null
        private set
    var updated: Date? = null
        private set
}
