package com.ts.sscore

/**
 * One entry of GetAddonsResponse.addons, keyed by the addon code (e.g. "ADBLOC").
 */
data class Addon(val currencySymbol: String?)
