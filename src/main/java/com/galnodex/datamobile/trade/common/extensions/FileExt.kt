/*
 * File-system helpers that create or delete directories, ask the Android media scanner to index a
 * file or a folder, convert paths, copy streams and write text. The scan helpers send the file
 * either through MediaScannerConnection or as a scan broadcast. For a folder, a marker file inside
 * it is scanned by broadcast and then deleted.
 */
package com.galnodex.datamobile.trade.common.extensions

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

@Throws(Exception::class)
fun File.createDirIfNotExist(): Boolean {
    // A directory that already exists counts as success; mkdirs also creates any missing parent
    // folders.
    return if (!exists()) mkdirs() else true
}

@Throws(Exception::class)
fun File.deleteDirIfExist() {
    if (exists()) {
        // deleteRecursively() removes the directory together with everything in it.
        deleteRecursively()
    }
}

fun File.startScanByAndroid(context: Context) {
    // No MIME types and no completion callback are passed.
    MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
}

fun File.startScanAsFile(context: Context) {
    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
    intent.data = Uri.fromFile(this)
    context.sendBroadcast(intent)
}

// Создаёт временный файл в папке, чтобы медиасканер увидел саму папку
fun File.startScanAsDir(context: Context) {
    val dummyFile = File(absolutePath + "/.dmdir")
    // An existing marker file is left alone, so it is neither scanned again nor deleted.
    if (!dummyFile.exists()) {
        dummyFile.createNewFile()
        dummyFile.startScanAsFile(context)
        dummyFile.delete()
    }
}

fun String.toFile(): File = File(this)

/** Call form some callers use: toFile(path). */
@JvmName("toFileOf")
fun toFile(path: String): File = File(path)

fun InputStream.copyToFile(outFile: File) {
    FileOutputStream(outFile).use { output ->
        copyTo(output)
        output.close()
    }
    // The input stream is closed here too, so callers must not reuse it.
    close()
}

fun String.getFileExtension(): String? {
    // The result includes the dot, so "a.tar.gz" gives ".gz".
    val lastDotIndex = lastIndexOf(".")
    if (lastDotIndex >= 0)
        return substring(lastDotIndex)
    return null
}

fun File.write(data: String) {
    // The file is overwritten, not appended to, and use closes the writer.
    bufferedWriter().use {
        it.write(data)
        it.flush()
    }
}
