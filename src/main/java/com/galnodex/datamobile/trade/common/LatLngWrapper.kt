/*
 * Result holder for a geocoding lookup: coordinates when found, plus a status message.
 */
package com.galnodex.datamobile.trade.common

import com.google.android.gms.maps.model.LatLng

class LatLngWrapper(
    var latLng: LatLng? = null,
    var message: String = ""
)
