/*
 * Converts a `VpnLocation` to an Android `Location` with the passive provider, so `nearestServer`
 * can call `distanceTo`.
 */
@file:JvmName("VpnLocationListKt")

package com.ts.sscore

import android.location.Location
import android.location.LocationManager

fun VpnLocation.toAndroidLocation(): Location {
    val location = Location(LocationManager.PASSIVE_PROVIDER)

    location.latitude = latitude.toDouble()
    location.longitude = longitude.toDouble()

    return location
}
