/*
 * Delivery payment that reuses BasePayment's parcel handling and maps the document ID to the
 * server's Delivery_ID field, with local and server record IDs alongside.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class DeliveryPayment : BasePayment, Parcelable {

    @SerializedName("Delivery_ID")
    override var docID: Int = 0
    var innerId: Int = 0
    @SerializedName("ID")
    var serverID: Int = 0

    constructor() : super()

    // Only the base payment properties are read from the parcel
    private constructor(parcel: Parcel) : super(parcel)

    /**
     * Delegates entirely to BasePayment, so the write side stays in step with the private
     * constructor, which also reads only through super.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeliveryPayment> {
        override fun createFromParcel(parcel: Parcel): DeliveryPayment {
            return DeliveryPayment(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryPayment?> {
            return arrayOfNulls(size)
        }
    }
}
