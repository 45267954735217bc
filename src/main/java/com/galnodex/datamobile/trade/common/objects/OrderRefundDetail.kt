package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Объект строки заказа на возврат.
 * @property artChar Объект характеристики номенклатуры.
 * @property orderRefundID Id докумета возврата.
 * @property qty Кол-во.
 * @property price Цена.
 * @property sumOfSale Сумма скидки.
 * @property sum Итоговая сумма строки.
 * @property sumWithDiscount Итоговая сумма строки с учетом скидки.
 */
data class OrderRefundDetail(
    var innerID: Int = 0,
    @SerializedName("ID")
    var serverID: Int = 0,
    @SerializedName("OrderRefund_ID")
    var orderRefundID: Int = 0,
    var orderRefund: OrderRefund? = null,
    @SerializedName("ArtChar")
    var artChar: ArtChar = ArtChar(),
    @SerializedName("Qty")
    var qty: Double = 0.0,
    @SerializedName("Price")
    var price: Double = 0.0,
    var sumOfSale: Double = 0.0,
    var nds: DMEnums.NDS? = null,
    @SerializedName("IsUpdated")
    var isUpdated: Boolean = false,
    @SerializedName("IsDeleted")
    var isDeleted: Boolean = false
) : Parcelable {

    /**
     * BigDecimal.valueOf goes through the shortest decimal form of each double, so rounding to 2
     * places HALF_UP happens once, on the product. Example: price 12.5, qty 3.0 gives 37.50.
     */
    val sum: BigDecimal
        get() = BigDecimal.valueOf(price)
            .multiply(BigDecimal.valueOf(qty))
            .setScale(2, RoundingMode.HALF_UP)

    val sumWithDiscount: BigDecimal
        get() = getSumWithDiscount(sumOfSale)

    /**
     * The discount is taken off the unit price before multiplying by qty, so it is a per-unit
     * amount. Example: price 100, discount 15, qty 2 gives 170.00. A discount above the price
     * gives a negative sum.
     */
    fun getSumWithDiscount(discount: Double): BigDecimal {
        return BigDecimal.valueOf(price)
            .subtract(BigDecimal.valueOf(discount))
            .multiply(BigDecimal.valueOf(qty))
            .setScale(2, RoundingMode.HALF_UP)
    }

    fun getPriceWithDiscount(discount: Double): BigDecimal {
        return BigDecimal(price)
            .subtract(BigDecimal(discount))
            .setScale(2, RoundingMode.HALF_UP)
    }

    /**
     * Reads must follow the exact order of writeToParcel. innerID, orderRefundID and nds are not
     * parcelled, so after a round trip they come back as 0, 0 and null.
     */
    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        orderRefund = parcel.readParcelable(OrderRefund::class.java.classLoader)
        artChar = parcel.readParcelable(ArtChar::class.java.classLoader)!!
        qty = parcel.readDouble()
        price = parcel.readDouble()
        sumOfSale = parcel.readDouble()
        isUpdated = parcel.readByte() != 0.toByte()
        isDeleted = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(serverID)
        dest.writeParcelable(orderRefund, flags)
        dest.writeParcelable(artChar, flags)
        dest.writeDouble(qty)
        dest.writeDouble(price)
        dest.writeDouble(sumOfSale)
        dest.writeByte(if (isUpdated) 1 else 0)
        dest.writeByte(if (isDeleted) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderRefundDetail> {
        override fun createFromParcel(parcel: Parcel): OrderRefundDetail {
            return OrderRefundDetail(parcel)
        }

        override fun newArray(size: Int): Array<OrderRefundDetail?> {
            return arrayOfNulls(size)
        }
    }

}
