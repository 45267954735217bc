/*
 * Cancellation reason received from the server via Gson, carrying its text and flags for whether a
 * comment goes with it and whether it was deleted or updated, and parcelable for passing between
 * Android components.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class DeliveryReasonCancel(
    @SerializedName("ID")
    var serverID: Int = 0,
    @SerializedName("Value")
    var value: String? = null,
    @SerializedName("WithComment")
    var isWithComment: Boolean = false,
    @SerializedName("IsDeleted")
    var isDeleted: Boolean = false,
    @SerializedName("IsUpdated")
    var isUpdated: Boolean = false
) : Parcelable {

    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        value = parcel.readString()
        // Booleans travel as single bytes: any nonzero byte reads as true, so the 1 and 0 written
        // below round-trip exactly.
        isWithComment = parcel.readByte() != 0.toByte()
        isDeleted = parcel.readByte() != 0.toByte()
        isUpdated = parcel.readByte() != 0.toByte()
    }

    /**
     * Writes an int, a string, then three flag bytes, the order the private constructor reads
     * back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(serverID)
        parcel.writeString(value)
        parcel.writeByte(if (isWithComment) 1 else 0)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeByte(if (isUpdated) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeliveryReasonCancel> {
        override fun createFromParcel(parcel: Parcel): DeliveryReasonCancel {
            return DeliveryReasonCancel(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryReasonCancel?> {
            return arrayOfNulls(size)
        }
    }
}
