/*
 * Holds the signed-in user's details as one process-wide object whose delegated properties are
 * stored through Kotpref. Trial and affiliate data are kept as JSON strings and converted by the
 * shared Gson instance in the trials and affiliateTracking properties. VpnUserLatLong and
 * recentlySetEmail are plain fields, so they live only in memory. vpnUserLocation re-parses
 * VpnUserLatLong each time it is read.
 */
package com.ts.sscore

import android.location.Location
import android.location.LocationManager
import android.util.Log
import com.chibatching.kotpref.KotprefModel
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** A singleton to hold user specific details  */
object UserDetails : KotprefModel() {
    @Transient
    private val TAG = "UserDetails"

    /**
     * Any Date fields in the stored JSON are read and written in the yyyy-MM-dd HH:mm:ss form.
     */
    @Transient
    private val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd HH:mm:ss")
        .create()

    var id by stringPref()
    var Jwt by stringPref()
    var name by stringPref()
    var emailAddress by stringPref()
    var displayEmail by stringPref()
    var VPNUsername by stringPref()
    var VPNJwtExpiry by longPref()
    var VPNIkevUsername by stringPref()
    var affiliateTrackingStore by stringPref()
    var trialsStore by stringPref()
    var affiliateId by stringPref()
    var childDomain by stringPref()
    /**
     * Expected as "latitude,longitude", e.g. "51.5,-0.12".
     */
    var VpnUserLatLong = ""
    var isGroupUser by booleanPref()
    var isVerified by booleanPref()

    var trials: List<TrialResponse>?
        get() {
            // An empty store reads as null, which matches the setter writing "" for null.
            if (trialsStore.isEmpty()) return null

            try {
                val type: Type = object : TypeToken<ArrayList<TrialResponse>>() {}.getType()
                return gson.fromJson<List<TrialResponse>?>(trialsStore, type)
            } catch (e: Exception) {
                Log.e(TAG, e.message ?: "")
                // Unparsable JSON is logged and returned as an empty list rather than null.
                return emptyList<TrialResponse>()
            }
        }
        set(value) {
            trialsStore = if (value == null) "" else gson.toJson(value)
        }

    var affiliateTracking: AffiliateTracking?
        get() {
            // Follows the same empty-string-means-null rule as trials.
            if (affiliateTrackingStore.isEmpty()) return null

            return gson.fromJson<AffiliateTracking?>(
                affiliateTrackingStore,
                AffiliateTracking::class.java
            )
        }
        set(value) {
            affiliateTrackingStore = if (value == null) "" else gson.toJson(value)
        }

    private val vpnUserLatitude: Double?
        get() {
            val coords: MutableList<String?> = VpnUserLatLong.split(",").toMutableList()
            // A value without a comma, e.g. "51.5", splits into one part, so no latitude is
            // returned.
            if (coords.size < 2) return null

            var lat: Double? = null
            try {
                // With "51.5,-0.12" this gives 51.5; a non-numeric part is logged and the result
                // stays null.
                lat = coords[0]!!.toDouble()
            } catch (e: NumberFormatException) {
                Log.e(TAG, e.message ?: "")
            }
            return lat
        }


    private val vpnUserLongitude: Double?
        get() {
            val coords: MutableList<String?> = VpnUserLatLong.split(",").toMutableList()
            if (coords.size < 2) return null

            var lng: Double? = null
            try {
                lng = coords[1]!!.toDouble()
            } catch (e: NumberFormatException) {
                Log.e(TAG, e.message ?: "")
            }
            return lng
        }

    val vpnUserLocation: Location
        get() {
            val loc = Location(LocationManager.PASSIVE_PROVIDER)
            // Missing or malformed coordinates fall back to 0.0, so an unset VpnUserLatLong gives
            // a Location at 0.0, 0.0.
            loc.latitude = (vpnUserLatitude ?: 0.0)
            loc.longitude = (vpnUserLongitude ?: 0.0)
            return loc
        }

    /**
     * This is not a preference, so its value is lost when the process restarts.
     */
    var recentlySetEmail: String? = null
}
