/*
 * Holds two ids, a deletion flag and two optional ArtChar references, artChar and parentArtChar,
 * and makes them Parcelable. writeToParcel flattens the fields, and the CREATOR companion rebuilds
 * an instance through the parcel constructor, which reads the fields back in the same order.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

data class ComplexArtChar (
    var id: Int = 0,
    var serverID: Int = 0,
    var isDeleted: Boolean = false,
    var artChar: ArtChar? = null,
    var parentArtChar: ArtChar? = null
    ) : Parcelable {
        /** Other name for isDeleted, as the deserializer sets it. */
        var deleted: Boolean get() = isDeleted; @JvmName("setDeletedAlias") set(value) { isDeleted = value }

        /**
         * Reads must follow writeToParcel's order exactly (id, serverID, flag, artChar,
         * parentArtChar); swapping any two shifts every later read.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readInt()
            serverID = parcel.readInt()
            isDeleted = parcel.readByte() != 0.toByte()
            // Nested values are read with ArtChar's class loader, and a null written by
            // writeParcelable comes back as null.
            artChar = parcel.readParcelable(ArtChar::class.java.classLoader)
            parentArtChar = parcel.readParcelable(ArtChar::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeInt(serverID)
            parcel.writeByte(if (isDeleted) 1 else 0)
            parcel.writeParcelable(artChar, flags)
            parcel.writeParcelable(parentArtChar, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ComplexArtChar> {
            override fun createFromParcel(parcel: Parcel): ComplexArtChar {
                return ComplexArtChar(parcel)
            }

            override fun newArray(size: Int): Array<ComplexArtChar?> {
                return arrayOfNulls(size)
            }
        }
}
