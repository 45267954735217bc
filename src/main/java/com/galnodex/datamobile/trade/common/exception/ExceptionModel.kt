/*
 * Writes error records both through LogManager and into a per-day text file named
 * srv_<yyyy_MM_dd>.log. Each public entry point builds a multi-line block that starts with a BEGIN
 * ERROR header and contains the time, app version, Android API level and device, followed by the
 * error text. The block is appended to the day's file, which is created if missing. After the file
 * is created and after each write, a media-scanner broadcast is sent for it. The instance methods
 * write to Core.FOLDER_DM_LOGS. The companion methods add the error source to the header and take
 * the folder as a parameter.
 */
package com.galnodex.datamobile.trade.common.exception

import android.content.Intent
import android.net.Uri
import android.os.Build

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.Utils

import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Both logException overloads call LogManager before the try block, so that record is made even
 * when the file write later fails. Every exception from building or writing the file record is
 * swallowed without a trace.
 */
@Deprecated("Использовать LogManager", ReplaceWith("LogManager"))
class ExceptionModel {

    fun logException(throwable: Throwable) {
        LogManager.writeError(LogTag.APP, throwable)
        try {
            // Kotlin evaluates arguments left to right, so the file is checked or created before
            // the log text is built.
            writeStringInLogFile(checkLogFile(), generateLogString(throwable))
        } catch (ignored: Exception) {
        }
    }
    fun logException(text: String) {
        LogManager.writeError(LogTag.APP, text)
        try {
            writeStringInLogFile(checkLogFile(), generateLogString(text))
        } catch (ignored: Exception) {
        }
    }


    /**
     * Writes a string in a log file
     * @param logFile file to record a log record
     * @param logString string that needs to be recorded in a log file
     */
    private fun writeStringInLogFile(logFile: File, logString: String) {
        // The writer opens in append mode. It is opened outside the try, so a failure to open
        // propagates to the caller. The finally block closes the writer and triggers a rescan even
        // when the write itself failed.
        val fw = FileWriter(logFile, true)
        try {
            fw.write(logString)
            fw.flush()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            fw.close()
            startScanFile(logFile)
        }
    }

     /**
     * Returns today's log file, creating it if needed
     * @return File
     */
     private fun checkLogFile(): File {
        // The yyyy_MM_dd pattern gives one file per calendar day, so every record written on the
        // same day is appended to the same file.
        val currentDate = Utils.getCurrentDateTime("yyyy_MM_dd")
        val logFile = File("${Core.FOLDER_DM_LOGS}/srv_$currentDate.log")
        if (!logFile.exists()) {
            logFile.createNewFile()
            startScanFile(logFile)
        } else if (!logFile.isFile) {
            logFile.delete()
            logFile.createNewFile()
            startScanFile(logFile)
        }
        return logFile
    }

    /**
     * Asks the media scanner to scan a file
     * @param mFile file to scan
     */
    fun startScanFile(mFile: File) {
        try {
            val contentUri = Uri.fromFile(mFile)
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = contentUri
            Core.context.sendBroadcast(mediaScanIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Builds a log record for an exception
     * @return log record
     */
    fun generateLogString(throwable: Throwable): String {
        // When a cause exists, its frames are printed instead of the outer throwable's. The outer
        // throwable still supplies the String Exception line, and only one level of cause is
        // followed.
        val stackTraceList: Array<StackTraceElement> = if (throwable.cause != null) {
            throwable.cause!!.stackTrace
        } else {
            throwable.stackTrace
        }

        var logString = ""
        logString += "BEGIN ERROR----------------------------------------------------\r\n"
        logString += "Date: ${Calendar.getInstance().time}\r\n"

        // getPackageInfo can throw if the package lookup fails; the calling logException catches
        // that and no file record is written.
        val pInfo = App.context.packageManager.getPackageInfo(App.context.packageName, 0)
        val version = pInfo.versionName
        logString += "DataMobile Trade version $version\r\n"
        logString += "Android API version ${Build.VERSION.SDK_INT} Manufacturer ${Build.MANUFACTURER}  Model ${Build.MODEL}\r\n"

        logString += getMessageFromThrowable(throwable)
        logString += getStackTraceString(stackTraceList)
        // This is the only line break written as a bare \n; the other record lines end in \r\n.
        logString += "\n"
        logString += "END ERROR-------------------------------------------------------\r\n\r\n"

        return logString
    }

    /**
     * Produces the same header and footer as the throwable variant, but the caller's text replaces
     * the exception line and the stack trace.
     */
    fun generateLogString(text: String): String {

        var logString = ""
        logString += "BEGIN ERROR----------------------------------------------------\r\n"
        logString += "Date: ${Calendar.getInstance().time}\r\n"

        val pInfo = App.context.packageManager.getPackageInfo(App.context.packageName, 0)
        val version = pInfo.versionName
        logString += "DataMobile Trade version $version\r\n"
        logString += "Android API version ${Build.VERSION.SDK_INT} Manufacturer ${Build.MANUFACTURER}  Model ${Build.MODEL}\r\n"

        logString += text
        logString += "\n"
        logString += "END ERROR-------------------------------------------------------\r\n\r\n"

        return logString
    }

    private fun getStackTraceString(stackTraceList: Array<StackTraceElement>): String {
        var stackTraceString = ""
        val length = stackTraceList.size
        stackTraceString += "StackTrace: \r\n"
        for (i in 0 until length) {
            stackTraceString += stackTraceList[i].toString() + "\r\n"
        }
        return stackTraceString
    }


    private fun getMessageFromThrowable(throwable: Throwable): String {
        var message = ""
        message += "String Exception: $throwable \r\n"
        // A Message line is added only when there is a cause and its message is non-null and
        // non-empty. The outer throwable's own message appears only through its toString on the
        // line above.
        if (throwable.cause != null && throwable.cause!!.message != null && throwable.cause!!.message!!.isNotEmpty()) {
            message += "Message: " + throwable.cause!!.message + " \r\n"
        }
        return message
    }

    companion object {
        /**
         * Write message in log file
         * @param source source of the error
         * @param message error message
         */
        fun logException(source: DMEnums.ExceptionSource, message: String?) {
            try {
                message?.let {
                    LogManager.writeError(source.name, message)
                    writeStringInLogFile(checkLogFile(Core.FOLDER_DM_LOGS), generateLogString(source, message))
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }

        /**
         * LogManager runs outside the try, so an exception from it reaches the caller. The file
         * record is written only when ex.message is non-null. It names the method from the first
         * stack frame, and an empty stack trace makes that index throw, which the catch absorbs.
         */
        fun logException(source: DMEnums.ExceptionSource, ex: Throwable) {
            LogManager.writeError(source.name, ex)
            try {
                if (ex.message != null) {
                    writeStringInLogFile(
                        checkLogFile(Core.FOLDER_DM_LOGS),
                        generateLogString(source, "Method: ${ex.stackTrace[0].methodName}\n${ex.message}")
                    )
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }

        /**
         * Returns today's log file in the given folder, creating it if needed
         * @return File
         */
        private fun checkLogFile(path: String?): File {
            val currentDate = Utils.getCurrentDateTime("yyyy_MM_dd")
            val logFile = File("$path/srv_$currentDate.log")
            if (!logFile.exists()) {
                logFile.createNewFile()
                startScanFile(logFile)
            } else if (!logFile.isFile) {
                logFile.delete()
                logFile.createNewFile()
                startScanFile(logFile)
            }
            return logFile
        }
        /**
         * Asks the media scanner to scan a file
         * @param mFile file to scan
         */
        fun startScanFile(mFile: File) {
            try {
                val contentUri = Uri.fromFile(mFile)
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                mediaScanIntent.data = contentUri
                Core.context.sendBroadcast(mediaScanIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Writes a string in a log file
         * @param logFile file to record a log record
         * @param logString string that needs to be recorded in a log file
         */
        private fun writeStringInLogFile(logFile: File, logString: String) {
            val fw = FileWriter(logFile, true)
            try {
                fw.write(logString)
                fw.flush()
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                fw.close()
                startScanFile(logFile)
            }
        }

        /**
         * The header comes from getErrorHeader; the remaining lines match the instance variant's
         * layout.
         */
        private fun generateLogString(errorType: DMEnums.ExceptionSource, message: String): String {

            var logString = getErrorHeader(errorType)
            logString += "Date: ${Calendar.getInstance().time}\r\n"
            val pInfo = App.context.packageManager.getPackageInfo(App.context.packageName, 0)
            val version = pInfo.versionName
            logString += "DataMobile Trade version $version\r\n"

            logString += "Android API version ${Build.VERSION.SDK_INT} Manufacturer ${Build.MANUFACTURER}  Model ${Build.MODEL}\r\n"
            logString += message
            logString += "\n"
            logString += "END ERROR-------------------------------------------------------\r\n\r\n"

            return logString
        }

        private fun generateLogString(tag: String, message: String): String {
            val sb = StringBuilder()
            sb.append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date()))
            sb.append(" - $tag: $message")
            sb.appendLine()
            return sb.toString()
        }

        /**
         * Возвращает заголовок для сообщения об ошибке.
         * Для удобства структурирования лог-файла.
         */
        private fun getErrorHeader(errorType: DMEnums.ExceptionSource): String {
            // The when is an expression without else, so it must name every ExceptionSource
            // constant, and adding a constant stops compilation until a branch is added here. The
            // KKM and PAYMENT headers also include the current device's toString.
            var logString = "BEGIN ERROR TYPE ${errorType.name} ----------------------------------------------------\r\n"
            logString += when(errorType){
                DMEnums.ExceptionSource.CRITICAL -> "Exception Source: CRITICAL \r\n"
                DMEnums.ExceptionSource.DATABASE -> "Exception Source: DATABASE \r\n"
                DMEnums.ExceptionSource.KKM -> "Exception Source: KKM\r\nCurrent KKT is ${DM_KKM.getCurrentKKM()}\r\n"
                DMEnums.ExceptionSource.LOAD_DATA -> "Exception Source: LOAD DATA \r\n"
                DMEnums.ExceptionSource.PAYMENT -> "Exception Source: PAYMENT\r\nCurrent Payment Terminal is ${DM_PAY_TERMINAL.getCurrentPayTerminal()}\r\n"
                DMEnums.ExceptionSource.SYNC -> "Exception Source: SYNC \r\n"
                DMEnums.ExceptionSource.WEBSERVICE -> "Exception Source: WEBSERVICE \r\n"
                DMEnums.ExceptionSource.UNKNOWN -> "Exception Source: UNKNOWN \r\n"
            }
            return logString
        }

    }
}
