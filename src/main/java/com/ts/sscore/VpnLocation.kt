/*
 * Describes one VPN location. Its coordinates are derived from latLong on every read, with 0.0
 * used when asLatLong yields null. The display name is passed through L.t.
 */
package com.ts.sscore

import com.quavero.utilizr.GetText.L

data class VpnLocation(
    val countryCode: String,
    val hostname: String,
    val locationName: String,
    val nodeData: List<NodeData>,
    val nodes: List<String>,
    val latLong: String
) {
    val latitude: Double
        get() = latLong.asLatLong()?.get(0) ?: 0.0

    val longitude: Double
        get() = latLong.asLatLong()?.get(1) ?: 0.0

    val localisedLocationName: String
        get() = L.t(locationName)
}
