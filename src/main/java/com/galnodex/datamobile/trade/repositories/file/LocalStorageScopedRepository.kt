package com.galnodex.datamobile.trade.repositories.file

import android.content.Context
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.extensions.toFile
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.functional.toLeft
import java.io.File

/**
 * Реализация [LocalStorageRepository] с использованием новых способов обращения
 * к папкам/файлам (api >= Q(29)).
 */
class LocalStorageScopedRepository(context: Context) : LocalStorageRepository(context) {

    companion object {
        /**
         * The leading dot makes the marker a hidden file.
         */
        const val MIRGRATED_INDEX_FILE_NAME = ".migrated"
    }

    /**
     * @return Путь для хранения файлов.
     * Папка в которой хранятся файлы будит удалена при удалении программы.
     */
    override fun rootPath(): String =
        context.getExternalFilesDir("")?.absolutePath ?: ""

    private fun migratedFilePath(): String =
        "${rootPath()}/$MIRGRATED_INDEX_FILE_NAME"

    /**
     * Only the marker's presence counts; its content is never read.
     */
    override fun wasMigrated(): Boolean = toFile(migratedFilePath()).exists()

    /**
     * Создаем файл-метку для обозначения источника миграции.
     */
    fun markAsMigratedFrom(): Either<Failure, Boolean> = try {
        // createNewFile returns false if the marker already exists, so Right(false) means "already
        // marked". I/O errors become Left.
        Either.Right(File(migratedFilePath()).createNewFile())
    } catch (e: Exception) {
        e.printStackTrace()
        Failure.LocalStorage(e).toLeft()
    }
}
