/*
 * Writes timestamped log lines both to logcat and to a per-day file in the logs folder, and
 * deletes files older than a configured number of days. The error overloads turn a throwable or
 * message into one text block and pass it to writeLogForced. The "IfNeed" variants check a
 * Settings flag first, while the forced and error paths always write. Every write appends to
 * today's file and then broadcasts a media-scan request for it. rotateLogFiles only touches files
 * matching the prefix and extension.
 */
package com.galnodex.datamobile.trade.common.helpers

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogManager {

    /**
     * Маска файла лога.
     */
    private const val LOG_FILE_PREFIX = "dmt_"

    /**
     * Маска расширения файла лога.
     */
    private const val LOG_FILE_EXTENSION = "log"

    /**
     * Маска даты файла лога.
     */
    private const val LOG_FILE_DATE_FORMAT = "yyyy_MM_dd"

    /**
     * Маска для записи времени сообщений.
     */
    private const val MESSAGE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS"

    // === === === === === === === === === === === ===
    // === === === === === === === === === === === ===

    fun writePaxLogIfNeed(tag: String, message: String) {
        // Gated only by PAX_IS_WRITE_LOG, so PAX messages are written even when IS_WRITE_LOG is
        // off.
        if (Settings.PAX_IS_WRITE_LOG)
            writeLogForced(tag, message)
    }

    // === === === === === === === === === === === ===

    fun writeError(tag: LogTag, throwable: Throwable, writeAdditionalInfo: Boolean = true) {
        writeError(tag.name, throwable, writeAdditionalInfo)
    }

    fun writeError(tag: String, throwable: Throwable, writeAdditionalInfo: Boolean = true) {
        val builder = StringBuilder()
        builder.append(throwable.toString())
        builder.appendLine()

        // Only the cause's message is added, because toString() on the first line already carries
        // the outer throwable's own message.
        throwable.cause?.message?.let {
            builder.append("Message: $it")
            builder.appendLine()
        }

        builder.append("StackTrace:")
        builder.appendLine()
        // When a cause exists, its frames replace the outer stack entirely.
        val stackTrace = throwable.cause?.stackTrace ?: throwable.stackTrace
        // Each frame is tab-indented and frames are joined by CRLF, with no newline after the last
        // one.
        builder.append(stackTrace.joinToString(separator = "\r\n", transform = { "\t$it" }))

        writeError(tag, builder.toString(), writeAdditionalInfo)
    }

    fun writeError(tag: LogTag, message: String, writeAdditionalInfo: Boolean = true) {
        writeError(tag.name, message, writeAdditionalInfo)
    }

    fun writeError(tag: String, message: String, writeAdditionalInfo: Boolean = true) {
        val builder = StringBuilder()
        builder.append("ERROR: ")
        // With extra info, the message sits on its own lines between dash rules, followed by API
        // level, manufacturer, model and app version; without it, the text reads "ERROR:
        // <message>" on one line.
        if (writeAdditionalInfo){
            builder.appendLine()
            builder.append("----------------------------------------------------")
            builder.appendLine()
            builder.append(message)
            builder.appendLine()
            builder.append("Android API version: ${Build.VERSION.SDK_INT}")
            builder.appendLine()
            builder.append("Manufacturer: ${Build.MANUFACTURER}")
            builder.appendLine()
            builder.append("Model: ${Build.MODEL}")
            builder.appendLine()
            builder.append("App version: ${App.context.packageManager.getPackageInfo(App.context.packageName, 0).versionName}")
            builder.appendLine()
            builder.append("----------------------------------------------------")
        } else {
            builder.append(message)
        }
        // Errors skip the IS_WRITE_LOG check and are always written.
        writeLogForced(tag, builder.toString())
    }

    fun writeLogIfNeed(tag: LogTag, message: String) {
        writeLogIfNeed(tag.name, message)
    }

    fun writeLogForced(tag: LogTag, message: String) {
        writeLogForced(tag.name, message)
    }

    fun writeLogIfNeed(tag: String, message: String) {
        if (Settings.IS_WRITE_LOG)
            writeLogForced(tag, message)
    }

    fun writeLogForced(tag: String, message: String) {
        // Logcat always gets the message at info level, including errors.
        Log.i(tag, message)
        val builder = StringBuilder()
        // The resulting line has the form "yyyy-MM-dd HH:mm:ss.SSS - TAG: message" followed by a
        // newline.
        builder.append(SimpleDateFormat(MESSAGE_TIME_FORMAT, Locale.getDefault()).format(Date()))
        builder.append(" - $tag: $message")
        builder.appendLine()

        writeToFile(builder.toString())
    }

    /**
     * Запись сообщения в лог-файл.
     * @param message Строка для записи
     */
    private fun writeToFile(message: String) {
        // The name is computed at each write, so a new file starts whenever the date text changes.
        val file = File(Core.FOLDER_DM_LOGS, getLogFileName())

        try {
            // Opens in append mode, and use closes the writer even if write throws.
            FileWriter(file, true).use { writer ->
                writer.write(message)
                writer.flush()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            // Runs in finally, so the scan broadcast is sent even when the write failed.
            startScanFile(file)
        }
    }

    /** Возвращает имя лог-файла для текущей даты. */
    private fun getLogFileName(): String {
        // The name is the prefix, the Utils date text for pattern yyyy_MM_dd, then ".log".
        return "$LOG_FILE_PREFIX${Utils.getCurrentDateTime(LOG_FILE_DATE_FORMAT)}.$LOG_FILE_EXTENSION"
    }

    /**
     * Ротация файлов логов по причине истечения времени хранения.
     * Осуществляется только при включенной настройке логирования.
     * @see Settings.IS_WRITE_LOG
     */
    fun rotateLogFilesIfNeed() {
        if (Settings.IS_WRITE_LOG)
            rotateLogFiles()
    }

    /**
     * Ротация файлов логов по причине истечения времени хранения.
     */
    fun rotateLogFiles() {
        try {
            // toLong() comes before the multiplication so the product cannot overflow Int; for
            // example, 7 days gives 7 × 86,400,000 = 604,800,000 ms.
            val logDaysMillis: Long = Settings.LOG_DAY_AMOUNT.toLong() * 24 * 60 * 60 * 1000

            // listFiles returns null if the folder is missing or unreadable, and the filter leaves
            // files with other names untouched.
            val files: Array<File>? = File(Core.FOLDER_DM_LOGS).listFiles { _, fileName ->
                fileName.startsWith(LOG_FILE_PREFIX) && fileName.endsWith(".$LOG_FILE_EXTENSION")
            }
            if (files != null) {
                val filesToDelete: List<File> = files.toList().let {
                    val result = ArrayList<File>()
                    for (file in it) {
                        // A file is deleted once its last-modified time plus the window is earlier
                        // than now; with a 7-day window, a file last written 8 days ago qualifies.
                        if (file.lastModified() + logDaysMillis < System.currentTimeMillis())
                            result.add(file)
                    }
                    return@let result
                }

                for (file in filesToDelete) {
                    // This skips directories whose names happen to match the pattern.
                    if (file.isFile)
                        file.delete()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // The failure is logged without device details and lands in today's log file.
            writeError(LogTag.APP, ex, false)
        }
    }

    /**
     * Отправка широковещательного сообщения о создании файла лога.
     * @param file - Файл лога
     */
    private fun startScanFile(file: File) {
        try {
            // Asks the media scanner to index the file so it becomes visible to file browsers and
            // USB access.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)  //Data broadcasting
            intent.data = Uri.fromFile(file)  //File path
            Core.context.sendBroadcast(intent)  //Sends the broadcast
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
