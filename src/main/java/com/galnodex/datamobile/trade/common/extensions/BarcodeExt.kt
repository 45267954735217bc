/*
 * Extension helpers that clean up scanned barcode text and check whether a barcode matches either
 * the barcode of a BarcodeArgs or the full barcode of a Kiz.
 */
package com.galnodex.datamobile.trade.common.extensions

import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs

/**
 * Each replace works on the result of the one before; the last three drop a stray leading
 * character but keep the "01" after it.
 */
fun String.removeUnprintableSymbols(): String =
    replace("\u001D", "")
        .replace("\u00E8", "")
        .replace("\u0000", "")
        .replace("<GS>", "")
        .replace("\uFFFD01", "01")
        .replace("\u00E801", "01")
        .replace("\u011701", "01")

fun String.removeLineBreaks(): String = replace("\n", "")

fun String.isBarcodeEquals(barcodeArgs: BarcodeArgs, kiz: Kiz) =
    (this == barcodeArgs.barcode || this == kiz.fullBarcode)

/**
 * The explicit JVM name is needed because the extension above compiles to the same JVM signature.
 */
@JvmName("isBarcodeEqualsTo")
fun isBarcodeEquals(barcode: String, barcodeArgs: BarcodeArgs, kiz: Kiz) = barcode.isBarcodeEquals(barcodeArgs, kiz)
