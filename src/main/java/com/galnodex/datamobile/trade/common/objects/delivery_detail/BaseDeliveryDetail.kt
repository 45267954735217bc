package com.galnodex.datamobile.trade.common.objects.delivery_detail

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.extensions.isHasFractional
import com.galnodex.datamobile.trade.common.helpers.Utils

/**
 * Base fields and parcel layout for delivery lines. Subclasses may extend readFromParcel and
 * writeToParcel by appending their own fields after these four.
 */
open class BaseDeliveryDetail() : Parcelable {

    @SerializedName("Qty")
    var qty: Double = 0.0

    @SerializedName("Price")
    var price: Double = 0.0

    @SerializedName("PercentOfSale")
    var percentOfSale: Double = 0.0

    @SerializedName("FiscalTags")
    var fiscalTags: String? = null

    /**
     * Свойство определяет, является ли товар весовым маркированным (мрк): товар маркирован
     * и количество с дробной частью.
     * */
    fun isWeightMarkedArt(isMarked: Boolean): Boolean {
        return isMarked && qty.isHasFractional()
    }

    /**
     * Количество КМ, которые необходимо просканировать: для весового маркированного товара - 1,
     * иначе целая часть количества.
     * */
    fun getKmRequiredToScan(isMarked: Boolean): Int {
        if (isWeightMarkedArt(isMarked)) return 1
        // toInt truncates toward zero, so an unmarked item with qty 2.7 needs 2 codes, and qty 0.4
        // needs 0.
        return qty.toInt()
    }

    /**
     * Стоимость позиции с учетом скидки [percentOfSale]
     */
    val priceWithDiscount: Double
        get() = Utils.getDisountedPrice(price, percentOfSale)

    /**
     * Уменьшенная стоимость позиции с учетом скидки [percentOfSale]
     */
    val priceWithDiscountNotRounded: Double
        get() = Utils.getDisountedPrice(price, percentOfSale)

    /**
     * Сумма скидки со стоимости [price] товара с учетом скидки [percentOfSale],
     * с учетом количества [qty]
     */
    val discountValue: Double get() = Utils.calculateDiscountValue(price, priceWithDiscount, qty)

    /**
     * Отображаемая сумма (с учетом скидок).
     */
    val displayedSum: Double get() = Utils.currencyMultiplicationWithRound(priceWithDiscount, qty)

    //region Parcelable
    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    open fun readFromParcel(parcel: Parcel) {
        // Read order must match writeToParcel exactly (qty, price, percentOfSale, fiscalTags), or
        // every later value is shifted.
        qty = parcel.readDouble()
        price = parcel.readDouble()
        percentOfSale = parcel.readDouble()
        fiscalTags = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(qty)
        parcel.writeDouble(price)
        parcel.writeDouble(percentOfSale)
        parcel.writeString(fiscalTags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the companion becomes the static CREATOR field that Parcel looks up when
     * unmarshalling this class.
     */
    companion object CREATOR : Parcelable.Creator<BaseDeliveryDetail> {
        override fun createFromParcel(parcel: Parcel): BaseDeliveryDetail {
            return BaseDeliveryDetail(parcel)
        }

        override fun newArray(size: Int): Array<BaseDeliveryDetail?> {
            return arrayOfNulls(size)
        }
    }
    //endregion
}
