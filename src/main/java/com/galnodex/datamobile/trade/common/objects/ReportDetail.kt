/*
 * Holds one report row: a quantity together with the ArtChar and Delivery it belongs to, made
 * Parcelable so it can pass between Android components. writeToParcel writes qty, artChar and
 * delivery in that order, the private constructor reads them back in the same order, and CREATOR
 * is the entry point Android uses to rebuild an instance.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

data class ReportDetail(
        var qty: Double = 0.0,
        var artChar: ArtChar = ArtChar(),
        var delivery: Delivery = Delivery()
) : Parcelable {
    private constructor(parcel: Parcel) : this() {
        qty = parcel.readDouble()
        // Both nested properties are non-null types, so a parcel written by this class holds real
        // objects here; the !! throws only if some other writer put a null at this position.
        artChar = parcel.readParcelable(ArtChar::class.java.classLoader)!!
        delivery = parcel.readParcelable(Delivery::class.java.classLoader)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(qty)
        parcel.writeParcelable(artChar, flags)
        parcel.writeParcelable(delivery, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReportDetail> {
        override fun createFromParcel(parcel: Parcel): ReportDetail {
            return ReportDetail(parcel)
        }

        override fun newArray(size: Int): Array<ReportDetail?> {
            return arrayOfNulls(size)
        }
    }
}
