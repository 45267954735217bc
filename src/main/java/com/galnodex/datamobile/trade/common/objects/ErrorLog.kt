/*
 * Writes one error message as a timestamped line to standard output, then appends it to a per-day
 * log file under Core.FOLDER_DM_LOGS. write() builds the line through generateLogString and
 * catches every exception, so a failed log write never reaches the caller.
 */
package com.galnodex.datamobile.trade.common.objects

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.Utils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ErrorLog (
    val message: String?
) {

    fun write() {
        try {
            // A null message is logged as "Unknown error".
            val currentLog = message ?: "Unknown error"
            val text = generateLogString("ERROR", currentLog)

            println(text)

            val currentDate = Utils.getCurrentDateTime("yyyy_MM_dd")
            // The yyyy_MM_dd date in the name gives one file per calendar day, so all lines from
            // the same day collect in it.
            val filePath = "${Core.FOLDER_DM_LOGS}/srv_${currentDate}.log"

            val file = File(filePath)
            // Append mode keeps earlier lines. The use block closes the stream even if the write
            // throws.
            FileOutputStream(file, true).use { fos ->
                fos.write("$text\r\n".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace() // Вывод сообщения об ошибке в случае исключения
        }
    }

    private fun generateLogString(tag: String, message: String): String {
        return StringBuilder().apply {
            // The timestamp uses the device's default locale and time zone.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val currentDateTime = formatter.format(Date())
            append(currentDateTime)
            append(" - ")
            append(tag)
            append(": ")
            append(message)
            appendLine()
        }.toString()
    }

}
