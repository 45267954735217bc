/*
 * A payment linked to a delivery refund. Gson maps it from JSON, and it builds on BasePayment for
 * parceling.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DeliveryRefundPayment : BasePayment, Parcelable {

    constructor()

    /**
     * Overrides the base document id so that Gson binds it to the JSON key "Delivery_ID".
     */
    @field:SerializedName(value = "Delivery_ID")
    override var docID: Int = 0

    var innerId: Int = 0

    @field:SerializedName(value = "ID")
    var serverID: Int = 0

    protected constructor(parcel: Parcel) : super()

    /**
     * Writes only what BasePayment writes. innerId and serverID are not put into the parcel here.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliveryRefundPayment> {
        override fun createFromParcel(parcel: Parcel): DeliveryRefundPayment {
            return DeliveryRefundPayment(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryRefundPayment?> {
            return arrayOfNulls(size)
        }
    }

}
