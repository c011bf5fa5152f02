package com.ts.sscore.messages

/**
 * Published when the plan's pre-renewal eligibility differs from the stored value.
 */
data class PreRenewalChanged(val preRenewalEligible: Boolean)
