/*
 * Holds an article record that Gson fills from JSON names such as ID, CategoryID and ArtChars, and
 * carries it between Android components as a Parcelable. writeToParcel writes the fields in one
 * fixed sequence. The private parcel constructor, reached through CREATOR, reads them back in that
 * same sequence, so the two methods must always change together.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Art(
    @SerializedName("ID")
    var serverID: Int = 0,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("Description")
    var description: String? = null,

    @SerializedName("CategoryID")
    var categoryServerID: Int = 0,

    @SerializedName("IsMarked")
    var isMarked: Int = 0,

    @SerializedName("IsDeleted")
    var isDeleted: Boolean = false,

    @SerializedName("IsUpdated")
    var isUpdated: Boolean = false,

    @SerializedName("ArtChars")
    var chars: MutableList<ArtChar> = mutableListOf()
) : Parcelable {

    /** Call form of isMarked, as callers use it. */
    @JvmName("isMarkedAlias") fun isMarked(): Int = isMarked

    /**
     * Reads each field in exactly the order writeToParcel writes it. Each boolean comes back from
     * a single byte, where any nonzero value means true.
     */
    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        name = parcel.readString()
        description = parcel.readString()
        categoryServerID = parcel.readInt()
        isMarked = parcel.readInt()
        isDeleted = parcel.readByte() != 0.toByte()
        isUpdated = parcel.readByte() != 0.toByte()
        // The nested ArtChar list is rebuilt through ArtChar's own CREATOR. Because chars is
        // non-null, writeToParcel always writes a real list, so the non-null assertion holds for
        // parcels this class produced.
        chars = parcel.createTypedArrayList(ArtChar)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(serverID)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeInt(categoryServerID)
        parcel.writeInt(isMarked)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeByte(if (isUpdated) 1 else 0)
        parcel.writeTypedList(chars)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Art> {
        override fun createFromParcel(parcel: Parcel): Art {
            return Art(parcel)
        }

        override fun newArray(size: Int): Array<Art?> {
            return arrayOfNulls(size)
        }
    }
}
