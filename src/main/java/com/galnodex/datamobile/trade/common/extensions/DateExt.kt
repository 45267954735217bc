package com.galnodex.datamobile.trade.common.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Преобразование Date в строку в определённом формате:
fun Date.toMaskString(mask: String = "dd.MM.yyyy HH:mm"): String {
    // If the mask is invalid, SimpleDateFormat throws and the default pattern is used instead.
    return try {
        SimpleDateFormat(mask, Locale.getDefault()).format(this)
            .toString()
    } catch (e: Exception) {
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(this).toString()
    }
}

// Преобразование Long (количество миллисекунд от Epoch) в Date и в строку в определённом формате:
fun Long.toDateFromMillis(): Date = Date(this)

fun Long.toMaskStringFromMillis(mask: String = "dd.MM.yyyy HH:mm"): String {
    return this
        .toDateFromMillis()
        .toMaskString(mask)
}
