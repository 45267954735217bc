/*
 * Pairs a map coordinate with a DocItem so both travel together in one Parcel, and either may be
 * null.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.model.LatLng

class MapDeliveryAddress() : Parcelable {
    var latLng: LatLng? = null
    var docItem: DocItem<*>? = null
    private constructor(parcel: Parcel) : this() {
        // Each nested object is read with its own class loader so the framework can locate its
        // CREATOR, and the read order must match writeToParcel.
        latLng = parcel.readParcelable(LatLng::class.java.classLoader)
        docItem = parcel.readParcelable(DocItem::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null value is written as a null marker and comes back as null.
        parcel.writeParcelable(latLng, flags)
        parcel.writeParcelable(docItem, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MapDeliveryAddress> {
        override fun createFromParcel(parcel: Parcel): MapDeliveryAddress {
            return MapDeliveryAddress(parcel)
        }

        override fun newArray(size: Int): Array<MapDeliveryAddress?> {
            return arrayOfNulls(size)
        }
    }
}
