/*
 * Parcelable wrapper around a list of DocItem entries and a separate qty count, written as a typed
 * list followed by the count.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

data class DocItems(
    var list: ArrayList<DocItem<*>> = arrayListOf(),
    var qty: Int = 0
) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes, first the list through DocItem.CREATOR and
     * then qty; the !! throws if the parcel yields a null list.
     */
    private constructor(parcel: Parcel) : this() {
        list = parcel.createTypedArrayList(DocItem.CREATOR)!!
        qty = parcel.readInt()
    }

    /**
     * qty is written as stored rather than taken from list.size, so the two values can differ.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(list)
        dest.writeInt(qty)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * List equality compares items in order using each DocItem's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DocItems) return false

        if (list != other.list) return false
        if (qty != other.qty) return false

        return true
    }

    override fun hashCode(): Int {
        var result = list.hashCode()
        result = 31 * result + qty
        return result
    }

    companion object CREATOR : Parcelable.Creator<DocItems> {
        override fun createFromParcel(parcel: Parcel): DocItems {
            return DocItems(parcel)
        }

        override fun newArray(size: Int): Array<DocItems?> {
            return arrayOfNulls(size)
        }
    }
}
