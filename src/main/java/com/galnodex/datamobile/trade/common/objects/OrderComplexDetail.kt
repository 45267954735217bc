/*
 * Holds one part of a complex order line, tied to its order detail through orderDetail_ID, and
 * moves it through an Android Parcel, where CREATOR calls the Parcel constructor that reads the
 * IDs and complexArtChar in the sequence writeToParcel writes them.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

/**
 * Order complex detail
 */
data class OrderComplexDetail(
    var innerID: Int = 0,
    var serverID: Int = 0,
    var orderDetail_ID: Int = 0,
    var qty: Float = 0F,
    var complexArtChar: ComplexArtChar? = null
) : Parcelable {

    // qty is not part of the parcel
    constructor(parcel: Parcel) : this() {
        innerID = parcel.readInt()
        serverID = parcel.readInt()
        orderDetail_ID = parcel.readInt()
        // Can come back null, matching a null complexArtChar written by writeToParcel.
        complexArtChar = parcel.readParcelable(ComplexArtChar::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(innerID)
        parcel.writeInt(serverID)
        parcel.writeInt(orderDetail_ID)
        parcel.writeParcelable(complexArtChar, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OrderComplexDetail> {
        override fun createFromParcel(parcel: Parcel): OrderComplexDetail {
            return OrderComplexDetail(parcel)
        }

        override fun newArray(size: Int): Array<OrderComplexDetail?> {
            return arrayOfNulls(size)
        }
    }
}
