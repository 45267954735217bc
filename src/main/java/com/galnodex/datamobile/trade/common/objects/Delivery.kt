/*
 * A delivery document built on BaseDocument, with Gson mapping the SerializedName fields and
 * Parcelable support added on top. writeToParcel writes the BaseDocument state before this class's
 * own fields, and the private parcel constructor, reached through CREATOR, restores those own
 * fields. paymentState is only recomputed when calculatePaymentState is called.
 * calculateDeliverySum totals line amounts without touching any field.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.DMEnums.DocType.DELIVERY
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Enums.PaymentStates.Companion.getById
import com.galnodex.datamobile.trade.common.helpers.Enums.PaymentStates.FULLY_PAID
import com.galnodex.datamobile.trade.common.helpers.Enums.PaymentStates.NOT_PAID
import com.galnodex.datamobile.trade.common.helpers.Enums.PaymentStates.PARTIALLY_PAID
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail

import java.math.BigDecimal
import java.util.ArrayList

data class Delivery (
    @Expose
    @SerializedName(value = "Manager")
    var manager: String? = null,
    @Expose
    @SerializedName(value = "ClientName")
    var clientName: String? = null,
    @Expose
    @SerializedName(value = "DateStart")
    var dateStart: String? = null,
    @Expose
    @SerializedName(value = "Inn")
    var inn: String? = null,
    @Expose
    @SerializedName(value = "Priority")
    var priority: Int = 0,
    var receivedSum: Double = 0.0, //Сумма которую оплатили
    var prepayedSum: Double = 0.0, //Сумма аванса
    var sumToPay: Double = 0.0, //Сумма к оплате
    var isAttemptToPrint: Boolean = false, //Была попытка напечатать
    @SerializedName(value = "StartedAt")
    var startedAt: Long = 0,
    var paymentState: Enums.PaymentStates = Enums.PaymentStates.NOT_PAID, //Состояние оплаты
    @SerializedName(value = "IsPrintCheque")
    var isPrintCheque: Boolean = true //Печатать чек / Не печатать
) : BaseDocument() {

    /**
     * Not written to or read from the parcel, so it is null on an instance rebuilt by CREATOR.
     */
    var phonesList: List<String>? = null

    /** Other name for isPrintCheque, as the deserializer sets it. */
    var printCheque: Boolean get() = isPrintCheque; @JvmName("setPrintChequeAlias") set(value) { isPrintCheque = value }

    private constructor(parcel: Parcel) : this() {
        manager = parcel.readString()
        clientName = parcel.readString()
        dateStart = parcel.readString()
        inn = parcel.readString()
        priority = parcel.readInt()
        receivedSum = parcel.readDouble()
        prepayedSum = parcel.readDouble()
        sumToPay = parcel.readDouble()
        // Any byte other than 1 reads as false; writeToParcel only writes 1 or 0.
        isAttemptToPrint = parcel.readByte().toInt() == 1
        startedAt = parcel.readLong()
        val paymentStateId = parcel.readInt()
        // An id that getById does not resolve falls back to NOT_PAID.
        paymentState = getById(paymentStateId) ?: NOT_PAID
        // This flag travels as an int while isAttemptToPrint travels as a byte, so each read type
        // must match the type writeToParcel uses for that field.
        isPrintCheque = parcel.readInt() == 1
    }

    override val typeDoc: DMEnums.DocType
        get() = DELIVERY

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(manager)
        parcel.writeString(clientName)
        parcel.writeString(dateStart)
        parcel.writeString(inn)
        parcel.writeInt(priority)
        parcel.writeDouble(receivedSum)
        parcel.writeDouble(prepayedSum)
        parcel.writeDouble(sumToPay)
        parcel.writeByte((if (isAttemptToPrint) 1 else 0).toByte())
        parcel.writeLong(startedAt)
        // The enum is stored by its id and turned back into a state by getById on read.
        parcel.writeInt(paymentState.id)
        parcel.writeInt(if (isPrintCheque) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adds each detail's displayedSum via BigDecimal.valueOf, which uses the double's shortest
     * decimal text, so 0.1 and 0.2 total 0.3 instead of 0.30000000000000004; an empty list gives
     * 0.0.
     */
    fun calculateDeliverySum(details: ArrayList<DeliveryDetail>): Double {
        var bigDecimal = BigDecimal.ZERO
        for (detail in details) {
            bigDecimal = bigDecimal.add(BigDecimal.valueOf(detail.displayedSum))
        }
        return bigDecimal.toDouble()
    }

    /**
     * Order matters: a receivedSum of exactly 0.0 gives NOT_PAID even when sumToPay is 0. With
     * sumToPay 100, a received 99.9995 leaves 0.0005 and counts as FULLY_PAID, as does an
     * overpayment of 150, while 50 gives PARTIALLY_PAID.
     */
    fun calculatePaymentState() {
        paymentState = when {
            receivedSum == 0.0 -> NOT_PAID
            sumToPay - receivedSum <= 0.001 -> FULLY_PAID
            else -> PARTIALLY_PAID
        }
    }

    companion object CREATOR : Parcelable.Creator<Delivery> {
        override fun createFromParcel(parcel: Parcel): Delivery {
            return Delivery(parcel)
        }

        override fun newArray(size: Int): Array<Delivery?> {
            return arrayOfNulls(size)
        }
    }
}
