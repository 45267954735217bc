/*
 * Copies the app's root folder from the legacy local storage location to the scoped one and then
 * marks the scoped storage as migrated. run builds both repositories and calls cloneAppFolder,
 * which calls copyIfExists on their root paths. Existing files at the target are overwritten. A
 * missing source folder copies nothing but still counts as success, so the migration is marked
 * anyway.
 */
package com.galnodex.datamobile.trade.interactors

import android.content.Context
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.extensions.toFile
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.functional.toLeft
import com.galnodex.datamobile.trade.common.functional.toRight
import com.galnodex.datamobile.trade.common.interactor.UseCase
import com.galnodex.datamobile.trade.repositories.file.LocalStorageLegacyRepository
import com.galnodex.datamobile.trade.repositories.file.LocalStorageRepository
import com.galnodex.datamobile.trade.repositories.file.LocalStorageScopedRepository
import java.io.File
import kotlin.io.copyRecursively
import kotlin.io.copyTo

class MigrateLegacyToScopedLocalStorageUseCase(private val context: Context) : UseCase<Boolean, MigrateLegacyToScopedLocalStorageUseCase.Params>() {

    class Params

    override suspend fun run(params: Params): Either<Failure, Boolean> {
        return try {
            val legacyLSR = LocalStorageLegacyRepository(context)
            val scopedLSR = LocalStorageScopedRepository(context)

            // markAsMigratedFrom runs only after a successful copy, and its Either is returned as
            // the result of the use case.
            when (val cloneResult = cloneAppFolder(fromRepository = legacyLSR, toRepository = scopedLSR)) {
                is Either.Left -> Either.Left(cloneResult.a)
                is Either.Right -> scopedLSR.markAsMigratedFrom()
            }

        } catch (ex: Exception) {
            // This catches failures from repository construction or marking; copy failures are
            // already turned into a Left inside cloneAppFolder.
            Failure.LocalStorage(ex).toLeft()
        }
    }

    private fun cloneAppFolder(
        fromRepository: LocalStorageRepository, toRepository: LocalStorageRepository
    ): Either<Failure, UseCase.None> {
        return try {
            // Copying directories
            copyIfExists(fromRepository.rootPath(), toRepository.rootPath())

            UseCase.None.toRight()
        } catch (ex: Exception) {
            // Prints the stack trace before wrapping the exception, so copy errors are logged even
            // though the caller only receives a Failure.
            ex.printStackTrace()
            Failure.LocalStorage(ex).toLeft()
        }
    }

    private fun copyIfExists(from: String, to: String) {
        val fromF: File = from.toFile()
        // A nonexistent source returns quietly instead of failing.
        if (!fromF.exists()) return

        val toF: File = to.toFile()
        // A directory is copied with its whole tree, and a single file is copied directly; either
        // way the target is overwritten.
        if (fromF.isDirectory) {
            fromF.copyRecursively(toF, overwrite = true)
        } else {
            fromF.copyTo(toF, overwrite = true)
        }
    }

}
