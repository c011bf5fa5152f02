package com.ts.sscore

/**
 * Affiliate tracking data stored in UserDetails and sent with auth and user requests.
 */
class AffiliateTracking
