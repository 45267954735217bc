/*
 * Holds the parsed parts of one marking code as strings and passes them between Android components
 * through a Parcel. A Kiz is built either from a map filled under Marking's KEY_ constants or from
 * a Parcel written by writeToParcel. Both parcel methods use the same eight-field order, so a new
 * field must go at the same position in both.
 */
package com.galnodex.datamobile.trade.common.marking

import android.os.Parcel
import android.os.Parcelable
import com.galnodex.datamobile.trade.common.marking.types.Marking

class Kiz() : Parcelable {
    var sn: String = ""
    var gtin: String = ""
    var ean: String = ""
    var cryptoInfo: String = ""
    var decodedMrc: String = ""
    var rawMrc: String = ""
    var fullBarcode: String = ""
    var rawBarcode: String = ""

    constructor(parcel: Parcel) : this() {
        sn = parcel.readString()!!
        gtin = parcel.readString()!!
        ean = parcel.readString()!!
        cryptoInfo = parcel.readString()!!
        rawMrc = parcel.readString()!!
        decodedMrc = parcel.readString()!!
        fullBarcode = parcel.readString()!!
        rawBarcode = parcel.readString()!!
    }

    constructor(hashMap: HashMap<String, String>) : this() {
        sn = hashMap[Marking.KEY_SN] ?: ""
        gtin = hashMap[Marking.KEY_GTIN] ?: ""
        // Leading zeros are stripped, so gtin 04600000000012 gives ean 4600000000012, and an
        // all-zero gtin gives an empty ean.
        ean = gtin.trimStart('0')
        rawMrc = hashMap[Marking.KEY_RAW_MRC] ?: ""
        decodedMrc = hashMap[Marking.KEY_DECODED_MRC] ?: ""
        cryptoInfo = hashMap[Marking.KEY_CRYPTO] ?: ""
        rawBarcode = hashMap[Marking.KEY_RAW] ?: ""
        fullBarcode = hashMap[Marking.KEY_FULL] ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sn)
        parcel.writeString(gtin)
        parcel.writeString(ean)
        parcel.writeString(cryptoInfo)
        parcel.writeString(rawMrc)
        parcel.writeString(decodedMrc)
        parcel.writeString(fullBarcode)
        parcel.writeString(rawBarcode)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getStringMrc(): String {
        // Drops the last two characters and parses the rest as an integer, which removes leading
        // zeros: decodedMrc 012345 becomes 0123, then 123.
        return if (decodedMrc.length > 2) decodedMrc.dropLast(2).toInt().toString() else ""
    }

    companion object CREATOR : Parcelable.Creator<Kiz> {
        override fun createFromParcel(parcel: Parcel): Kiz {
            return Kiz(parcel)
        }

        override fun newArray(size: Int): Array<Kiz?> {
            return arrayOfNulls(size)
        }
    }
}
