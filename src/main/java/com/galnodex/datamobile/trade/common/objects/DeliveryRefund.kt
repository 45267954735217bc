/*
 * Holds a delivery-refund document: Gson fills most fields from server JSON by their serialized
 * names, and the rest are set in code. It travels between Android components as a Parcelable.
 * writeToParcel puts the base-class part first, then this class's fields. The private parcel
 * constructor reads those fields back one by one in the same sequence, so adding a field means
 * changing both methods at the same position. calculateDeliveryRefundSum totals the detail lines
 * it is passed.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import java.math.BigDecimal

data class DeliveryRefund(
    @field:SerializedName(value = "Delivery_ServerID")
    var deliveryServerID: Int = 0,

    var delivery: Delivery? = null,

    var refundedSum: Double = 0.0,

    var mPhones: ArrayList<String>? = arrayListOf(),

    @field:SerializedName(value = "Manager")
    var manager: String? = null,

    @field:SerializedName(value = "Inn")
    var inn: String? = null,

    @field:Expose
    @field:SerializedName(value = "DateStart")
    var dateStart: String? = null,

    @field:SerializedName(value = "ClientName")
    var clientName: String? = null,

    @field:SerializedName(value = "Priority")
    var priority: Int = 0,

    var sumToRefund: Double = 0.0,

    var isAttemptToPrint: Boolean = false,

    @field:SerializedName(value = "StartedAt")
    var startedAt: Long = 0

) : BaseDocument() {

    // Alias for mPhones
    var phonesList: ArrayList<String>?
        get() = mPhones
        set(value) {
            mPhones = value
        }
    @JvmName("getPhonesListAlias") fun getPhonesList(): ArrayList<String>? = phonesList

    /**
     * A fixed value, so code that switches on typeDoc always treats this document as
     * DELIVERY_REFUND.
     */
    override val typeDoc: DMEnums.DocType
        get() = DMEnums.DocType.DELIVERY_REFUND

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(delivery, flags)
        parcel.writeInt(deliveryServerID)
        parcel.writeDouble(refundedSum)

        parcel.writeStringList(mPhones)

        parcel.writeString(manager)
        parcel.writeString(dateStart)
        parcel.writeString(inn)
        parcel.writeString(clientName)
        parcel.writeInt(priority)
        parcel.writeDouble(sumToRefund)
        // The boolean goes into the parcel as one byte, 1 or 0, and the constructor reads it back
        // as true only when the byte is exactly 1.
        parcel.writeByte(if (isAttemptToPrint) 1 else 0)
        parcel.writeLong(startedAt)
    }

    private constructor(parcel: Parcel) : this() {
        delivery = parcel.readParcelable(Delivery::class.java.classLoader)
        deliveryServerID = parcel.readInt()
        refundedSum = parcel.readDouble()
        // If writeStringList was given a null list, createStringArrayList returns null here, so
        // mPhones can come back null rather than empty.
        mPhones = parcel.createStringArrayList()
        manager = parcel.readString()
        dateStart = parcel.readString()
        inn = parcel.readString()
        clientName = parcel.readString()
        priority = parcel.readInt()
        sumToRefund = parcel.readDouble()
        isAttemptToPrint = parcel.readByte() == 1.toByte()
        startedAt = parcel.readLong()
    }

    /**
     * Uses only the list it is given, not refundedSum or sumToRefund. BigDecimal.valueOf goes
     * through each double's shortest decimal form, so 0.1 and 0.2 add up to 0.3 rather than
     * 0.30000000000000004. An empty list gives 0.0.
     */
    fun calculateDeliveryRefundSum(details: List<DeliveryRefundDetail>): Double {
        var sum = BigDecimal.ZERO
        details.forEach { detail ->
            sum += BigDecimal.valueOf(detail.displayedSum)
        }
        return sum.toDouble()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android finds it by that name when it rebuilds
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DeliveryRefund> {
        override fun createFromParcel(parcel: Parcel): DeliveryRefund {
            return DeliveryRefund(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryRefund?> {
            return arrayOfNulls(size)
        }
    }
}
