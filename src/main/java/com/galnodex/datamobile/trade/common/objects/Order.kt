/*
 * Holds an order document's buyer card, partner, sums and print-attempt flag, and moves them
 * through an Android Parcel: writeToParcel writes the fields in a fixed sequence, and CREATOR
 * rebuilds an Order through the private constructor, which must read them back in that same
 * sequence.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.helpers.DMEnums

data class Order(
    @SerializedName("BuyerCard")
    var buyerCard: BuyerCard? = null,
    @SerializedName("Partner")
    var partner: Partner? = null,
    var receivedSum: Double = 0.0,
    var sumToPay: Double = 0.0,
    var isAttemptToPrint: Boolean = false
) : BaseDocument(), Parcelable {
    /**
     * Fixed to ORDER for every instance, so it needs no slot in the parcel.
     */
    override val typeDoc: DMEnums.DocType get() = DMEnums.DocType.ORDER

    private constructor(parcel: Parcel) : this() {
        buyerCard = parcel.readParcelable(BuyerCard::class.java.classLoader)
        partner = parcel.readParcelable(Partner::class.java.classLoader)
        receivedSum = parcel.readDouble()
        sumToPay = parcel.readDouble()
        // Any byte other than 1 reads as false; writeToParcel writes only 1 or 0.
        isAttemptToPrint = parcel.readByte() == 1.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(buyerCard, flags)
        dest.writeParcelable(partner, flags)
        dest.writeDouble(receivedSum)
        dest.writeDouble(sumToPay)
        dest.writeByte(if (isAttemptToPrint) 1.toByte() else 0.toByte())
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
