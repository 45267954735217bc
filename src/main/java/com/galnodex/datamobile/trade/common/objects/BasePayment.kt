/*
 * Holds one payment against a document: the amount, the pay type as an int, a prepaid flag and
 * optional purchase information, mapped to JSON keys by SerializedName and carried through
 * Parcels. The Parcel constructor starts from the empty constructor's defaults and reads the
 * fields in the order writeToParcel writes them.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Класс обертка оплаты документа
 */
open class BasePayment : Parcelable {
    open var docID: Int = 0

    @SerializedName("Value")
    var value: Double = 0.0

    @SerializedName("TypePay")
    var typePay: Int = 0

    @SerializedName("IsPrepayed")
    var isPrepayed: Boolean = false
    /** Other name for isPrepayed, as the delivery checkout sets it. */
    var prepayed: Boolean get() = isPrepayed; @JvmName("setPrepayedAlias") set(value) { isPrepayed = value }

    @SerializedName("PurchaseInformation")
    var purchaseInformation: PurchaseInformation? = null

    constructor()

    /**
     * Parcel order is value, typePay, docID, isPrepayed, purchaseInformation, which differs from
     * the declaration order; both methods must keep it.
     */
    constructor(parcel: Parcel) : this() {
        value = parcel.readDouble()
        typePay = parcel.readInt()
        docID = parcel.readInt()
        isPrepayed = parcel.readByte() != 0.toByte()
        purchaseInformation = parcel.readParcelable(PurchaseInformation::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(value)
        parcel.writeInt(typePay)
        parcel.writeInt(docID)
        parcel.writeByte(if (isPrepayed) 1 else 0)
        // A null purchaseInformation is written as a null marker and read back as null.
        parcel.writeParcelable(purchaseInformation, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BasePayment> {
        override fun createFromParcel(parcel: Parcel): BasePayment {
            return BasePayment(parcel)
        }

        override fun newArray(size: Int): Array<BasePayment?> {
            return arrayOfNulls(size)
        }
    }
}
