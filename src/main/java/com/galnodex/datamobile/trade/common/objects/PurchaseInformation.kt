package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Gson maps JSON keys through SerializedName, so transactionID reads and writes
 * "CardTransactionID"; renaming a property leaves its key unchanged.
 */
data class PurchaseInformation(
    @SerializedName("CardValue")
    var cardValue: String? = "",
    @SerializedName("CardHolder")
    var cardHolder: String? = "",
    @SerializedName("CardTransactionID")
    var transactionID: String? = ""
) : Parcelable {

    //Конструктор чтения из Parcel
    constructor(parcel: Parcel) : this() {
        // Order must match writeToParcel. A null written there reads back as null, not the ""
        // default.
        cardValue = parcel.readString()
        cardHolder = parcel.readString()
        transactionID = parcel.readString()
    }

    // Запись в Parcelable
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardValue)
        parcel.writeString(cardHolder)
        parcel.writeString(transactionID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PurchaseInformation> {
        override fun createFromParcel(parcel: Parcel): PurchaseInformation {
            return PurchaseInformation(parcel)
        }

        override fun newArray(size: Int): Array<PurchaseInformation?> {
            return arrayOfNulls(size)
        }
    }


}
