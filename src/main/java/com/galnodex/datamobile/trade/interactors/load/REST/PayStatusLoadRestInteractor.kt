/*
 * Downloads pay statuses from the REST repository and streams them into the local PayStatuses
 * table. loadData fetches the response body and empties the table when asked. It then hands the
 * byte stream to parseData and afterwards removes the request from the network repo's stack.
 * parseData reads a JSON array one element at a time, deleting, inserting or updating rows by
 * server ID, and reports progress through the callback kept in a field. The withClear flag set in
 * loadData decides in parseData whether each record is inserted directly or first matched against
 * existing rows.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import android.database.DatabaseUtils
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.PayStatusesRestRepo
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class PayStatusLoadRestInteractor : ILoadInteractor, CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private var networkRepo = PayStatusesRestRepo()
    private var localRepo = PayStatusLocalRepo()

    /**
     * Kept in fields because parseData receives only the stream, so loadData must set both before
     * calling it.
     */
    private var onProgress: ((String) -> Unit)? = null
    private var withClear: Boolean = false

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear

        // A null body ends the load before anything is cleared, so existing rows survive a failed
        // request.
        val body = networkRepo.getPayStatuses() ?: return
        if (withClear) {
            SQLQuery.clearTable(SQLiteDB.TABLE_PayStatuses)
        }

        parseData(body.byteStream())

        // The stack entry is removed only when the request returned a body.
        networkRepo.removePayStatusesFromStack()
    }

    override fun parseData(inputStream: InputStream) {
        var index = 0

        // The top-level JSON must be an array, and its elements are decoded one at a time straight
        // from the stream rather than building the whole list first.
        JsonReader(inputStream.reader()).use { it.run {
            val gson = GsonBuilder().create()

            beginArray()

            while (hasNext()) {

                // A null result from Gson skips the element entirely, so it is neither stored nor
                // counted.
                gson.fromJson<PayStatus>(this, PayStatus::class.java)?.let { payStatus ->
                    if (payStatus.isDeleted) {
                        // Удаляем, если пришла такая запись; в счётчик она не входит
                        localRepo.deleteFromDBByServerID(payStatus.serverID)
                        return@let
                    } else {
                        // After the table was cleared no matching row can exist, so the row-count
                        // lookup is skipped.
                        if (withClear) {
                            // Быстрая выгрузка
                            localRepo.insertInDB(payStatus)
                        } else {
                            // Если запись уже есть в базе, обновляем её при необходимости, иначе добавляем
                            SQLQuery.getCountRowsInTable(
                                SQLiteDB.TABLE_PayStatuses,
                                "WHERE ServerID = ${DatabaseUtils.sqlEscapeString(payStatus.serverID.toString())}"
                            ).let { countRows ->
                                if (countRows > 0) {
                                    // An existing row is rewritten only when the server marks the
                                    // record as updated, otherwise it is left as it is.
                                    if (payStatus.isUpdated) localRepo.updateInDBByServerID(
                                        payStatus
                                    )
                                } else localRepo.insertInDB(payStatus)
                            }
                        }
                    }
                    // Progress fires on every hundredth stored record: with 250 records it reports
                    // 100 and 200 here, and 250 after the loop.
                    index++
                    if (index % 100 == 0) onProgress?.invoke(
                        App.getContext()
                            .getString(R.string.admin_process_load_progress_pay_statuses, index.toString())
                    )
                }
            }

            close()
        } }

        // Always sends the final count, including 0 for an empty array, as long as a callback was
        // given.
        onProgress?.invoke(
            App.getContext().getString(R.string.admin_process_load_progress_pay_statuses, index.toString())
        )
    }
}
