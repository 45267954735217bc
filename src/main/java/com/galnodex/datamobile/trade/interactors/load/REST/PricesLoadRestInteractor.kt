/*
 * Pulls prices from the REST repository and writes them into the local Prices table, keyed by
 * server ID. loadData fetches the body, clears the table when asked and passes the stream to
 * parseData. Only after parsing does it remove the request from the network repo's stack, so an
 * exception while parsing leaves that entry in place. parseData decodes a JSON array element by
 * element and sends each price to delete, insert or conditional update, reporting counts through
 * the stored callback.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import android.database.DatabaseUtils
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.Price
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.PriceLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.PriceRestRepo
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class PricesLoadRestInteractor: ILoadInteractor, CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val localRepo = PriceLocalRepo()
    private val networkRepo = PriceRestRepo()

    /**
     * Stored so parseData, whose signature takes only the stream, can see the callback and mode
     * chosen in loadData.
     */
    private var onProgress: ((String) -> Unit)? = null
    private var withClear: Boolean = false

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear

        // Returning on a null body skips both the table clear and the stack removal.
        val body = networkRepo.getPrices() ?: return
        if (withClear) {
            SQLQuery.clearTable(SQLiteDB.TABLE_Prices)
        }

        parseData(body.byteStream())

        // This runs only when getPrices returned a body.
        networkRepo.removePricesFromStack()
    }

    override fun parseData(inputStream: InputStream) {
        var index = 0

        // Expects a top-level JSON array, and any other shape makes beginArray throw.
        JsonReader(inputStream.reader()).use { reader -> reader.run {
            val gson = GsonBuilder().create()

            beginArray()

            while (hasNext()) {

                // Null elements are skipped without being counted.
                gson.fromJson<Price>(this, Price::class.java)?.let { price ->
                    if (price.isDeleted) {
                        // Удаляем, если пришла такая запись
                        localRepo.deleteFromDBByServerID(price.serverID)

                    } else {
                        // With the table freshly emptied, every price is inserted without checking
                        // for an existing row.
                        if (withClear) {
                            // Быстрая выгрузка
                            localRepo.insertInDB(price)
                        } else {
                            // Если запись уже есть в базе, обновляем её при необходимости, иначе добавляем
                            SQLQuery.getCountRowsInTable(
                                SQLiteDB.TABLE_Prices,
                                "WHERE ServerID = ${DatabaseUtils.sqlEscapeString(price.serverID.toString())}"
                            ).let { countRows ->
                                if (countRows > 0) {
                                    // A matching row that is not marked updated is left untouched.
                                    if (price.isUpdated) localRepo.updateInDBByServerID(price)
                                } else localRepo.insertInDB(price)
                            }
                        }
                    }
                    // Deleted prices also reach this line, so they count toward progress: 99
                    // inserts plus one delete trigger the report at 100.
                    index++
                    if (index % 100 == 0) onProgress?.invoke(
                        App.getContext()
                            .getString(R.string.admin_process_load_progress_prices, index.toString())
                    )
                }
            }

            close()
        }
        }

        // Reports the final total whether or not it is a multiple of 100.
        onProgress?.invoke(
            App.getContext().getString(R.string.admin_process_load_progress_prices, index.toString())
        )
    }
}
