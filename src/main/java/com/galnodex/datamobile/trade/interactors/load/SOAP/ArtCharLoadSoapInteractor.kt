/*
 * Downloads item characteristics from a SOAP service as XML and applies each ArtChar record to the
 * local table. loadData stores withClear and onProgress. Only on a SUCCESS state with a stream
 * does it clear the table if asked, parse, and remove the pending entries from the network stack.
 * parseData walks the document with a pull parser and hands each parsed record to
 * doOperationsWithArtCharItem. It records any exception in parseFailed instead of throwing, and
 * loadData checks that flag afterwards. Records applied before a failure stay in the database.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.network.ArtCharNetworkRepo
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream

class ArtCharLoadSoapInteractor: ILoadInteractor {
    private var localRepo = ArtCharLocalRepo()
    private var networkRepo = ArtCharNetworkRepo()

    private var onProgress: ((progress: String) -> Unit)? = null

    private var withClear = false

    private var parseFailed = false

    /**
     * Загружает данные характеристик номенклатуры через WebService.
     * @param withClear если true - удаление всех существующих данных в БД.
     * @param onProgress колбек для информирования о ходе загрузки данных.
     */
    override suspend fun loadData(withClear: Boolean, onProgress: ((progress: String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear

        val soapResponse = networkRepo.getArtChars()
        // Any other state or a missing stream skips everything, including the clear, so existing
        // data is kept.
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.SUCCESS
                && soapResponse.soapResult.inputStream != null) {
            if (withClear) SQLQuery.clearTable(SQLiteDB.TABLE_ArtChars)
            // use closes the stream after parsing, whether or not parsing succeeds.
            soapResponse.soapResult.inputStream!!.use { parseData(it) }
            // parseData catches its own exceptions; the stack is kept when parsing stopped early.
            if (!parseFailed) networkRepo.removeArtCharsFromStack()
        }
    }

    /**
     * Разбирает и загружаем данные характеристик номенклатуры.
     */
    override fun parseData(inputStream: InputStream) {
        // Reset on each call so that a failure from an earlier load does not block removal from
        // the stack now.
        parseFailed = false
        try {
            val parser = DataLoader.getXMLParser(inputStream)!!
            var index = 0
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = parser.name

                if (parser.eventType == XmlPullParser.START_TAG) {
                    // parseArtCharItem receives the parser positioned on the start tag; a null
                    // result is skipped and not counted.
                    if (name == "ArtChar") DataLoader.parseArtCharItem(parser, name)?.let {
                        doOperationsWithArtCharItem(it)
                        index++
                        if (index % 500 == 0) {
                            onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_artchars, index.toString()))
                        }
                    }
                }
                eventType = parser.next()
            }
            onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_artchars, index.toString()))
        } catch (e: Exception) {
            // On failure the final progress report is skipped as well.
            parseFailed = true
            e.printStackTrace()
        }
    }

    /**
     * Выполнение операций над данными
     * @param item модель.
     */
    private fun doOperationsWithArtCharItem(item: ArtChar?) {
        item?.let {
            // Deletion is checked first. With withClear the item is inserted without a lookup,
            // because loadData emptied the table. Otherwise an existing ServerID row is updated
            // whenever it exists, and a missing one is inserted.
            when {
                it.isDeleted -> localRepo.deleteFromDBByServerID(it.serverID)
                withClear -> localRepo.insertInDB(it)
                else -> {
                    val countRows = SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_ArtChars, "WHERE ServerID = ${it.serverID}")
                    if (countRows > 0) localRepo.updateInDBByServerID(it)
                    else localRepo.insertInDB(it)
                }
            }
        }
    }
}
