/*
 * Stores a buyer discount card: its server ID, sale percent and barcode. Gson fills these from the
 * JSON keys ID, PercentSale and Barcode, and Parcelable lets the card travel between Android
 * components.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BuyerCard(
    @SerializedName("ID")
    var serverID: Int = 0,
    @SerializedName("PercentSale")
    var percent: Double = 0.0,
    @SerializedName("Barcode")
    var barcode: String? = null
) : Parcelable {

    /**
     * Reads an int, a double and a string, the exact order writeToParcel uses; reading in any
     * other order would give every later field the wrong value.
     */
    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        percent = parcel.readDouble()
        barcode = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(serverID)
        parcel.writeDouble(percent)
        parcel.writeString(barcode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BuyerCard> {
        override fun createFromParcel(parcel: Parcel): BuyerCard {
            return BuyerCard(parcel)
        }

        override fun newArray(size: Int): Array<BuyerCard?> {
            return arrayOfNulls(size)
        }
    }
}
