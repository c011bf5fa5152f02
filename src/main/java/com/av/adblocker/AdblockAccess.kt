package com.av.adblocker

import com.ts.sscore.UserAccount
import java.util.Date
import kotlin.math.ceil

private const val DAY_MILLIS = 24 * 60 * 60 * 1000.0

/**
 * A free plan cannot use adblock; a paid or trial plan can while it has not expired (the end date
 * is in the future and the status is not expired, cancelled or suspended).
 */
fun canUseAdblock(account: UserAccount): Boolean {
    return account.isPaidAndNotExpired()
}

@JvmName("canUseAdblockExtension")
fun UserAccount.canUseAdblock(): Boolean = canUseAdblock(this)

/**
 * Null unless the plan is a trial. Otherwise the days left until the plan's end, counting a part
 * day as a whole one: 1 means it ends today, 0 or less that it has expired.
 */
fun trialDaysRemaining(account: UserAccount): Int? {
    if (!account.isEvaluationTrial) return null
    return ceil((account.planExpires - Date().time) / DAY_MILLIS).toInt()
}
