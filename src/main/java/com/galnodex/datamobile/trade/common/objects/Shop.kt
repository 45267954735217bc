/*
 * Shop or warehouse record in two forms. Gson fills it from server JSON through the capitalized
 * @SerializedName keys, and Android passes it between components as a Parcel. The parcel order is
 * serverID, name, address, information, then isUpdated and isDeleted. It is a plain class rather
 * than a data class, so equals compares references, not field values.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Shop(@SerializedName("Id")        var serverID: Int = 0,
           @SerializedName("Name")      var name: String? = null,
           @SerializedName("Address")   var address: String? = null,
           @SerializedName("Information") var information: String? = null,
           @SerializedName("IsUpdated") var isUpdated: Boolean = false,
           @SerializedName("IsDeleted") var isDeleted: Boolean = false)
    : Parcelable {
    /**
     * The three strings may be null; Parcel's writeString and readString keep a null as null.
     */
    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        name = parcel.readString()
        address = parcel.readString()
        information = parcel.readString()
        // Each Boolean takes one byte. writeByte stores 1 or 0, and any nonzero byte reads back as
        // true.
        isUpdated = parcel.readByte().toInt() != 0
        isDeleted = parcel.readByte().toInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(serverID)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeString(information)
        parcel.writeByte(if (isUpdated) 1 else 0)
        parcel.writeByte(if (isDeleted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Shop> {
        override fun createFromParcel(parcel: Parcel): Shop {
            return Shop(parcel)
        }

        override fun newArray(size: Int): Array<Shop?> {
            return arrayOfNulls(size)
        }
    }
}
