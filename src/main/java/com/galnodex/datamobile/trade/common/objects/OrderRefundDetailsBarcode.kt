/*
 * Holds one barcode scanned against a refund line: Gson fills its fields from the server's "ID",
 * "OrderRefundDetails_ID" and similarly named keys, and Android passes it between components
 * through a Parcel. The private Parcel constructor and writeToParcel must stay in step. equals and
 * hashCode both use the same seven fields and leave out innerID and coef.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Объект штрихкода из строки заказа на возврат.
 * @property serverID Id объекта на сервере.
 * @property orderRefundDetailsId Id строки документа.
 * @property artCharId Идентификатор характеристики, которой соответсвует этот штрихкод.
 * @property barcodeRaw Не разобранный штрихкод.
 * @property barcodeFull Разобранный полный штрихкод (артикул с характеристикой)
 * @property barcodeKiz ШК КИЗ.
 * @property barcodeGs1 ШК Gs1.
 * @property coef Коэффициент штрихкода.
 */
class OrderRefundDetailsBarcode(
    var innerID: Int = 0,
    @SerializedName("ID")
    var serverID: Int = 0,
    @SerializedName("OrderRefundDetails_ID")
    var orderRefundDetailsId: Int = 0,
    @SerializedName("ArtChar_ID")
    var artCharId: Int = 0,
    @SerializedName("BarcodeRaw")
    var barcodeRaw: String? = null,
    @SerializedName("BarcodeFull")
    var barcodeFull: String? = null,
    @SerializedName("BarcodeKiz")
    var barcodeKiz: String? = null,
    @SerializedName("BarcodeGs1")
    var barcodeGs1: String? = null,
    @SerializedName("Coef")
    var coef: Double? = null
) : Parcelable {

    /**
     * Reads values in exactly the order writeToParcel writes them, so any field added to or moved
     * on one side must change the other in the same way, or later values land in the wrong
     * properties.
     */
    private constructor(parcel: Parcel) : this() {
        innerID = parcel.readInt()
        serverID = parcel.readInt()
        orderRefundDetailsId = parcel.readInt()
        artCharId = parcel.readInt()
        barcodeRaw = parcel.readString()
        barcodeFull = parcel.readString()
        barcodeKiz = parcel.readString()
        barcodeGs1 = parcel.readString()
    }

    /**
     * writeString accepts null, so a missing barcode string is read back as null rather than as
     * empty text.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(innerID)
        dest.writeInt(serverID)
        dest.writeInt(orderRefundDetailsId)
        dest.writeInt(artCharId)
        dest.writeString(barcodeRaw)
        dest.writeString(barcodeFull)
        dest.writeString(barcodeKiz)
        dest.writeString(barcodeGs1)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through this static CREATOR field; newArray returns an array
     * filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<OrderRefundDetailsBarcode> {
        override fun createFromParcel(parcel: Parcel): OrderRefundDetailsBarcode {
            return OrderRefundDetailsBarcode(parcel)
        }

        override fun newArray(size: Int): Array<OrderRefundDetailsBarcode?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Two barcodes with different innerID or coef but the same server and barcode data compare
     * equal, so a set keeps only one of them.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is OrderRefundDetailsBarcode) return false
        if (this.serverID != other.serverID
            || this.barcodeRaw != other.barcodeRaw
            || this.barcodeFull != other.barcodeFull
            || this.barcodeKiz != other.barcodeKiz
            || this.barcodeGs1 != other.barcodeGs1
            || this.orderRefundDetailsId != other.orderRefundDetailsId
            || this.artCharId != other.artCharId) return false
        return true
    }

    /**
     * Folds each field with multiplier 31, and a null string adds 0. Example: serverID 5 gives 31
     * * 1 + 5 = 36 before the strings are folded in.
     */
    override fun hashCode(): Int {
        var result = 1
        result = 31 * result + serverID
        result = 31 * result + (barcodeRaw?.hashCode() ?: 0)
        result = 31 * result + (barcodeFull?.hashCode() ?: 0)
        result = 31 * result + (barcodeKiz?.hashCode() ?: 0)
        result = 31 * result + (barcodeGs1?.hashCode() ?: 0)
        result = 31 * result + orderRefundDetailsId
        result = 31 * result + artCharId
        return result
    }

}
