/*
 * Records one document line for cancelling the scan of a marked item. It links to a
 * DeliveryDetails row by both local and server ID, keeps the scanned DataMatrix in raw, full and
 * KIZ forms, and points to the cancelled and current detail rows. innerID, barcodeFull and
 * barcodeKiz have no @SerializedName. This is a plain class rather than a data class, so two
 * instances with equal fields are still not equal.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

// Строка документа. Для отмены сканирования маркированного товара
class CancelScanMarkedDetail(
    var innerID: Int = 0,

    // серверный справочник
    @SerializedName("ID")
    var serverID: Int = 0,
    // связка с DeliveryDetails
    @SerializedName("DeliveryDetails_ID")
    var deliveryDetails_ID: Int = 0,
    @SerializedName("DeliveryDetails_ServerID")
    var deliveryDetails_ServerID: Int = 0,

    // DataMatrix. Штрихкод после сканирования
    @SerializedName("DataMatrix")
    var barcodeRaw: String? = null,
    var barcodeFull: String? = null,
    var barcodeKiz: String? = null,
    @SerializedName("CanceledDetail_ID")
    var canceledDetailId: Int = 0,
    //идентификатор ID строки накладной - строка из объекта DeliveryDetails (ID - столбец)
    @SerializedName("CurrentDetail_ID")
    var currentDetailId: Int = 0

) : Parcelable {
    /**
     * Reads four ints, then three strings, then two ints, mirroring writeToParcel. A new field
     * must be added at the same position in both methods, or every value after it shifts.
     */
    private constructor(parcel: Parcel) : this() {
        innerID = parcel.readInt()
        serverID = parcel.readInt()
        deliveryDetails_ID = parcel.readInt()
        deliveryDetails_ServerID = parcel.readInt()
        barcodeRaw = parcel.readString()
        barcodeFull = parcel.readString()
        barcodeKiz = parcel.readString()
        canceledDetailId = parcel.readInt()
        currentDetailId = parcel.readInt()

    }

    /**
     * The order of these writes defines the parcel layout that the private constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(innerID)
        parcel.writeInt(serverID)
        parcel.writeInt(deliveryDetails_ID)
        parcel.writeInt(deliveryDetails_ServerID)
        parcel.writeString(barcodeRaw)
        parcel.writeString(barcodeFull)
        parcel.writeString(barcodeKiz)
        parcel.writeInt(canceledDetailId)
        parcel.writeInt(currentDetailId)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR object to rebuild single instances and arrays when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<CancelScanMarkedDetail> {
        override fun createFromParcel(parcel: Parcel): CancelScanMarkedDetail {
            return CancelScanMarkedDetail(parcel)
        }

        override fun newArray(size: Int): Array<CancelScanMarkedDetail?> {
            return arrayOfNulls(size)
        }
    }

}
