/*
 * Maps barcode symbologies to fixed integer ids and looks a symbology up by its id.
 */
package com.galnodex.datamobile.trade.common.enums

enum class BarcodeTypes(val id: Int) {
    UNKNOWN(0),
    CODE128(1),
    EAN13(2),
    DATA_MATRIX(3),
    PDF417(4),
    GS1(5),
    GS1_DATA_MATRIX(6),
    QR_CODE(7);

    companion object {
        /**
         * Scans the constants in declaration order and returns the first one whose id matches. An
         * id with no match, such as 8 or -1, gives null rather than UNKNOWN.
         */
        fun getById(id: Int): BarcodeTypes? {
            for (item in values()) {
                if (item.id == id) return item
            }
            return null
        }
    }
}
