/*
 * Number, SQL-quoting, image and phone-format helpers.
 */
package com.galnodex.datamobile.trade.common.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils

/**
 * The remainder keeps the sign, so -2.5 gives -0.5.
 */
val Double.fractional get() = this % 1

fun Long?.orZero(): Long = this ?: 0

fun Double.isInteger() = fractional == 0.0

fun Double.isHasFractional() = fractional != 0.0

fun String.barcodeToSql() = replace("\'", "\'\'")

fun String.toBitmap(): Bitmap? {
    return ThumbnailUtils.extractThumbnail(
        BitmapFactory.decodeFile(this),
        500,
        500
    )
}

fun String.toPhoneNumber(): String {
    val clearPhone = this.replace(Regex("[^0-9]"), "")
    // "8 (912) 345-67-89" gives 11 digits, and the last ten become "+79123456789"; fewer than ten
    // digits come back without a prefix.
    return if (clearPhone.length < 10) clearPhone else "+7${clearPhone.takeLast(10)}"
}

fun String.toPhoneNumberUi(): String {
    if (this.length < 10) return this

    val firstPart = this.dropLast(10) // +7
    // "9123456789" becomes "(9123456789", then "(912)3456789", then "(912)345-6789".
    val secondPart = StringBuilder(this.takeLast(10)) // последние 10 цифр
        .insert(0, "(")
        .insert(4, ")")
        .insert(8, "-")
        .toString()

    return firstPart + secondPart
}
