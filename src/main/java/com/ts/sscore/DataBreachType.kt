/*
 * Names the kinds of breach, with UNKNOWN as the fallback when no type is given.
 */
package com.ts.sscore

enum class DataBreachType {
    SINGLE_WEBSITE,
    DATA_DUMP,
    EMAIL_ONLY,
    UNKNOWN
}
