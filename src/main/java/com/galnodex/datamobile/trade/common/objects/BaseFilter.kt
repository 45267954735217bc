/*
 * Carries one filter as a column, its column name, an optional value and a flag for applying it on
 * open, and passes them through Parcels. The public constructors set growing subsets of these
 * fields, leaving value null and isApplyOnOpen false when they are not given.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

class BaseFilter : Parcelable {
    var column: String? = null
    var columnName: String? = null
    var value: String? = null
    var isApplyOnOpen = false

    /**
     * Private and reached only through CREATOR; it reads the four fields in the order
     * writeToParcel writes them.
     */
    private constructor(parcel: Parcel) {
        column = parcel.readString()
        columnName = parcel.readString()
        value = parcel.readString()
        isApplyOnOpen = parcel.readByte() != 0.toByte()
    }

    constructor(column: String?, columnName: String?) {
        this.column = column
        this.columnName = columnName
    }

    constructor(column: String?, columnName: String?, value: String?) {
        this.column = column
        this.columnName = columnName
        this.value = value
    }

    constructor(column: String?, columnName: String?, value: String?, applyOnOpen: Boolean) {
        this.column = column
        this.columnName = columnName
        this.value = value
        isApplyOnOpen = applyOnOpen
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(column)
        parcel.writeString(columnName)
        parcel.writeString(value)
        parcel.writeByte(if (isApplyOnOpen) 1 else 0)
    }

    override fun describeContents():Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseFilter> {
        override fun createFromParcel(parcel: Parcel): BaseFilter {
            return BaseFilter(parcel)
        }

        override fun newArray(size: Int): Array<BaseFilter?> {
            return arrayOfNulls(size)
        }
    }
}
