/*
 * Chooses the storage repository by Android version: scoped storage on Q (API 29) and later, and
 * the legacy folder below that.
 */
package com.galnodex.datamobile.trade.repositories.file

import android.content.Context

/**
 * Фабрика для предоставления необходимого [LocalStorageRepository].
 */
object LocalStorageRepositoryProvider {

    fun provide(context: Context): LocalStorageRepository {
        return if (LocalStorageRepository.isNeedUseScoped()) {
            LocalStorageScopedRepository(context)
        } else {
            LocalStorageLegacyRepository(context)
        }
    }
}
