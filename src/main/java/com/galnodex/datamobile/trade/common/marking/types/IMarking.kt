/*
 * Operations each marking type provides: a field map, a split after the serial, and a rebuild with
 * FNC1 and GS.
 */
package com.galnodex.datamobile.trade.common.marking.types

import java.util.HashMap

interface IMarking {
    fun parseBarcode(): HashMap<String, String>

    fun getGTNSNPart(): String

    fun getAfterSNPart(): String

    fun joinWithSpecialSymbols(): String
}
