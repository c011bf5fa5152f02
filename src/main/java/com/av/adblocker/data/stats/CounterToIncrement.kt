package com.av.adblocker.data.stats

/**
 * The today counters of PerformanceStatsForUserAttention that a blocked request raises.
 */
enum class CounterToIncrement {
    TotalAdsBlockedToday,
    TotalTrackersBlockedToday,
    TotalWebRequestsBlockedToday,
    TotalDnsRequestsBlockedToday,
}
