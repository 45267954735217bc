/*
 * Pulls added, changed and deleted barcodes from the server and applies them to the local barcode
 * table. loadData fetches the response and optionally empties the table. It then streams the JSON
 * array through parseData and finally asks the server repo to remove the processed entries from
 * its stack. parseData reads records one at a time. Each record is deleted, inserted or upserted
 * depending on its isDeleted flag and the withClear flag that loadData stores. Progress is
 * reported every 100 records and once more at the end.
 */
package com.galnodex.datamobile.trade.interactors.load.REST

import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.Barcode
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.BarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.BarcodeRestRepo
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class BarcodeLoadRestInteractor : ILoadInteractor, CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val localRepo: BarcodeLocalRepo = BarcodeLocalRepo()
    private val networkRepo = BarcodeRestRepo()


    private var onProgress: ((String) -> Unit)? = null
    /**
     * Set by loadData and read by parseData. When true, every non-deleted record is inserted
     * without an existence check, because the table was just cleared.
     */
    private var withClear = false

    /**
     * The order matters. The table is cleared before parsing so a full reload starts empty. The
     * server stack is trimmed last. Neither runs when getBarcodes returns null.
     */
    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        // Both arguments are kept in fields because parseData is an interface override that
        // receives only the stream.
        this.onProgress = onProgress
        this.withClear = withClear

        // Получение добавленных / изменённых
        val responseBody = networkRepo.getBarcodes() ?: return

        // Очистка
        if (withClear) {
            SQLQuery.clearTable(SQLiteDB.TABLE_Barcodes)
        }

        parseData(responseBody.byteStream())

        // Удаление согласно Stack
        networkRepo.removeBarcodesFromStack()
    }

    override fun parseData(inputStream: InputStream) {
        val rReader = JsonReader(InputStreamReader(inputStream, "UTF-8"))
        val gson = GsonBuilder().create()
        var i = 0

        try {
        rReader.beginArray()
        while (rReader.hasNext()) {
            // Each call consumes exactly one array element from the reader and advances it to the
            // next.
            val item = gson.fromJson<Barcode>(rReader, Barcode::class.java)

            // Null elements are skipped and are not counted toward progress.
            item?.let {
                when {
                    // Удаляем
                    it.isDeleted == true -> {
                        // A deleted record with a null barcode throws here, which ends the load
                        // before the stack is trimmed.
                        localRepo.deleteFromDBByBarcode(item.barcode!!)
                    }
                    // Добавляем
                    withClear -> {
                        localRepo.insertInDB(item)
                    }
                    // Проверяем есть ли в БД и заменяем при необходимости
                    else -> {
                        // Штрихкод передаётся как экранированная строковая константа SQL
                        val itemIsExist = SQLQuery.getCountRowsInTable(
                            SQLiteDB.TABLE_Barcodes,
                            "WHERE Barcode = ${item.barcode?.let { code -> "'" + code.replace("'", "''") + "'" }} AND ArtChar_ServerID = ${item.artCharServerID}"
                        ) > 0
                        // A row matches on the barcode and ArtChar_ServerID pair, with single
                        // quotes doubled, so 12'3 is sent as '12''3'. A null barcode puts a bare
                        // null in the clause, which matches no row and leads to an insert.
                        if (itemIsExist){
                            localRepo.updateInDBByServerID(item)
                        } else {
                            localRepo.insertInDB(item)
                        }
                    }
                }
                // Deletions count too: 250 records report at 100, at 200, and finally at 250.
                i++
                if (i % 100 == 0)
                    onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_barcodes, i.toString()))
            }
        }
        } finally {
            // Runs even when parsing throws, in which case the final progress message below is
            // never sent.
            rReader.close()
        }
        // Final report, which also covers counts that are not multiples of 100, including zero.
        onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_barcodes, i.toString()))
    }
}
