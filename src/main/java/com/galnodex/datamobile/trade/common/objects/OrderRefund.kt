/*
 * Represents a refund document for an order, holding the refunded and pending sums and the
 * partner, and reports its document type as ORDER_REFUND. It is parcelled by writing and reading
 * its fields in one fixed order.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.galnodex.datamobile.trade.common.helpers.DMEnums

data class OrderRefund(
    var orderInnerID: Int = 0,
    var order: Order? = null,
    var refundedSum: Double = 0.0,
    var partner: Partner? = null,
    var sumToRefund: Double = 0.0,
    var isAttemptToPrint: Boolean = false
) : BaseDocument(), Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, and restores the nested Order
     * and Partner through their own class loaders.
     */
    private constructor(parcel: Parcel) : this() {
        orderInnerID = parcel.readInt()
        order = parcel.readParcelable(Order::class.java.classLoader)
        refundedSum = parcel.readDouble()
        partner = parcel.readParcelable(Partner::class.java.classLoader)
        sumToRefund = parcel.readDouble()
        // The Boolean travels as a single byte: 1 reads back as true and any other value as false.
        isAttemptToPrint = parcel.readByte() == 1.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(orderInnerID)
        dest.writeParcelable(order, flags)
        dest.writeDouble(refundedSum)
        dest.writeParcelable(partner, flags)
        dest.writeDouble(sumToRefund)
        dest.writeByte(if (isAttemptToPrint) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns the same constant for every instance, whatever the field values are.
     */
    override val typeDoc: DMEnums.DocType
        get() = DMEnums.DocType.ORDER_REFUND

    companion object CREATOR : Parcelable.Creator<OrderRefund> {
        override fun createFromParcel(parcel: Parcel): OrderRefund {
            return OrderRefund(parcel)
        }

        override fun newArray(size: Int): Array<OrderRefund?> {
            return arrayOfNulls(size)
        }
    }
}
