/*
 * Holds one barcode record tied to a delivery detail line, with local and server IDs for both the
 * barcode and its parent line, plus four barcode text forms. Gson maps the server fields by their
 * annotated names. The Parcelable members pass the same eight values between Android components in
 * a fixed order.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class DeliveryDetailsBarcode(
    var innerID: Int = 0,
    @SerializedName("ID")
    var serverID: Int = 0,

    var deliveryDetailsId: Int = 0,
    @SerializedName("DeliveryDetails_ID")
    var deliveryDetailsServerId: Int = 0,

    @SerializedName("BarcodeRaw")
    var barcodeRaw: String? = null,
    @SerializedName("BarcodeFull")
    var barcodeFull: String? = null,
    @SerializedName("BarcodeKiz")
    var barcodeKiz: String? = null,
    @SerializedName("BarcodeGs1")
    var barcodeGs1: String? = null
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel wrote them, four ints and then four nullable
     * strings; swapping any two would shift every later value.
     */
    private constructor(parcel: Parcel) : this() {
        innerID = parcel.readInt()
        serverID = parcel.readInt()
        deliveryDetailsId = parcel.readInt()
        deliveryDetailsServerId = parcel.readInt()
        barcodeRaw = parcel.readString()
        barcodeFull = parcel.readString()
        barcodeKiz = parcel.readString()
        barcodeGs1 = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(innerID)
        parcel.writeInt(serverID)
        parcel.writeInt(deliveryDetailsId)
        parcel.writeInt(deliveryDetailsServerId)
        parcel.writeString(barcodeRaw)
        parcel.writeString(barcodeFull)
        parcel.writeString(barcodeKiz)
        parcel.writeString(barcodeGs1)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DeliveryDetailsBarcode> {
        override fun createFromParcel(parcel: Parcel): DeliveryDetailsBarcode = 
            DeliveryDetailsBarcode(parcel)
        override fun newArray(size: Int): Array<DeliveryDetailsBarcode?> = arrayOfNulls(size)
    }
}
