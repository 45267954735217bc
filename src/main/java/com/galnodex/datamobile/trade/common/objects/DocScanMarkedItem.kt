/*
 * Holds one line whose marking codes are being scanned, and passes it between Android components
 * as a Parcelable. The companion's converters build it from delivery details or delivery refund
 * details. isMarked and qty decide how many codes must be scanned. The refund converters fill
 * docDetailServerID, which compareWithDeliveryRefundDetail combines with the article server id and
 * the price to pair an item with its refund detail. The parcel constructor must read fields in the
 * same order that writeToParcel writes them.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.galnodex.datamobile.trade.common.extensions.isHasFractional
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.delivery_detail.BaseDeliveryDetail
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * None of the converters set dataMatrixQty, dataMatrixList or dataMatrix, so these scan fields are
 * filled only by callers.
 */
class DocScanMarkedItem(
    var dataMatrixQty: Double = 0.0,
    var docServerID: Int = 0,
    var docDetailServerID: Int = 0,
    var dataMatrixList: MutableList<String> = arrayListOf(),
    var docDetailsBarcodeId: Int = 0,
    var docDetailsBarcodeServerID: Int = 0,
    var docDetails_ID: Int = 0,
    var dataMatrix: String? = "",
    var deliveryReasonCancel: DeliveryReasonCancel? = null,
    var commentCancel: String? = null,
    var artChar: ArtChar = ArtChar(),
    var sumOfSale: Double = 0.0,
    var isMarked: Int = 0,
    var nds: Double = 0.0,
) : BaseDeliveryDetail(), Parcelable {

    // Other forms callers use: isMarked() and marked for isMarked, kmRequiredToScan and total
    // for the getters below.
    @JvmName("isMarkedAlias") fun isMarked(): Int = isMarked
    /**
     * The JvmName annotations avoid clashes with the JVM names Kotlin generates. The
     * kmRequiredToScan and total getters would otherwise collide with getKmRequiredToScan and
     * getTotal, and the isMarked() function with the isMarked property's getter.
     */
    var marked: Int get() = isMarked; @JvmName("setMarkedAlias") set(value) { isMarked = value }
    val kmRequiredToScan: Int @JvmName("kmRequiredToScan") get() = getKmRequiredToScan()
    val total: BigDecimal @JvmName("total") get() = getTotal()

    /**
     * Reads fields in writeToParcel's order. docDetailServerID, dataMatrixList and dataMatrix are
     * not in the parcel, so after a round trip they hold 0, an empty list and "".
     * compareWithDeliveryRefundDetail then sees docDetailServerID as 0.
     */
    private constructor(parcel: Parcel) : this() {
        dataMatrixQty = parcel.readDouble()
        docServerID = parcel.readInt()
        docDetailsBarcodeId = parcel.readInt()
        docDetailsBarcodeServerID = parcel.readInt()
        docDetails_ID = parcel.readInt()
        artChar = parcel.readParcelable(ArtChar::class.java.classLoader)!!
        // deliveryReasonCancel may legitimately be null, so unlike artChar it is read without !!.
        deliveryReasonCancel = parcel.readParcelable(DeliveryReasonCancel::class.java.classLoader)
        commentCancel = parcel.readString()
        qty = parcel.readDouble()
        price = parcel.readDouble()
        sumOfSale = parcel.readDouble()
        isMarked = parcel.readInt()
        nds = parcel.readDouble()
        percentOfSale = parcel.readDouble()
    }

    /**
     * Проверка, что DocScanMarkedItem является весовым.
     */
    fun isWeightMarkedArt(): Boolean {
        // Both conditions are required. An unmarked item with a fractional qty is not treated as
        // weighed, and a marked item with a whole qty is counted by units.
        return isMarked > 0 && qty.isHasFractional()
    }

    /**
     * Получение количества, которое нужно отсканировать.
     */
    fun getKmRequiredToScan(): Int {
        // toInt truncates toward zero, so a marked qty of 3.0 needs 3 scans and an unmarked qty of
        // 2.7 gives 2. A weighed marked item needs a single code however large qty is.
        return if (isWeightMarkedArt()) 1 else qty.toInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(dataMatrixQty)
        parcel.writeInt(docServerID)
        parcel.writeInt(docDetailsBarcodeId)
        parcel.writeInt(docDetailsBarcodeServerID)
        parcel.writeInt(docDetails_ID)
        parcel.writeParcelable(artChar, flags)
        parcel.writeParcelable(deliveryReasonCancel, flags)
        parcel.writeString(commentCancel)
        parcel.writeDouble(qty)
        parcel.writeDouble(price)
        parcel.writeDouble(sumOfSale)
        parcel.writeInt(isMarked)
        parcel.writeDouble(nds)
        parcel.writeDouble(percentOfSale)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Subtracts the sale per unit, multiplies, then rounds once. For example, price 50.0,
     * sumOfSale 0.0 and qty 1.25 give 62.5, which is scaled to 62.50.
     */
    fun getTotal(): BigDecimal {
        return BigDecimal.valueOf(price)
            .subtract(BigDecimal.valueOf(sumOfSale))
            .multiply(BigDecimal.valueOf(qty))
            .setScale(2, RoundingMode.HALF_UP)
    }

    /**
     * Named CREATOR so that Android's Parcel machinery finds it as the static field when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<DocScanMarkedItem> {
        override fun createFromParcel(parcel: Parcel): DocScanMarkedItem {
            return DocScanMarkedItem(parcel)
        }

        override fun newArray(size: Int): Array<DocScanMarkedItem?> {
            return arrayOfNulls(size)
        }

        /**
         * Sets docServerID but leaves docDetailServerID at 0, unlike the refund converters. It
         * also copies the cancel reason and comment, which they do not. A null list gives an empty
         * list.
         */
        fun deliveryDetailsToDoc(deliveryDetails: ArrayList<DeliveryDetail>?): ArrayList<DocScanMarkedItem> {
            val docScanItems = arrayListOf<DocScanMarkedItem>()
            deliveryDetails?.forEach { deliveryDetail ->
                docScanItems.add(DocScanMarkedItem().apply {
                    this.artChar = deliveryDetail.artChar
                    this.docServerID = deliveryDetail.serverID
                    this.nds = DMEnums.NDS.ndsToInt(deliveryDetail.nds).toDouble()
                    this.sumOfSale = deliveryDetail.sumOfSale
                    this.fiscalTags = deliveryDetail.fiscalTags
                    this.percentOfSale = deliveryDetail.percentOfSale
                    this.price = deliveryDetail.price
                    this.qty = deliveryDetail.qty
                    this.deliveryReasonCancel = deliveryDetail.deliveryReasonCancel
                    this.commentCancel = deliveryDetail.commentCancel
                })
            }
            return docScanItems
        }

        fun deliveryRefundDetailsToDoc(deliveryDetails: ArrayList<DeliveryRefundDetail>?): ArrayList<DocScanMarkedItem> {
            val docScanItems = arrayListOf<DocScanMarkedItem>()
            deliveryDetails?.forEach { deliveryDetail ->
                docScanItems.add(DocScanMarkedItem().apply {
                    this.artChar = deliveryDetail.artChar
                    this.docServerID = deliveryDetail.serverID
                    // Both ids get the same serverID, which lets compareWithDeliveryRefundDetail
                    // match items built here against their source detail.
                    this.docDetailServerID = deliveryDetail.serverID
                    this.nds = DMEnums.NDS.ndsToInt(deliveryDetail.nds).toDouble()
                    this.sumOfSale = deliveryDetail.sumOfSale
                    this.fiscalTags = deliveryDetail.fiscalTags
                    this.percentOfSale = deliveryDetail.percentOfSale
                    this.price = deliveryDetail.price
                    this.qty = deliveryDetail.qty
                })
            }
            return docScanItems
        }

        /**
         * A null detail still returns a new item with every field at its default, never null.
         */
        fun deliveryRefundDetailsToDoc(deliveryDetail: DeliveryRefundDetail?): DocScanMarkedItem {
            val docScanItems = DocScanMarkedItem().apply {
                deliveryDetail?.let {
                    this.artChar = it.artChar
                    this.docServerID = it.serverID
                    this.docDetailServerID = it.serverID
                    this.nds = DMEnums.NDS.ndsToInt(it.nds).toDouble()
                    this.sumOfSale = it.sumOfSale
                    this.fiscalTags = it.fiscalTags
                    this.percentOfSale = it.percentOfSale
                    this.price = it.price
                    this.qty = it.qty
                }
            }
            return docScanItems
        }

        /**
         * Matches on the line server id, the article server id and an exact Double price. A price
         * computed another way, such as 0.1 + 0.2 against 0.3, does not match.
         */
        fun compareWithDeliveryRefundDetail(it: DocScanMarkedItem, refundDetail: DeliveryRefundDetail): Boolean {
            return it.docDetailServerID == refundDetail.serverID
                    && it.artChar.serverID == refundDetail.artChar.serverID
                    && it.price == refundDetail.price
        }
    }
}
