/*
 * Downloads barcodes from the server over SOAP and mirrors them into the local Barcodes table.
 * loadData fetches a stream through BarcodeNetworkRepo, empties the table when withClear is set,
 * then hands the stream to parseData. parseData walks the XML with a pull parser and applies each
 * Barcode element to BarcodeLocalRepo as a delete, a plain insert or an insert-if-absent. The
 * fields withClear, onProgress and parseFailed carry the call's settings and outcome from loadData
 * into parseData, so parseData relies on loadData having set them first. The server stack is
 * acknowledged only after a parse that finished without an exception.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Barcode
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.BarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.network.BarcodeNetworkRepo
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class BarcodeLoadInteractor : ILoadInteractor {
    private val localRepo = BarcodeLocalRepo()
    private val networkRepo = BarcodeNetworkRepo()
    private var onProgress: ((String) -> Unit)? = null
    private var withClear = false
    /**
     * Set when parseData's catch fires; loadData resets it before each parse and reads it
     * afterwards to decide whether to acknowledge the download.
     */
    private var parseFailed = false

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear

        with(networkRepo.getBarcodes()) {
            // Any other SOAP state, or a missing stream, leaves both the local table and the
            // server stack untouched.
            if (soapResult.soapState == SOAPResult.SOAPState.SUCCESS && soapResult.inputStream != null) {
                if (withClear) SQLQuery.clearTable(SQLiteDB.TABLE_Barcodes) // Если очистка по должна быть, то сразу ее выполняем.
                parseFailed = false
                parseData(soapResult.inputStream!!)
                // parseData catches every exception and only prints it, so the acknowledgement
                // is skipped when parsing stopped partway.
                if (!parseFailed) networkRepo.removeBarcodesFromStack() // Удаление данных на сервере о том что они забрали данные.
            }
        }
    }

    override fun parseData(inputStream: InputStream) {
        try {
            var intProgress = 0
            val parser = DataLoader.getXMLParser(inputStream)!!
            var eventType = parser.eventType
            var item: Barcode? = null

            if (withClear) SQLQuery.clearTable(SQLiteDB.TABLE_Barcodes) // Если очистка по должна быть, то сразу ее выполняем.

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Holds the tag name for START_TAG and END_TAG events; text events match neither
                // branch below and only advance the parser.
                val name = parser.name
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> {
                        when (name) {
                            "Barcode" -> item = Barcode()
                            "IsDeleted" -> item!!.isDeleted = Utils.stringToBoolean(parser.nextText().trim { it <= ' ' })
                            "Value" -> item!!.barcode = parser.nextText().trim { it <= ' ' }
                            "ArtChar_ID" -> item!!.artCharServerID = Utils.stringToInt(parser.nextText().trim { it <= ' ' })
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (name == "Barcode" && item != null) {
                            // Deleted rows are removed by barcode value; after a clear the table
                            // is empty, so a plain insert is enough; otherwise a barcode already
                            // stored is left as it is and only new values are inserted.
                            if (item.isDeleted) {
                                localRepo.deleteFromDBByBarcode(item.barcode!!)
                            } else if (withClear) {
                                localRepo.insertInDB(item)
                            } else {
                                // Значение штрихкода экранируется и берётся в кавычки
                                val countInTable = SQLQuery.getCountRowsInTable(
                                    SQLiteDB.TABLE_Barcodes,
                                    "WHERE Barcode = '" + item.barcode?.replace("'", "''") + "'"
                                )
                                if (countInTable == 0) {
                                    localRepo.insertInDB(item)
                                }
                            }

                            // Every finished element counts, deleted ones included; for 1234
                            // elements the callback gets 500 and 1000 here and 1234 from the final
                            // report below.
                            intProgress++ // каунтер для обновления статуса выполнения
                            if (intProgress % 500 == 0 && onProgress != null) {
                                val unLoadingMessage = App.getContext().getString(R.string.admin_process_load_progress_barcodes, intProgress.toString())
                                onProgress?.invoke(unLoadingMessage)
                            }
                        }
                    }
                }
                eventType = parser.next()
            }

            // The final count is reported once more even when it equals a multiple of 500 already
            // sent, or is zero.
            if (onProgress != null) {
                val unLoadingMessage = App.getContext().getString(R.string.admin_process_load_progress_barcodes, intProgress.toString())
                onProgress?.invoke(unLoadingMessage)
            }
        } catch (ex: java.lang.Exception) {
            parseFailed = true
            ex.printStackTrace()
        }
    }
}
