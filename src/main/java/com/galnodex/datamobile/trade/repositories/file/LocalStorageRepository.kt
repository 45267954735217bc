package com.galnodex.datamobile.trade.repositories.file

import android.content.Context
import android.os.Build
import com.galnodex.datamobile.trade.common.extensions.toFile

/** Репозиторий для работы с папкой приложения.*/
abstract class LocalStorageRepository(protected val context: Context) : ILocalStorageRepository {

    companion object {
        /**
         * Q is API 29; from there on the provider picks scoped storage.
         */
        fun isNeedUseScoped(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        @Suppress("DEPRECATION")
        fun isNeedMigrateToScoped(currentRepository: LocalStorageRepository): Boolean {
            // All conditions must hold, in this order: the type check comes before wasMigrated,
            // and the disk check runs last, only when needed.
            return currentRepository is LocalStorageScopedRepository
                    // Если текущая версия Android Q или выше и данные НЕ были мигрированы ранее
                    && isNeedUseScoped() && !currentRepository.wasMigrated()
                    // Если существует папка в старом расположении, то считаем что нужно перенести данные
                    && toFile(LocalStorageLegacyRepository.rootPath).exists()
        }
    }

    abstract fun rootPath(): String
}
