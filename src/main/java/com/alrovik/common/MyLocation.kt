/*
 * Gets one location and hands it to a LocationResult callback. getLocation keeps only the GPS and
 * network providers that are enabled and reports the newest cached fix among them at once. When
 * there is no cached fix, it asks the first enabled provider for a single update, which is
 * delivered on the main looper.
 */
package com.alrovik.common

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/** A one-shot location: the last known fix, else the next one from GPS or the network, else null. */
class MyLocation {
    abstract class LocationResult {
        abstract fun gotLocation(location: Location?)
    }

    @SuppressLint("MissingPermission")
    fun getLocation(context: Context, result: LocationResult): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { manager.isProviderEnabled(it) }
        val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        // With no provider enabled the callback still runs, with null, and false is returned. True
        // means a location was reported or has been requested.
        if (last != null || providers.isEmpty()) {
            result.gotLocation(last)
            return last != null
        }
        manager.requestSingleUpdate(providers[0], object : LocationListener {
            override fun onLocationChanged(location: Location) = result.gotLocation(location)
        }, Looper.getMainLooper())
        return true
    }
}
