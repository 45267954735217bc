/*
 * Prepayment entry with a date string, an amount and a user ID, passed between Android components
 * as a Parcelable; being a data class, it compares and copies by these three values.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

data class DeliveryPrepayment(var date: String? = null,
                              var value: Double = 0.0,
                              var userID: Double = 0.0
) : Parcelable {

    /**
     * Order must match writeToParcel, a string and then two doubles; a null date round-trips as
     * null.
     */
    private constructor(parcel: Parcel) : this() {
        date = parcel.readString()
        value = parcel.readDouble()
        userID = parcel.readDouble()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeDouble(value)
        parcel.writeDouble(userID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliveryPrepayment> {
        override fun createFromParcel(parcel: Parcel): DeliveryPrepayment {
            return DeliveryPrepayment(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryPrepayment?> {
            return arrayOfNulls(size)
        }
    }
}
