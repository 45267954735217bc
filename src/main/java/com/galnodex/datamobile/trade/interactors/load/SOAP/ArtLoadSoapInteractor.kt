/*
 * Downloads the item catalogue from a SOAP service as XML and applies each Art record to the local
 * table. loadData stores withClear and onProgress. On a SUCCESS response with a stream it clears
 * the table if asked and parses the stream inside use, so the stream is closed afterwards.
 * parseData walks the document with a pull parser, passes each record from DataLoader.parseArtItem
 * to doOperationsWithArtItem, and reports progress. Any exception is printed and ends parsing, and
 * records already applied stay in place.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.ArtLocalRepo
import com.galnodex.datamobile.trade.repositories.network.ArtNetworkRepo
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream

class ArtLoadSoapInteractor: ILoadInteractor {
    private var localRepo = ArtLocalRepo()
    private var networkRepo = ArtNetworkRepo()

    private var onProgress: ((progress: String) -> Unit)? = null

    private var withClear = false

    /**
     * Загружает данные по номенклатуре через WebService.
     * @param withClear если true - удаление всех существующих данных в БД.
     * @param onProgress колбек для информирования о ходе загрузки данных.
     */
    override suspend fun loadData(withClear: Boolean, onProgress: ((progress: String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear

        val soapResponse = networkRepo.getArts()
        // A failure state or a missing stream skips the clear, so stored data stays untouched.
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.SUCCESS
                && soapResponse.soapResult.inputStream != null) {
            if (withClear) SQLQuery.clearTable(SQLiteDB.TABLE_Arts)
            soapResponse.soapResult.inputStream!!.use { parseData(it) }
        }
    }

    /**
     * Разбирает и загружает данные по номенклатуре.
     */
    override fun parseData(inputStream: InputStream) {
        try {
            val parser = DataLoader.getXMLParser(inputStream)!!
            var index = 0
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = parser.name

                if (parser.eventType == XmlPullParser.START_TAG) {
                    // Null results from parseArtItem are skipped and not counted.
                    if (name == "Art") DataLoader.parseArtItem(parser, name)?.let {
                        doOperationsWithArtItem(it)
                        index++
                        if (index % 100 == 0) {
                            onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_arts, index.toString()))
                        }
                    }
                }
                eventType = parser.next()
            }
            onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_arts, index.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Выполнение операций над данными
     * @param currentArt текущая номенклатура.
     */
    private fun doOperationsWithArtItem(currentArt: Art?) {
        currentArt?.let {
            // Deletion is checked first. With withClear the item is inserted without a lookup,
            // because loadData emptied the table. Otherwise the ServerID count chooses an update
            // for an existing row and an insert for a new one.
            when {
                it.isDeleted -> localRepo.deleteFromDBByServerID(it.serverID)
                withClear -> localRepo.insertInDB(it)
                else -> {
                    val countRows = SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_Arts, "WHERE ServerID = ${it.serverID}")
                    if (countRows > 0) localRepo.updateInDBByServerID(it)
                    else localRepo.insertInDB(it)
                }
            }
        }
    }
}
