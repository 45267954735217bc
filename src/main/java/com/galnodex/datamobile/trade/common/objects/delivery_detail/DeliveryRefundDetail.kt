/*
 * Holds one line of a delivery refund, mapped by Gson from server JSON and passed between Android
 * components as a Parcelable. On top of the base quantity, price, percent discount and fiscal
 * tags, it keeps identifiers, a per-unit discount amount sumOfSale and update and delete flags. It
 * derives BigDecimal totals the same way DeliveryDetail does. Parceling extends the base layout:
 * the base fields come first through the super calls, then this class's fields in one fixed order
 * shared by readFromParcel and writeToParcel.
 */
package com.galnodex.datamobile.trade.common.objects.delivery_detail

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import java.math.BigDecimal
import java.math.RoundingMode

class DeliveryRefundDetail() : BaseDeliveryDetail() {

    @SerializedName(value = "ID")
    var serverID: Int = 0

    var innerID: Int = 0

    var deliveryRefund: DeliveryRefund? = null

    var deliveryRefundID: Int = 0

    var artChar: ArtChar = ArtChar()

    @SerializedName("SumOfSale")
    var sumOfSale: Double = 0.0

    var nds: DMEnums.NDS? = null

    var isUpdated: Boolean = false

    var isDeleted: Boolean = false

    val sum: BigDecimal
        //Сумма чека без скидок = price * qty
        get() = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(qty)).setScale(2, RoundingMode.HALF_UP)

    val sumWithDiscount: BigDecimal
        //Сумма чека с учетом скидок discountPrice = price - sumOfSale
        get() = BigDecimal.valueOf(price).subtract(
            BigDecimal.valueOf(sumOfSale)
        )
            .multiply(BigDecimal.valueOf(qty)).setScale(2, RoundingMode.HALF_UP)

    /**
     * Uses the BigDecimal(Double) constructor, which keeps each double's exact binary value
     * instead of the shortest decimal form used by sum; the difference is rounded once to 2 places
     * HALF_UP, so price 10.0 and sumOfSale 1.5 give 8.50.
     */
    val priceWithDiscountSum: BigDecimal
        //Цена со скидках (не зависимо от количества)
        get() = BigDecimal(price).subtract(BigDecimal(sumOfSale)).setScale(2, RoundingMode.HALF_UP)

    //Parcelable
    private constructor(parcel: Parcel) : this() {
        // Dispatches to this class's readFromParcel override, which reads the base fields before
        // its own.
        readFromParcel(parcel)
    }

    override fun readFromParcel(parcel: Parcel) {
        // The base fields must be read first because writeToParcel writes them first through its
        // super call.
        super.readFromParcel(parcel)
        innerID = parcel.readInt()
        serverID = parcel.readInt()
        deliveryRefund = parcel.readParcelable(DeliveryRefund::class.java.classLoader)
        deliveryRefundID = parcel.readInt()
        // Throws if the parcel holds null here; writeToParcel writes the non-null artChar field at
        // this position.
        artChar = parcel.readParcelable(ArtChar::class.java.classLoader)!!
        sumOfSale = parcel.readDouble()
        isUpdated = parcel.readByte().toInt() != 0
        isDeleted = parcel.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(innerID)
        dest.writeInt(serverID)
        dest.writeParcelable(deliveryRefund, flags)
        dest.writeInt(deliveryRefundID)
        dest.writeParcelable(artChar, flags)
        dest.writeDouble(sumOfSale)
        dest.writeByte((if (isUpdated) 1 else 0).toByte())
        dest.writeByte((if (isDeleted) 1 else 0).toByte())
    }

    companion object CREATOR : Parcelable.Creator<DeliveryRefundDetail> {
        override fun createFromParcel(parcel: Parcel): DeliveryRefundDetail {
            return DeliveryRefundDetail(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryRefundDetail?> {
            return arrayOfNulls(size)
        }
    }
}
