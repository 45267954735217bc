package com.galnodex.datamobile.trade.common.helpers

/**
 * Таблица идентификаторов применения GS1, по которой разбирается штрихкод.
 * Each instance holds fresh [Gs1Aii] entries, because parsing fills them in. The codes are
 * prefix-free, so a code read one character at a time matches at most one entry.
 *
 * @param withQtyTags also list the quantity AIs 310n, 320n, 330n.
 */
class GS1Tags(withQtyTags: Boolean) {

    val data: List<Gs1Aii>

    init {
        val tags = mutableListOf(
            Gs1Aii("00", 18),   // SSCC
            Gs1Aii("01", 14),   // GTIN
            Gs1Aii("02", 14),   // GTIN of contained items
            Gs1Aii("10", 0),    // batch / lot
            Gs1Aii("11", 6),    // production date
            Gs1Aii("13", 6),    // packaging date
            Gs1Aii("15", 6),    // best before
            Gs1Aii("17", 6),    // expiration date
            Gs1Aii("21", 0),    // serial number
            Gs1Aii("22", 0),    // consumer product variant
            Gs1Aii("240", 0),   // additional product identification
            Gs1Aii("241", 0),   // customer part number
            Gs1Aii("30", 0),    // variable count
            Gs1Aii("37", 0),    // count of trade items
            Gs1Aii("7003", 10), // expiration date and time
            Gs1Aii("8005", 6),  // price per unit
            Gs1Aii("91", 0),    // company internal (verification key)
            Gs1Aii("92", 0),    // company internal (verification code)
            Gs1Aii("93", 0)     // company internal
        )
        if (withQtyTags) {
            tags.add(Gs1Aii("310", 6, true)) // net weight, kg
            tags.add(Gs1Aii("320", 6, true)) // net weight, lb
            tags.add(Gs1Aii("330", 6, true)) // gross weight, kg
        }
        data = tags
    }
}
