/*
 * Copies the app's SQLite database file to dmtrade.db under Core.FOLDER_DM_DATABASE, replacing any
 * earlier copy. It then broadcasts a media-scanner request for that file. On API 28 and above,
 * write-ahead logging is turned off before the copy and turned back on in finally, so it is
 * restored even if the copy throws.
 */
package com.galnodex.datamobile.trade.common.helpers

import android.content.Intent
import android.net.Uri
import android.os.Build

import com.galnodex.datamobile.trade.common.Core

import java.io.File

class ExportDbHelper {
    companion object{
        fun exec(){
            val backupPath = Core.FOLDER_DM_DATABASE + "/dmtrade.db"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SQLiteDB.getInstance().disableWriteAheadLogging()
            }
            try {
            val dbFile = File(SQLiteDB.getInstance().getPath())
            val exportDir = File(backupPath)
            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }
            // The true flag overwrites an existing target, and 1024 is the buffer size in bytes.
            // Any I/O exception still reaches the caller after the finally block runs.
            dbFile.copyTo(File(backupPath),true,1024)

            val uri: Uri = Uri.fromFile(File(backupPath))
            val intent: Intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also {
                it.data = uri
            }
            // This requires Core.context to be set before exec is called.
            Core.context.sendBroadcast(intent)
            } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SQLiteDB.getInstance().enableWriteAheadLogging()
            }
            }
        }
    }
}
