/*
 * Stock record: the amount of one article characteristic (artCharID) held at one shop or
 * warehouse, tagged with its server ID and made Parcelable. Fields travel in a fixed order,
 * serverID, artCount, artCharID, shopID, so a new field must be added at the same position in both
 * the constructor and writeToParcel.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

data class Rest(
        var serverID: Int = 0,              // ID с сервера
        var artCount: Double = 0.0,         // Кол-во товара
        var artCharID: Int = 0,             // ID текущей char Товара
        var shopID: Int = 0                 // ID магазина/склада
) : Parcelable {
    /**
     * The reads must mirror writeToParcel exactly, because three of the fields are Int. Swapping
     * two of those reads would not fail; it would quietly exchange the IDs.
     */
    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        artCount = parcel.readDouble()
        artCharID = parcel.readInt()
        shopID = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(serverID)
        parcel.writeDouble(artCount)
        parcel.writeInt(artCharID)
        parcel.writeInt(shopID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Rest> {
        override fun createFromParcel(parcel: Parcel): Rest {
            return Rest(parcel)
        }

        override fun newArray(size: Int): Array<Rest?> {
            return arrayOfNulls(size)
        }
    }
}
