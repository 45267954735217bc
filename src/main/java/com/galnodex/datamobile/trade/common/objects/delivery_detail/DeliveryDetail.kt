/*
 * Represents one delivery line that Gson maps from server JSON and that Android passes between
 * components as a Parcelable. It adds a per-unit discount amount sumOfSale, cancellation data and
 * status flags to the base class, and derives BigDecimal totals from price, qty and sumOfSale.
 * Parceling uses its own flat layout that also carries the base fields qty, price, percentOfSale
 * and fiscalTags. The base readFromParcel and writeToParcel are not used, so the read order in the
 * private constructor must match writeToParcel field for field.
 */
package com.galnodex.datamobile.trade.common.objects.delivery_detail

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import java.math.BigDecimal
import java.math.RoundingMode

class DeliveryDetail(
    var innerID: Int = 0,

    @SerializedName(value = "ID")
    var serverID: Int = 0,

    var delivery: Delivery? = null,

    var artChar: ArtChar = ArtChar(),

    @SerializedName (value = "QtyCanceled")
    var qtyCanceled: Double = 0.0,

    @SerializedName(value = "SumOfSale")
    var sumOfSale: Double = 0.0,

    @SerializedName(value = "NDS")
    var nds: DMEnums.NDS? = null,

    var deliveryReasonCancel: DeliveryReasonCancel? = null,

    @SerializedName(value = "CommentCancel")
    var commentCancel: String? = null,

    var parentID: Int = 0,

    @SerializedName(value = "IsCanceled")
    var isCanceled: Boolean = false,

    @SerializedName(value = "IsUpdated")
    var isUpdated: Boolean = false,

    @SerializedName(value = "IsDeleted")
    var isDeleted: Boolean = false

) : BaseDeliveryDetail() {
    /**
     * BigDecimal.valueOf goes through the shortest decimal form, and rounding to 2 places HALF_UP
     * happens once, after multiplying. For example, price 10.0 and qty 3 give 30.00.
     */
    val sum: BigDecimal
        //Сумма чека без скидок = price * qty
        get() = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(qty)).setScale(2, RoundingMode.HALF_UP)

    /**
     * Subtracts sumOfSale from price per unit before multiplying by qty, then rounds once to 2
     * places HALF_UP; for example, price 10.0, sumOfSale 1.5 and qty 3 give 8.5 × 3 = 25.50.
     */
    val sumWithDiscount: BigDecimal
        //Сумма чека с учетом скидок discountPrice = price - sumOfSale
        get() = BigDecimal.valueOf(price)
            .subtract(
                BigDecimal.valueOf(sumOfSale)
            )
            .multiply(BigDecimal.valueOf(qty)).setScale(2, RoundingMode.HALF_UP)

    //Цена со скидках (не зависимо от количества)
    val priceWithDiscountSum: BigDecimal
        get() = BigDecimal(price).subtract(BigDecimal(sumOfSale)).setScale(2, RoundingMode.HALF_UP)

    //region Parcelable
    private constructor(parcel: Parcel) : this() {
        // Starts from the defaults of this() and overwrites each parceled field in the exact order
        // writeToParcel writes them; qty and price sit among the subclass fields rather than at
        // the front.
        innerID = parcel.readInt()
        serverID = parcel.readInt()
        delivery = parcel.readParcelable(Delivery::class.java.classLoader)
        // The non-null assertion throws if this slot holds null; writeToParcel writes the non-null
        // artChar field here.
        artChar = parcel.readParcelable(ArtChar::class.java.classLoader)!!
        qty = parcel.readDouble()
        qtyCanceled = parcel.readDouble()
        price = parcel.readDouble()
        sumOfSale = parcel.readDouble()
        deliveryReasonCancel = parcel.readParcelable(DeliveryReasonCancel::class.java.classLoader)
        commentCancel = parcel.readString()
        parentID = parcel.readInt()
        // Booleans travel as one byte each, 1 for true and 0 for false, so any non-zero byte reads
        // as true.
        isCanceled = parcel.readByte().toInt() != 0
        isUpdated = parcel.readByte().toInt() != 0
        isDeleted = parcel.readByte().toInt() != 0
        percentOfSale = parcel.readDouble()
        fiscalTags = parcel.readString()
    }

    /**
     * Does not call the base writeToParcel; a field added here needs a matching read at the same
     * position in the private constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(innerID)
        dest.writeInt(serverID)
        dest.writeParcelable(delivery, flags)
        dest.writeParcelable(artChar, flags)
        dest.writeDouble(qty)
        dest.writeDouble(qtyCanceled)
        dest.writeDouble(price)
        dest.writeDouble(sumOfSale)
        dest.writeParcelable(deliveryReasonCancel, flags)
        dest.writeString(commentCancel)
        dest.writeInt(parentID)
        dest.writeByte((if (isCanceled) 1 else 0).toByte())
        dest.writeByte((if (isUpdated) 1 else 0).toByte())
        dest.writeByte((if (isDeleted) 1 else 0).toByte())
        dest.writeDouble(percentOfSale)
        dest.writeString(fiscalTags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel goes through the private parcel constructor, and newArray returns slots
     * that stay null until filled.
     */
    companion object CREATOR : Parcelable.Creator<DeliveryDetail> {
        override fun createFromParcel(parcel: Parcel): DeliveryDetail {
            return DeliveryDetail(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryDetail?> {
            return arrayOfNulls(size)
        }
    }
    //endregion
}
