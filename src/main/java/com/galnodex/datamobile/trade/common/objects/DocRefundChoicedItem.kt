/*
 * Holds one line picked for a refund document and passes it between Android components as a
 * Parcelable. The companion's converters build it from delivery refund details, delivery details
 * or order refund details. Each converter starts from a default instance and copies artChar, the
 * server id (into deliveryServerID), price, qty and nds. The delivery converters also copy
 * sumOfSale, percentOfSale and fiscalTags. getTotal derives the line amount from these fields, and
 * the parcel constructor must read fields in the same order that writeToParcel writes them.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.delivery_detail.BaseDeliveryDetail
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * qty, price, percentOfSale and fiscalTags come from BaseDeliveryDetail. A call with no arguments
 * gives every parameter its default, and both the converters and the parcel constructor start from
 * that state.
 */
class DocRefundChoicedItem(
    var selectedQty: Double = 0.0,
    var deliveryServerID: Int = 0,
    var artChar: ArtChar = ArtChar(),
    var sumOfSale: Double = 0.0,
    var isMarked: Int = 0,
    var nds: Double = 0.0,
    var scannedQty: Int = -1,
) : BaseDeliveryDetail(), Parcelable {

    // Other forms callers use: marked for isMarked, total for getTotal().
    var marked: Int get() = isMarked; @JvmName("setMarkedAlias") set(value) { isMarked = value }
    val total: BigDecimal @JvmName("total") get() = getTotal()
    // Java-bean forms DocActivityChoiceArtForRefund uses: isMarked(), getQty(), getSelectedQty(),
    // setSelectedQty(Int or Double).
    @JvmName("isMarkedAlias") fun isMarked(): Int = isMarked
    @JvmName("getQtyAlias") fun getQty(): Double = qty
    @JvmName("getSelectedQtyAlias") fun getSelectedQty(): Double = selectedQty
    /**
     * Taking a Number lets callers pass an Int or a Double, so 3 is stored as 3.0. Its JVM
     * signature differs from the generated setSelectedQty(double), so it needs no rename.
     */
    fun setSelectedQty(value: Number) { selectedQty = value.toDouble() }

    /**
     * Reads exactly in writeToParcel's order, because adding, dropping or moving one field on
     * either side shifts every later read. Fields not written, such as fiscalTags, keep the values
     * they have after this().
     */
    private constructor(parcel: Parcel) : this() {
        selectedQty = parcel.readDouble()
        deliveryServerID = parcel.readInt()
        // artChar is a non-null property and is always written, so the !! holds for parcels
        // produced by writeToParcel.
        artChar = parcel.readParcelable(ArtChar::class.java.classLoader)!!
        qty = parcel.readDouble()
        price = parcel.readDouble()
        sumOfSale = parcel.readDouble()
        isMarked = parcel.readInt()
        nds = parcel.readDouble()
        percentOfSale = parcel.readDouble()
        scannedQty = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(selectedQty)
        parcel.writeInt(deliveryServerID)
        parcel.writeParcelable(artChar, flags)
        parcel.writeDouble(qty)
        parcel.writeDouble(price)
        parcel.writeDouble(sumOfSale)
        parcel.writeInt(isMarked)
        parcel.writeDouble(nds)
        parcel.writeDouble(percentOfSale)
        parcel.writeInt(scannedQty)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The sale sum is taken off each unit before multiplying, then rounded once at the end.
     * Example: price 100.0, sumOfSale 15.5, qty 2 gives 169.00. BigDecimal.valueOf goes through
     * the shortest decimal form, so the final setScale does the rounding.
     */
    fun getTotal(): BigDecimal {
        return BigDecimal.valueOf(price)
            .subtract(BigDecimal.valueOf(sumOfSale))
            .multiply(BigDecimal.valueOf(qty))
            .setScale(2, RoundingMode.HALF_UP)
    }


    /**
     * The companion has to be named CREATOR so that Android's Parcel machinery finds it as the
     * static CREATOR field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<DocRefundChoicedItem> {
        override fun createFromParcel(parcel: Parcel): DocRefundChoicedItem {
            return DocRefundChoicedItem(parcel)
        }

        override fun newArray(size: Int): Array<DocRefundChoicedItem?> {
            return arrayOfNulls(size)
        }

        /**
         * A null list gives an empty list rather than null. Each element becomes a fresh item, so
         * the result keeps the input's order and length.
         */
        fun deliveryDetailsToDoc(deliveryRefundDetails: ArrayList<DeliveryRefundDetail>?): ArrayList<DocRefundChoicedItem> {
            val refundDetails = arrayListOf<DocRefundChoicedItem>()
            deliveryRefundDetails?.forEach { deliveryDetail ->
                refundDetails.add(DocRefundChoicedItem().apply {
                    this.artChar = deliveryDetail.artChar
                    this.deliveryServerID = deliveryDetail.serverID
                    // nds stores the Int that DMEnums.NDS.ndsToInt returns for the detail's nds,
                    // widened to Double.
                    this.nds = DMEnums.NDS.ndsToInt(deliveryDetail.nds).toDouble()
                    this.sumOfSale = deliveryDetail.sumOfSale
                    this.fiscalTags = deliveryDetail.fiscalTags
                    this.percentOfSale = deliveryDetail.percentOfSale
                    this.price = deliveryDetail.price
                    this.qty = deliveryDetail.qty
                })
            }
            return refundDetails
        }

        /**
         * Single-item form of the list converter, copying the same fields from a DeliveryDetail.
         */
        fun deliveryDetailToDoc(deliveryDetail: DeliveryDetail): DocRefundChoicedItem{
            return DocRefundChoicedItem().apply {
                this.artChar = deliveryDetail.artChar
                this.deliveryServerID = deliveryDetail.serverID
                this.nds = DMEnums.NDS.ndsToInt(deliveryDetail.nds).toDouble()
                this.sumOfSale = deliveryDetail.sumOfSale
                this.fiscalTags = deliveryDetail.fiscalTags
                this.percentOfSale = deliveryDetail.percentOfSale
                this.price = deliveryDetail.price
                this.qty = deliveryDetail.qty
            }
        }

        /**
         * Order lines copy fewer fields, so sumOfSale stays 0.0 and getTotal becomes price times
         * qty. nds is read from artChar rather than from the detail.
         */
        fun orderDetailsToDoc(orderRefundDetails: ArrayList<OrderRefundDetail>?): ArrayList<DocRefundChoicedItem> {
            val refundDetails = arrayListOf<DocRefundChoicedItem>()
            orderRefundDetails?.forEach { orderDetail ->
                refundDetails.add(DocRefundChoicedItem().apply {
                    this.artChar = orderDetail.artChar
                    this.deliveryServerID = orderDetail.serverID
                    this.nds = DMEnums.NDS.ndsToInt(orderDetail.artChar.nds).toDouble()
                    this.price = orderDetail.price
                    this.qty = orderDetail.qty
                })
            }
            return refundDetails
        }

        fun orderDetailToDoc(orderRefundDetail: OrderRefundDetail): DocRefundChoicedItem{
            return DocRefundChoicedItem().apply {
                this.artChar = orderRefundDetail.artChar
                this.deliveryServerID = orderRefundDetail.serverID
                this.nds = DMEnums.NDS.ndsToInt(orderRefundDetail.artChar.nds).toDouble()
                this.price = orderRefundDetail.price
                this.qty = orderRefundDetail.qty
            }
        }
    }
}
