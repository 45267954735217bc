/*
 * Holds one barcode record for a delivery-refund detail line, in raw, full, Kiz and Gs1 forms,
 * plus links to the detail line and the ArtChar entry. Gson maps it from server JSON. It can be
 * passed through a Parcel.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * innerID has no SerializedName, so Gson reads and writes it under its own field name.
 */
class DeliveryRefundDetailsBarcode(
    var innerID: Int = 0,
    @field:SerializedName(value = "ID") var serverID: Int = 0,
    @field:SerializedName(value = "DeliveryRefundDetails_ID") var deliveryRefundDetailsId: Int = 0,
    @field:SerializedName(value = "ArtChar_ID") var artCharId: Int = 0,
    @field:SerializedName(value = "BarcodeRaw") var barcodeRaw: String? = null,
    @field:SerializedName(value = "BarcodeFull") var barcodeFull: String? = null,
    @field:SerializedName(value = "BarcodeKiz") var barcodeKiz: String? = null,
    @field:SerializedName(value = "BarcodeGs1") var barcodeGs1: String? = null,
) : Parcelable {

    /**
     * Reads the four ints and then the four strings in the order the constructor parameters are
     * declared. This must match writeToParcel exactly.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    /**
     * Writes in the same order the parcel constructor reads. Strings may be null, and
     * writeString/readString keep null as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(innerID)
        dest.writeInt(serverID)
        dest.writeInt(deliveryRefundDetailsId)
        dest.writeInt(artCharId)
        dest.writeString(barcodeRaw)
        dest.writeString(barcodeFull)
        dest.writeString(barcodeKiz)
        dest.writeString(barcodeGs1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeliveryRefundDetailsBarcode> {
        override fun createFromParcel(parcel: Parcel): DeliveryRefundDetailsBarcode {
            return DeliveryRefundDetailsBarcode(parcel)
        }

        override fun newArray(size: Int): Array<DeliveryRefundDetailsBarcode?> {
            return arrayOfNulls(size)
        }
    }

}
