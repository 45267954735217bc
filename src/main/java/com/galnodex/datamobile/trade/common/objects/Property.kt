/*
 * Property record from server JSON holding a parent ID, two flags that mark it selectable or a
 * title, and a list of PropertyValue entries, also sent between components as a Parcelable. The
 * flat fields travel in a fixed order and the values list is written last, so the Parcel
 * constructor must read it last too.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Property(
    @SerializedName("ID") var serverID: Int = 0,
    @SerializedName("Name") var name: String? = null,
    @SerializedName("Parent_ID") var parentServerID: Int = 0,
    @SerializedName("IsSelectable") var isSelectable: Boolean = false,
    @SerializedName("IsTitle") var isTitle: Boolean = false,
    @SerializedName("IsUpdated") var isUpdated: Boolean = false,
    @SerializedName("IsDeleted") var isDeleted: Boolean = false
) : Parcelable {
    /**
     * Declared in the body, so it is left out of the data class's equals, hashCode, toString and
     * copy; it starts empty rather than null.
     */
    var values: MutableList<PropertyValue> = mutableListOf()

    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        name = parcel.readString()
        parentServerID = parcel.readInt()
        isSelectable = parcel.readByte() != 0.toByte()
        isTitle = parcel.readByte() != 0.toByte()
        isUpdated = parcel.readByte() != 0.toByte()
        isDeleted = parcel.readByte() != 0.toByte()
        // writeToParcel always writes this non-null list, so createTypedArrayList should return a
        // list here; the !! throws if it ever returns null.
        values = parcel.createTypedArrayList(PropertyValue.CREATOR)!!
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(serverID)
        dest.writeString(name)
        dest.writeInt(parentServerID)
        dest.writeByte(if (isSelectable) 1 else 0)
        dest.writeByte(if (isTitle) 1 else 0)
        dest.writeByte(if (isUpdated) 1 else 0)
        dest.writeByte(if (isDeleted) 1 else 0)
        dest.writeTypedList(values)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Property> {
        override fun createFromParcel(parcel: Parcel): Property {
            return Property(parcel)
        }

        override fun newArray(size: Int): Array<Property?> {
            return arrayOfNulls(size)
        }
    }
}
