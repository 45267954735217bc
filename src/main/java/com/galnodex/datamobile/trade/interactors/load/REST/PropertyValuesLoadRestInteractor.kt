/*
 * Downloads property values over REST as a JSON array, optionally empties the local table first,
 * then streams the array one record at a time and applies each record to the local table by
 * ServerID. loadData copies its arguments into fields before calling parseData, because
 * parseData's interface signature takes only the stream and reads the clear flag and progress
 * callback from those fields. After the stream is parsed,
 * networkRepo.removePropertyValuesFromStack is called.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.PropertyValue
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.PropertyValueLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.property.PropertyValueRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.InputStream
import kotlin.coroutines.CoroutineContext

class PropertyValuesLoadRestInteractor : ILoadInteractor, CoroutineScope {

    /**
     * With a SupervisorJob, a failing coroutine launched in this scope does not cancel its
     * siblings or the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val localRepo = PropertyValueLocalRepo()
    private val networkRepo = PropertyValueRestRepo()

    /**
     * These fields keep the values of the latest loadData call, and parseData reads them, so
     * parseData behaves as loadData last configured it.
     */
    private var onProgress: ((String) -> Unit)? = null
    private var withClear: Boolean = false

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear
        val response = networkRepo.getPropertyValues() ?: return
        //Очистим таблицу ибо грузим всё заново
        if (withClear) {
            SQLQuery.clearTable(SQLiteDB.TABLE_PropertyValues)
        }
        // A null response returns above without clearing or removing the stack. If parsing
        // throws, the removal is skipped.
        parseData(response.byteStream())
        networkRepo.removePropertyValuesFromStack()
    }

    //Парсит поток и вставляет в базу данных записи
    override fun parseData(inputStream: InputStream) {

        // Records are read one at a time with a streaming reader, so the whole array is never held
        // in memory; the bytes are decoded as UTF-8.
        val jsonReader = JsonReader(inputStream.reader(Charsets.UTF_8))
        val gson = GsonBuilder().create()
        var i = 0

        try {
        jsonReader.beginArray()

        while (jsonReader.hasNext()) {
            // A JSON null element decodes to null and is skipped by continue, which also skips the
            // counter below, so it is not counted in progress.
            val propertyValue =
                gson.fromJson<PropertyValue>(jsonReader, PropertyValue::class.java) ?: continue
            // Branch order matters: a deleted record is removed even in clear mode; in clear mode
            // the table was just emptied, so inserting skips the existence query; otherwise an
            // existing row is changed only when isUpdated is set, and an unknown ServerID is
            // inserted.
            when {
                propertyValue.isDeleted -> localRepo.deleteFromDBByServerID(propertyValue.serverID)
                withClear -> localRepo.insertInDB(propertyValue)
                SQLQuery.getCountRowsInTable(
                    SQLiteDB.TABLE_PropertyValues,
                    "WHERE ServerID = ${propertyValue.serverID}"
                ) > 0 -> {
                    if (propertyValue.isUpdated)
                        localRepo.updateInDBByServerID(propertyValue)
                }
                else -> localRepo.insertInDB(propertyValue)
            }
            ++i
            // For example, 250 records produce messages at 100 and 200, and the call after the
            // loop reports 250.
            if (i % 100 == 0 && onProgress != null)
                onProgress?.invoke(
                    App.getContext().getString(
                        R.string.admin_process_load_progress_property_values,
                        i.toString()
                    )
                )
        }

        } finally {
            // The reader is closed whether or not parsing finishes normally.
            jsonReader.close()
        }
        // The final report is sent after the loop even when the array is empty, with a count of 0.
        onProgress?.invoke(
            App.getContext().getString(
                R.string.admin_process_load_progress_property_values,
                i.toString()
            )
        )
    }

}
