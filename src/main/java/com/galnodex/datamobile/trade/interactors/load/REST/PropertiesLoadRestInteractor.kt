/*
 * Loads Property records from the REST repository into the local Properties table. loadData
 * requests the body, clears the table only after a body has arrived and only when withClear is
 * set, then hands the stream to parseData. After parsing it removes the request from the network
 * repo's stack. parseData walks a JSON array with a streaming reader and Gson, matching each
 * record to local rows by server ID. It deletes, inserts or updates each row accordingly and sends
 * a progress string every hundred records and once at the end.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import android.database.DatabaseUtils
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.Property
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.PropertyLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.property.PropertyRestRepo
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class PropertiesLoadRestInteractor: ILoadInteractor, CoroutineScope {

    /**
     * The scope runs on the IO dispatcher with a SupervisorJob, so a failing child coroutine does
     * not cancel its siblings.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val localRepo = PropertyLocalRepo()
    private val networkRepo = PropertyRestRepo()

    /**
     * Set by loadData and read by parseData, so parseData relies on a prior loadData call for the
     * mode and callback.
     */
    private var onProgress: ((String) -> Unit)? = null
    private var withClear: Boolean = false

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear

        // A null body returns early, leaving both the table and the stack entry as they were.
        val body = networkRepo.getProperties() ?: return
        if (withClear) {
            SQLQuery.clearTable(SQLiteDB.TABLE_Properties)
        }

        parseData(body.byteStream())

        // The stack entry is removed only if a body arrived.
        networkRepo.removePropertiesFromStack()
    }

    override fun parseData(inputStream: InputStream) {
        var index = 0

        JsonReader(inputStream.reader()).use { it.run {
            val gson = GsonBuilder().create()

            beginArray()

            while (hasNext()) {

                // Gson reads exactly one array element per call, advancing the reader, and a null
                // result is skipped uncounted.
                gson.fromJson<Property>(this, Property::class.java)?.let { property ->
                    if (property.isDeleted) {
                        // Удаляем, если пришла такая запись
                        localRepo.deleteFromDBByServerID(property.serverID)

                    } else {
                        // Fast path: the table was just cleared, so no existence check is needed.
                        if (withClear) {
                            // Быстрая выгрузка
                            localRepo.insertInDB(property)
                        } else {
                            // Если запись уже есть в базе, обновляем её при необходимости, иначе добавляем
                            SQLQuery.getCountRowsInTable(
                                SQLiteDB.TABLE_Properties,
                                "WHERE ServerID = ${DatabaseUtils.sqlEscapeString(property.serverID.toString())}"
                            ).let { countRows ->
                                if (countRows > 0) {
                                    // Existing rows change only when the server flags the record
                                    // as updated.
                                    if (property.isUpdated) localRepo.updateInDBByServerID(
                                        property
                                    )
                                } else localRepo.insertInDB(property)
                            }
                        }
                    }
                    // Deletions are counted here as well, so the progress number counts processed
                    // records, not stored ones.
                    index++
                    if (index % 100 == 0) onProgress?.invoke(
                        App.getContext()
                            .getString(R.string.admin_process_load_progress_properties, index.toString())
                    )
                }
            }

            close()
        } }

        // The last report carries the exact total, for example 230 after interim reports at 100
        // and 200.
        onProgress?.invoke(
            App.getContext().getString(R.string.admin_process_load_progress_properties, index.toString())
        )
    }
}
