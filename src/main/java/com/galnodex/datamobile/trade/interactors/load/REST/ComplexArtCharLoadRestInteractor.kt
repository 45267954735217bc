/*
 * Pulls complex article characteristic records from the server and applies them to the local
 * table. loadData fetches them, optionally clears the table, streams the JSON array through
 * parseData, and then trims the server stack. Deletions are matched by serverID. When the table
 * was not cleared, deciding between insert and update is left to the local repository. Only
 * non-deleted records are counted, and progress is reported every 500 of them and once at the end.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ComplexArtChar
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.ComplexArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.ComplexArtCharRestRepo
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class ComplexArtCharLoadRestInteractor : ILoadInteractor, CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val localRepo: ComplexArtCharLocalRepo = ComplexArtCharLocalRepo()
    private val networkRepo = ComplexArtCharRestRepo()

    private var onProgress: ((String) -> Unit)? = null
    private var withClear = false

    /**
     * The table is cleared after the fetch, and the server stack is trimmed after parsing. Neither
     * runs when getComplexArtChars returns null.
     */
    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear

        // Получение добавленных / изменённых
        val responseBody = networkRepo.getComplexArtChars() ?: return

        // Очистка
        if (withClear) {
            SQLQuery.clearTable(SQLiteDB.TABLE_ComplexArtChars)
        }

        parseData(responseBody.byteStream())

        // Удаление согласно Stack
        networkRepo.removeComplexArtCharsFromStack()
    }

    override fun parseData(inputStream: InputStream) {
        val rReader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
        val gson = GsonBuilder().create()
        var i = 0

        try {
        rReader.beginArray()
        while (rReader.hasNext()) {
            val item = gson.fromJson<ComplexArtChar>(rReader, ComplexArtChar::class.java)

            item?.let {
                when {
                    // Удаляем
                    it.isDeleted -> {
                        // Deleted records skip the counter below, so they never advance progress.
                        localRepo.delete(item.serverID)
                    }
                    // Добавляем
                    else -> {
                        if (withClear) {
                            // The table was emptied in loadData, so a plain insert is used.
                            localRepo.insert(item)
                        } else {
                            // Without a prior clear, the repository decides whether the row is new
                            // or replaces an existing one.
                            localRepo.insertOrUpdate(item)
                        }

                        // For example, 600 records of which 150 are deletions give i = 450, which
                        // never reaches 500, so only the final report shows 450.
                        i++
                        if (i % 500 == 0)
                            onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_complex_artchars, i.toString()))
                    }
                }
            }
        }
        } finally {
            // Closes the reader even if parsing throws; the exception then skips the final report
            // and the stack trim in loadData.
            rReader.close()
        }
        // Final count of inserted or updated records, sent even when it is zero.
        onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_complex_artchars, i.toString()))
    }
}
