/*
 * Gives the extra filter-list ids of FiltersService top-level names in this package, so code here
 * can use them without importing the engine class. Being const val, each takes FiltersService's
 * compile-time value and is inlined where it is used, so within one build these names and
 * FiltersService's own can never disagree.
 */
package com.av.adblocker

import com.torlanex.sdksample.FiltersService

// Ids of the filter lists beyond the engine's own (base, tracking, social, annoyances, mobile ads);
// the values live in FiltersService.
const val EASY_LIST_FILTER_ID = FiltersService.EASY_LIST_FILTER_ID
const val EASY_PRIVACY_FILTER_ID = FiltersService.EASY_PRIVACY_FILTER_ID
const val FAN_BOY_SOCIAL_BLOCK_LIST_FILTER_ID = FiltersService.FAN_BOY_SOCIAL_BLOCK_LIST_FILTER_ID
const val WEB_ANNOYANCE_ULTRA_LIST_FILTER_ID = FiltersService.WEB_ANNOYANCE_ULTRA_LIST_FILTER_ID
const val PETER_LOWE_BLOCK_LIST_FILTER_ID = FiltersService.PETER_LOWE_BLOCK_LIST_FILTER_ID
const val WARNING_REMOVAL_LIST_FILTER_ID = FiltersService.WARNING_REMOVAL_LIST_FILTER_ID
const val ONLINE_MALICIOUS_LIST_FILTER_ID = FiltersService.ONLINE_MALICIOUS_LIST_FILTER_ID
const val SPAM_FILTER_ID = FiltersService.SPAM_FILTER_ID
const val FAN_BOY_ENHANCED_TRACKING_LIST_FILTER_ID = FiltersService.FAN_BOY_ENHANCED_TRACKING_LIST_FILTER_ID
const val COOKIES_FILTER_ID = FiltersService.COOKIES_FILTER_ID
const val EASY_LIST_COOKIES_FILTER_ID = FiltersService.EASY_LIST_COOKIES_FILTER_ID
