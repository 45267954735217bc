/*
 * Holds one barcode record for an order detail line. Gson maps the server's JSON keys onto the
 * fields, and Parcelable support lets Android components pass the record between them. The private
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, so the two
 * have to change together. equals and hashCode cover the same set of fields, which keeps hashes
 * consistent for hash-based collections.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * innerID has no SerializedName, so Gson matches it by its own field name.
 */
class OrderDetailsBarcode(
    var innerID: Int = 0,

    @SerializedName("ID")
    var serverID: Int = 0,

    @SerializedName("OrderDetails_ID")
    var orderDetails_ID: Int = 0,

    @SerializedName("ArtChar_ID")
    var artChar_ID: Int = 0,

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
     * Starts from the all-defaults primary constructor, then fills fields in writeToParcel's
     * order: four ints, then four nullable strings.
     */
    private constructor(parcel: Parcel) : this() {
        innerID = parcel.readInt()
        serverID = parcel.readInt()
        orderDetails_ID = parcel.readInt()
        artChar_ID = parcel.readInt()
        barcodeRaw = parcel.readString()
        barcodeFull = parcel.readString()
        barcodeKiz = parcel.readString()
        barcodeGs1 = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(innerID)
        dest.writeInt(serverID)
        dest.writeInt(orderDetails_ID)
        dest.writeInt(artChar_ID)
        dest.writeString(barcodeRaw)
        dest.writeString(barcodeFull)
        dest.writeString(barcodeKiz)
        dest.writeString(barcodeGs1)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares serverID, the four barcode strings and both foreign IDs but not innerID, so two
     * objects that differ only in innerID are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) { return true }
        if (other !is OrderDetailsBarcode) { return false }
        val parBarcode = other as OrderDetailsBarcode
        return (
            this.serverID == other.serverID &&
                this.barcodeRaw == other.barcodeRaw &&
                this.barcodeFull == parBarcode.barcodeFull &&
                this.barcodeKiz == parBarcode.barcodeKiz &&
                this.barcodeGs1 == parBarcode.barcodeGs1 &&
                this.orderDetails_ID == parBarcode.orderDetails_ID &&
                this.artChar_ID == parBarcode.artChar_ID
            )
    }

    /**
     * Accumulates with multiplier 31 over the same fields as equals, and a null string adds 0; Int
     * overflow simply wraps around.
     */
    override fun hashCode(): Int {
        var result = 1
        result = 31 * result + serverID
        result = 31 * result + (if (barcodeRaw != null) barcodeRaw.hashCode() else 0)
        result = 31 * result + (if (barcodeFull != null) barcodeFull.hashCode() else 0)
        result = 31 * result + (if (barcodeKiz != null) barcodeKiz.hashCode() else 0)
        result = 31 * result + (if (barcodeGs1 != null) barcodeGs1.hashCode() else 0)
        result = 31 * result + orderDetails_ID
        result = 31 * result + artChar_ID
        return result
    }

    /**
     * Android's Parcel machinery looks up this CREATOR object to rebuild single instances and
     * typed arrays.
     */
    companion object CREATOR : Parcelable.Creator<OrderDetailsBarcode> {
        override fun createFromParcel(parcel: Parcel): OrderDetailsBarcode {
            return OrderDetailsBarcode(parcel)
        }

        override fun newArray(size: Int): Array<OrderDetailsBarcode?> {
            return arrayOfNulls(size)
        }
    }
}
