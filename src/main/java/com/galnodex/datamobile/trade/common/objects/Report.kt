/*
 * Report holds one user's totals for delivery and order documents: document counts, card and cash
 * sums, refund sums and prepayments. The @SerializedName names map the fields to Gson keys. If the
 * Gson instance filters on @Expose, only the annotated fields are read or written, so the count
 * fields and date are skipped. For passing between Android components, writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Report documents
 */
data class Report(
    //Report data
    @Expose
    @SerializedName("ID")
    var serverID: Int = 0,
    var deliveryQtyTakenDocs: Int = 0,
    var deliveryQtyUnfixedTakenDocs: Int = 0,
    var deliveryQtyFinishedDocs: Int = 0,
    @Expose
    @SerializedName("DeliverySumOfCard")
    var deliverySumOnCard: Double = 0.0,
    @Expose
    @SerializedName("DeliverySumOfCash")
    var deliverySumOnCash: Double = 0.0,
    @Expose
    @SerializedName("DeliveryRefundSumOfCard")
    var deliveryRefundSumOnCard: Double = 0.0,
    @Expose
    @SerializedName("DeliveryRefundSumOfCash")
    var deliveryRefundSumOnCash: Double = 0.0,
    @Expose
    @SerializedName("SumOfPrepayments")
    var sumOfPrepayments: Double = 0.0,
    var orderQtyCreatedDocs: Int = 0,
    var orderQtyFinishedDocs: Int = 0,
    @Expose
    @SerializedName("OrderSumOfCard")
    var orderSumOnCard: Double = 0.0,
    @Expose
    @SerializedName("OrderSumOfCash")
    var orderSumOnCash: Double = 0.0,
    @Expose
    @SerializedName("OrderRefundSumOfCard")
    var orderRefundSumOnCard: Double = 0.0,
    @Expose
    @SerializedName("OrderRefundSumOfCash")
    var orderRefundSumOnCash: Double = 0.0,
    @Expose
    @SerializedName("User_ID")
    var userServerID: Int = 0,
    var date: String? = null,
): Parcelable {
    /**
     * Starts from the all-default primary constructor, then overwrites every field in exactly the
     * order writeToParcel writes them. Reading an Int where a Double was written would shift every
     * later field. The date value may come back null.
     */
    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        deliveryQtyTakenDocs = parcel.readInt()
        deliveryQtyUnfixedTakenDocs = parcel.readInt()
        deliveryQtyFinishedDocs = parcel.readInt()
        deliverySumOnCard = parcel.readDouble()
        deliverySumOnCash = parcel.readDouble()
        deliveryRefundSumOnCard = parcel.readDouble()
        deliveryRefundSumOnCash = parcel.readDouble()
        sumOfPrepayments = parcel.readDouble()
        orderQtyCreatedDocs = parcel.readInt()
        orderQtyFinishedDocs = parcel.readInt()
        orderSumOnCard = parcel.readDouble()
        orderSumOnCash = parcel.readDouble()
        orderRefundSumOnCard = parcel.readDouble()
        orderRefundSumOnCash = parcel.readDouble()
        userServerID = parcel.readInt()
        date = parcel.readString()
    }


    /**
     * Writes 16 numeric fields, then date. This order is the parcel layout, so a new field must be
     * added at the same position here and in the private constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(serverID)
        dest.writeInt(deliveryQtyTakenDocs)
        dest.writeInt(deliveryQtyUnfixedTakenDocs)
        dest.writeInt(deliveryQtyFinishedDocs)
        dest.writeDouble(deliverySumOnCard)
        dest.writeDouble(deliverySumOnCash)
        dest.writeDouble(deliveryRefundSumOnCard)
        dest.writeDouble(deliveryRefundSumOnCash)
        dest.writeDouble(sumOfPrepayments)
        dest.writeInt(orderQtyCreatedDocs)
        dest.writeInt(orderQtyFinishedDocs)
        dest.writeDouble(orderSumOnCard)
        dest.writeDouble(orderSumOnCash)
        dest.writeDouble(orderRefundSumOnCard)
        dest.writeDouble(orderRefundSumOnCash)
        dest.writeInt(userServerID)
        dest.writeString(date)
    }

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up that name to rebuild a Report from a
     * Parcel through the private constructor.
     */
    companion object CREATOR : Parcelable.Creator<Report> {
        override fun createFromParcel(parcel: Parcel): Report {
            return Report(parcel)
        }

        /**
         * The array starts filled with nulls, and its elements are filled in after it is returned.
         */
        override fun newArray(size: Int): Array<Report?> {
            return arrayOfNulls(size)
        }
    }
}
