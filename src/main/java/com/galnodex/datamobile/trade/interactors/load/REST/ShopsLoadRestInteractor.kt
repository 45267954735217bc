/*
 * Downloads shops over REST and mirrors them into the local shops table with the same flow as the
 * other load interactors. loadData stores the clear flag and progress callback in fields,
 * optionally empties the table, and then streams the JSON array through parseData. parseData
 * deletes, inserts or updates each shop by its ServerID. networkRepo.removeShopsFromStack is
 * called once parsing returns.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.Shop
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.ShopLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.ShopRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.InputStream
import kotlin.coroutines.CoroutineContext

class ShopsLoadRestInteractor : ILoadInteractor, CoroutineScope {

    /**
     * The IO dispatcher suits the blocking network and database work, and the SupervisorJob keeps
     * one failed child from cancelling the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val localRepo = ShopLocalRepo()
    private val networkRepo = ShopRestRepo()


    /**
     * parseData has no parameters for these settings, so loadData must set them before it parses.
     */
    private var onProgress: ((String) -> Unit)? = null
    private var withClear: Boolean = false

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear
        val response = networkRepo.getShops() ?: return
        //Очистим таблицу ибо грузим всё заново
        if (withClear) {
            SQLQuery.clearTable(SQLiteDB.TABLE_Shops)
        }
        // The stack removal runs only when a body came back, and not if parsing throws.
        parseData(response.byteStream())
        networkRepo.removeShopsFromStack()
    }

    //Парсит поток и вставляет в базу данных записи
    override fun parseData(inputStream: InputStream) {

        // The shops are read one by one from the UTF-8 stream instead of being loaded as a whole
        // list.
        val jsonReader = JsonReader(inputStream.reader(Charsets.UTF_8))
        val gson = GsonBuilder().create()
        var i = 0

        try {
        jsonReader.beginArray() // Start processing the JSON array
        // Null array elements are skipped before the counter is incremented, so the progress count
        // includes only decoded shops.
        while (jsonReader.hasNext()) {

            //Получим магазин
            val shop =
                gson.fromJson<Shop>(jsonReader, Shop::class.java) ?: continue
            // A deleted flag takes priority. In clear mode, rows are inserted without a lookup. An
            // existing row is rewritten only if isUpdated is set, so unchanged shops are left as
            // they are.
            when {
                shop.isDeleted -> localRepo.deleteFromDBByServerID(shop.serverID)
                withClear -> localRepo.insertInDB(shop)
                SQLQuery.getCountRowsInTable(
                    SQLiteDB.TABLE_Shops,
                    "WHERE ServerID = ${shop.serverID}"
                ) > 0 -> {
                    if (shop.isUpdated)
                        localRepo.updateInDBByServerID(shop)
                }
                else -> localRepo.insertInDB(shop)
            }
            ++i
            // Progress is reported every 100 shops, for example at 100 and 200 out of 230.
            if (i % 100 == 0 && onProgress != null)
                onProgress?.invoke(
                    App.getContext().getString(R.string.admin_process_load_progress_shops, i.toString())
                )
        }

        } finally {
            // This runs even if parsing throws.
            jsonReader.close()
        }

        // This final message always reports the full total, including counts that are not
        // multiples of 100 and an empty array.
        onProgress?.invoke(
            App.getContext().getString(R.string.admin_process_load_progress_shops, i.toString())
        )
    }
}
