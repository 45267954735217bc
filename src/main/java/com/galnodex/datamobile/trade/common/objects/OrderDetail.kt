/*
 * Holds one order line (an article characteristic, a quantity and a price) and computes its money
 * totals with BigDecimal, rounded half-up to two places. getSum and getSumWithDiscount multiply
 * price by quantity, the latter after taking a per-unit discount off the price, while
 * getPriceWithDiscount gives only the discounted unit price. The line travels through an Android
 * Parcel that is written and read in one shared field sequence.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Order detail
 */
data class OrderDetail(
    var orderInnerID: Int = 0,
    var innerID: Int = 0,
    var serverID: Int = 0,
    @SerializedName("ArtChar")
    var artChar: ArtChar = ArtChar(),
    @SerializedName("Qty")
    var qty: Double = 0.0,
    @SerializedName("Price")
    var price: Double = 0.0,
    var isHasComplexDetails: Boolean = false,
    var complexDetails: ArrayList<OrderComplexDetail> = ArrayList()
) : Parcelable {

    /** Property form of getSum(), as callers read it. */
    val sum: BigDecimal @JvmName("sum") get() = getSum()

    fun getSum(): BigDecimal {
        val bigDecimalPrice = BigDecimal.valueOf(price)
        val bigDecimalQty = BigDecimal.valueOf(qty)
        // Example: price 10.5 and qty 3 give 31.50; valueOf goes through the double's decimal
        // string, so 1.005 × 1 rounds half-up to 1.01.
        return bigDecimalPrice.multiply(bigDecimalQty).setScale(2, RoundingMode.HALF_UP)
    }

    fun getSumWithDiscount(discount: Double): BigDecimal {
        // The discount is taken off each unit before multiplying: price 10.5, discount 0.5 and qty
        // 3 give 10.0 × 3 = 30.00.
        val bigDecimalPrice = BigDecimal.valueOf(price).subtract(BigDecimal.valueOf(discount))
        val bigDecimalQty = BigDecimal.valueOf(qty)
        return bigDecimalPrice.multiply(bigDecimalQty).setScale(2, RoundingMode.HALF_UP)
    }

    fun getPriceWithDiscount(discount: Double): BigDecimal {
        // BigDecimal(double) takes the double's exact binary value rather than its decimal string,
        // and rounding happens only after the subtraction.
        val bigDecimalPrice = BigDecimal(price).subtract(BigDecimal(discount))
        return bigDecimalPrice.setScale(2, RoundingMode.HALF_UP)
    }

    // complexDetails are not part of the parcel
    private constructor(parcel: Parcel) : this() {
        orderInnerID = parcel.readInt()
        innerID = parcel.readInt()
        serverID = parcel.readInt()
        // artChar is non-null, so writeToParcel always writes an object here; the !! throws if the
        // Parcel holds null.
        artChar = parcel.readParcelable(ArtChar::class.java.classLoader)!!
        qty = parcel.readDouble()
        price = parcel.readDouble()
        isHasComplexDetails = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(orderInnerID)
        parcel.writeInt(innerID)
        parcel.writeInt(serverID)
        parcel.writeParcelable(artChar, flags)
        parcel.writeDouble(qty)
        parcel.writeDouble(price)
        parcel.writeByte(if (isHasComplexDetails) 1 else 0)
    }

    fun hasComplexDetails(): Boolean {
        return isHasComplexDetails
    }

    /** Setter-call form, as the local repository uses it. */
    @JvmName("setHasComplexDetailsAlias") fun setHasComplexDetails(value: Boolean) { isHasComplexDetails = value }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderDetail> {
        override fun createFromParcel(parcel: Parcel): OrderDetail {
            return OrderDetail(parcel)
        }

        override fun newArray(size: Int): Array<OrderDetail?> {
            return arrayOfNulls(size)
        }
    }

}
