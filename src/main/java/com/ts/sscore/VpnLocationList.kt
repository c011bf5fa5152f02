/*
 * Keeps the VPN location list as one JSON string in a Kotpref string preference: `update` encodes
 * and stores it, and the `locations` getter decodes it again on every read. `update` writes under
 * a lock on this object and then publishes a `VpnLocationsUpdatedMessage` on RxBus. `getLocation`
 * and `nearestServer` both go through `locations`, so each call parses the stored JSON anew.
 */
package com.ts.sscore

import android.location.Location
import com.chibatching.kotpref.KotprefModel
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.quavero.utilizr.eventBus.RxBus
import com.ts.sscore.messages.VpnLocationsUpdatedMessage
import java.util.Date

object VpnLocationList : KotprefModel() {
    /**
     * The same instance encodes and decodes, so any Date values round-trip in this one pattern.
     */
    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()

    // JSON-serialized list of VpnLocation
    var LocationsStore by stringPref()

    val locations: List<VpnLocation>
        get() {
            val type = object : TypeToken<List<VpnLocation>>() {
            }.type
            val empty = listOf<VpnLocation>()

            // An empty store yields an empty list without calling Gson.
            if (LocationsStore.isNotEmpty()) {
                return gson.fromJson(LocationsStore, type)
            }

            return empty
        }

    fun update(newData: List<VpnLocation>) {
        synchronized(this) {
            this.LocationsStore = gson.toJson(newData)
        }

        // Published after the lock is released; the time is the current epoch in milliseconds.
        RxBus.publish(VpnLocationsUpdatedMessage(Date().time))
    }

    fun getLocation(locationId: String): VpnLocation? {
        if (locations.isEmpty()) return null

        for (location in locations) {
            // Matches on `locationName`; with duplicates, the first entry in list order wins.
            if (location.locationName == locationId) {
                return location
            }
        }

        return null
    }

    val nearestServer: VpnLocation?
        get() {
            val locations = locations
            var nearestServer: VpnLocation? = null
            if (locations.isNotEmpty()) {
                nearestServer = locations[0]
                if (locations.size > 1) {
                    // With no user location, distances are measured from a fresh Location, which
                    // Android sets to 0,0.
                    var lowestDistance =
                        nearestServer.toAndroidLocation().distanceTo(UserDetails.vpnUserLocation ?: Location(null as String?))
                    for (x in 1 until locations.size) {
                        val latestServerDistance =
                            locations[x].toAndroidLocation().distanceTo(UserDetails.vpnUserLocation ?: Location(null as String?))
                        // The strict comparison keeps the earlier server on ties.
                        if (lowestDistance > latestServerDistance) {
                            lowestDistance = latestServerDistance
                            nearestServer = locations[x]
                        }
                    }
                }
            }
            return nearestServer
        }
}
