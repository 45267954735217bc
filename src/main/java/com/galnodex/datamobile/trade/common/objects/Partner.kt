/*
 * Partner record read from server JSON through Gson's SerializedName keys and passed between
 * Android components as a Parcelable. writeToParcel and the private Parcel constructor must use
 * one field order: ID, name, information, then the two flags as single bytes.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Partner(
    @SerializedName("ID") var serverID: Int = 0,
    @SerializedName("Name") var name: String? = null,
    @SerializedName("Information") var information: String? = null,
    @SerializedName("IsUpdated") var isUpdated: Boolean = false,
    @SerializedName("IsDeleted") var isDeleted: Boolean = false
) : Parcelable {
    /**
     * Starts from the all-default constructor, then reads back in writeToParcel's order; any byte
     * other than zero becomes true.
     */
    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        name = parcel.readString()
        information = parcel.readString()
        isUpdated = parcel.readByte() != 0.toByte()
        isDeleted = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(serverID)
        dest.writeString(name)
        dest.writeString(information)
        dest.writeByte(if (isUpdated) 1 else 0)
        dest.writeByte(if (isDeleted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Partner> {
        override fun createFromParcel(parcel: Parcel): Partner {
            return Partner(parcel)
        }

        override fun newArray(size: Int): Array<Partner?> {
            return arrayOfNulls(size)
        }
    }
}
