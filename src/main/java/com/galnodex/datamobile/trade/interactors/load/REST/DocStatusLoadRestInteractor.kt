/*
 * Fetches document statuses from the server and merges them into the local DocStatuses table.
 * loadData keeps the clear flag and progress callback in fields that parseData reads later, so
 * parseData must be called through loadData. The response body is parsed as a stream, one array
 * element at a time. Each element either deletes, inserts or updates a row matched by serverID.
 * Progress is reported every 100 elements and once after the last one.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.DocStatusesRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.InputStream
import java.io.InputStreamReader

class DocStatusLoadRestInteractor : ILoadInteractor, CoroutineScope {
    /**
     * The scope uses the IO dispatcher, and its SupervisorJob keeps a failing child coroutine from
     * cancelling its siblings.
     */
    override val coroutineContext = Dispatchers.IO + SupervisorJob()
    private var localRepo: DocStatusLocalRepo = DocStatusLocalRepo()
    private var networkRepo: DocStatusesRestRepo = DocStatusesRestRepo()
    /**
     * When this is true, the table has just been emptied, so parseData inserts without looking up
     * existing rows.
     */
    private var withClear: Boolean = false
    private var onProgress: ((message: String) -> Unit)? = null

    override suspend fun loadData(withClear: Boolean, onProgress: ((loadMessage: String) -> Unit)?) {
        this.withClear = withClear
        this.onProgress = onProgress

        // On a null response the method returns before anything is cleared or parsed.
        val data = networkRepo.getDocStatuses() ?: return
        if (withClear) {
            // The table is cleared only after the fetch succeeds, never before.
            SQLQuery.clearTable(SQLiteDB.TABLE_DocStatuses)
        }

        data.apply {
            this.byteStream().apply {
                this@DocStatusLoadRestInteractor.parseData(this@apply)
            }
        }

        // This runs only after parsing finishes without throwing.
        networkRepo.removeDocStatusFromStack()
    }

    override fun parseData(inputStream: InputStream) {
        InputStreamReader(inputStream, "UTF-8").use {
            var i: Int
            // The reader is positioned inside the top-level array, so the body must be a JSON
            // array.
            val reader = JsonReader(it).also { jReader ->
                jReader.beginArray()
            }
            val gson = GsonBuilder().create()

            i = 0
            while (reader.hasNext()) {
                gson.fromJson<DocStatus>(
                    reader,
                    DocStatus::class.java
                )?.apply {
                    // A deleted status is removed by serverID whatever the clear flag is, and it
                    // is still counted.
                    if (this.isDeleted) {
                        localRepo.deleteFromDBByServerID(this.serverID)
                    } else {
                        if (withClear) {
                            localRepo.insertInDB(this)
                        } else {
                            // An existing row is updated only when isUpdated is true, and is
                            // otherwise left unchanged; a missing row is inserted.
                            if (SQLQuery.getCountRowsInTable(
                                    SQLiteDB.TABLE_DocStatuses,
                                    "WHERE ServerID = ${this.serverID}"
                                ) > 0
                            ) {
                                if (this.isUpdated) {
                                    localRepo.updateInDBByServerID(this)
                                }
                            } else {
                                localRepo.insertInDB(this)
                            }
                        }
                    }

                    // This counts every non-null element, whatever its branch. For example, 130
                    // statuses produce one message at 100 and a final one at 130.
                    i++

                    if (i % 100 == 0) {
                        onProgress?.invoke(
                            App.getContext().getString(
                                R.string.admin_process_load_progress_doc_statuses,
                                i.toString()
                            )
                        )
                    }
                }
            }

            reader.close()

            // This sends the total after the loop, including 0 for an empty array; a count such as
            // 300 is reported twice.
            onProgress?.invoke(
                App.getContext().getString(
                    R.string.admin_process_load_progress_doc_statuses,
                    i.toString()
                )
            )
        }
    }
}
