/*
 * Pairs a Property with its chosen PropertyValue entries, plus the adapter, RecyclerView and
 * screen position used to show them. Only property, values and positionOnView go into a parcel.
 * The adapter and recycler come back null, so code restoring an instance has to attach them again.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.RecyclerView

import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterSelectedProperties

data class SelectableProperty(
        var property : Property? = null,
        var values: MutableList<PropertyValue> = mutableListOf(),
        var adapter: AdapterSelectedProperties? =  null,
        var recycler: RecyclerView? = null,
        var positionOnView: Int = 0
): Parcelable {
    private constructor(parcel: Parcel) : this() {
        // property is nullable, and writeParcelable and readParcelable carry a null through as
        // null.
        property = parcel.readParcelable(Property::class.java.classLoader)
        // writeTypedList always receives the non-null values list, so the list read back here is
        // non-null and the !! holds for parcels from this class. An empty list round-trips as an
        // empty list.
        values = parcel.createTypedArrayList(PropertyValue.CREATOR)!!
        positionOnView = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(property, flags)
        parcel.writeTypedList(values)
        parcel.writeInt(positionOnView)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelectableProperty> {
        override fun createFromParcel(parcel: Parcel): SelectableProperty {
            return SelectableProperty(parcel)
        }

        override fun newArray(size: Int): Array<SelectableProperty?> {
            return arrayOfNulls(size)
        }
    }
}
