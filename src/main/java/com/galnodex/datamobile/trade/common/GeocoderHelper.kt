/*
 * Turns a free-text address into coordinates with Android's Geocoder and returns a LatLngWrapper.
 * Caught exceptions and failed lookups come back as a wrapper whose latLng stays null and whose
 * message explains why, so callers should test latLng.
 */
package com.galnodex.datamobile.trade.common

import android.content.Context
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng
import com.galnodex.datamobile.trade.R
import java.io.IOException

object GeocoderHelper {
    @JvmStatic
    fun getLangLatByName(context: Context, address: String): LatLngWrapper {
        val result = LatLngWrapper()
        try {
            if (!Geocoder.isPresent()) {
                result.message = "Geocoder is not presented."
                return result
            }
            if (address.isEmpty()) {
                result.message = "Address is empty"
                return result
            }

            val geocoder = Geocoder(context)
            // Up to 10 lookup attempts before giving up
            for (i in 0..9) {
                val addresses = geocoder.getFromLocationName(address, 1)
                if (!addresses.isNullOrEmpty()) {
                    val latitude = addresses[0].latitude
                    val longitude = addresses[0].longitude
                    result.latLng = LatLng(latitude, longitude)
                    result.message = "Success"
                    return result
                }
            }
            result.message = "Can`t get location from name"
        } catch (e: IOException) {
            e.printStackTrace()
            // I/O errors, such as a missing network, get a localized message; any other exception
            // falls back to its stack trace when it has no message.
            result.message = context.getString(R.string.error_network_unavailable_or_io_problem)
        } catch (e: Exception) {
            e.printStackTrace()
            result.message = e.message ?: e.stackTrace.joinToString("\n")
        }
        return result
    }
}
