/*
 * Describes a product category with server ID, name, parent ID and update and delete flags, and
 * keeps its subcategories in childCategories to form a tree. writeToParcel writes the node and
 * then its children with writeTypedList, so a whole subtree is written and read back recursively
 * through CREATOR.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("ID")
    var serverID: Int = 0,
    @SerializedName("Name")
    var name: String? = null,
    // Ид родительской категории
    @SerializedName("Parent_ID")
    var parentServerID: Int = 0,
    @SerializedName("IsUpdated")
    var isUpdated: Boolean = false,
    @SerializedName("IsDeleted")
    var isDeleted: Boolean = false,
    // Подкатегории
    var childCategories: MutableList<Category> = mutableListOf()
) : Parcelable {

    // Java-bean forms FragmentArtsWithCategories uses.
    @JvmName("getServerIDAlias") fun getServerID(): Int = serverID
    /**
     * JvmName gives this function the JVM name getNameAlias, so it does not clash with the getName
     * getter that the name property already generates.
     */
    @JvmName("getNameAlias") fun getName(): String? = name

    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        name = parcel.readString()
        parentServerID = parcel.readInt()
        // Each Boolean travels as one byte, written as 1 for true and 0 for false; on reading, any
        // nonzero byte counts as true.
        isUpdated = parcel.readByte() != 0.toByte()
        isDeleted = parcel.readByte() != 0.toByte()
        // createTypedArrayList rebuilds each child through CREATOR, which goes down the tree. The
        // !! throws if the list read back is null.
        childCategories = parcel.createTypedArrayList(CREATOR)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(serverID)
        parcel.writeString(name)
        parcel.writeInt(parentServerID)
        parcel.writeByte(if (isUpdated) 1 else 0)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeTypedList(childCategories)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {
            return Category(parcel)
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }
}
