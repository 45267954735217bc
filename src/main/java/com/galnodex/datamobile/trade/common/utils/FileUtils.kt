package com.galnodex.datamobile.trade.common.utils

import java.io.File

/**
 * Работа с файлами.
 */
object FileUtils {

    /**
     * Deletes the file or folder at [path] with everything inside it. Returns false if something
     * could not be deleted; a missing path counts as deleted.
     */
    @JvmStatic
    fun deleteRecursively(path: String?): Boolean = path == null || File(path).deleteRecursively()
}
