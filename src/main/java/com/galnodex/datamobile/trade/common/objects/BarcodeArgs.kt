/*
 * Wraps one scanned barcode as a Parcelable. The constructor keeps the input as barcodeRaw and
 * stores a copy with unprintable symbols and line breaks removed as barcode. Both checks classify
 * the code by that cleaned text. The Parcel constructor and writeToParcel move the three fields in
 * the same order, so a restored copy gets the stored cleaned text back as is and does not clean it
 * again.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.galnodex.datamobile.trade.common.enums.BarcodeTypes
import com.galnodex.datamobile.trade.common.extensions.removeLineBreaks
import com.galnodex.datamobile.trade.common.extensions.removeUnprintableSymbols
import com.galnodex.datamobile.trade.common.helpers.Utils

/**
 * Класс обертка отсканипованного штрих кода
 */
class BarcodeArgs @JvmOverloads constructor(
    barcode: String = "",
    barcodeType: BarcodeTypes = BarcodeTypes.CODE128
) : Parcelable {
    var barcode: String = ""
    var barcodeRaw: String = "" // Штрихкод до очистки от спец. символов
    var barcodeType: BarcodeTypes = BarcodeTypes.CODE128

    init {
        this.barcodeRaw = barcode
        this.barcode = barcode.removeUnprintableSymbols().removeLineBreaks()
        this.barcodeType = barcodeType
    }

    // Поддержка Parcelable
    constructor(parcel: Parcel) : this() {
        barcode = parcel.readString() ?: ""
        barcodeRaw = parcel.readString() ?: ""
        // A type id that getById cannot match yields null and falls back to CODE128.
        barcodeType = BarcodeTypes.getById(parcel.readInt()) ?: BarcodeTypes.CODE128
    }

    /**
     * Является ли штрихкод кодом маркировки
     */
    fun isMarkingCode(): Boolean {
        return barcode.length == 127                // DataMatrix
                || barcode.length == 134
                || barcode.length == 83             // ЧЗ короткий код
                || barcode.length == 28             // Табачный QrCode без серийного номера
                || barcode.length == 31             // Табачный DataMatrix без серийного номера
    }

    /**
     * Является ли штрихкод кодом EAN13
     */
    fun isEAN13(): Boolean {
        return !Utils.nullOrEmpty(barcode) &&
                (barcodeType == BarcodeTypes.EAN13
                        || barcode.length == 8          // EAN8
                        || barcode.length == 12         // UPC‑A
                        || barcode.length == 13
                        || barcode.length == 14
                        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(barcode)
        parcel.writeString(barcodeRaw)
        parcel.writeInt(barcodeType.id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BarcodeArgs> {
        override fun createFromParcel(parcel: Parcel): BarcodeArgs {
            return BarcodeArgs(parcel)
        }

        override fun newArray(size: Int): Array<BarcodeArgs?> {
            return arrayOfNulls(size)
        }
    }
}
