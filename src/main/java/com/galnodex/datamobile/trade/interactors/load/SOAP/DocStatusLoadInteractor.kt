/*
 * Fetches document statuses over SOAP and applies them to the local DocStatuses table. loadData
 * records the clear flag and progress callback in fields, empties the table when asked, then
 * passes the stream to parseData. parseData walks the XML with a pull parser, builds one DocStatus
 * per DocStatus element through DataLoader, and deletes, inserts or updates it by ServerID.
 * parseData prints exceptions and does not rethrow them, so loadData still removes the response
 * from the stack after a failed parse.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DocStatusNetworkRepo
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class DocStatusLoadInteractor : ILoadInteractor {
    private var withClear: Boolean = false
    private var localRepo = DocStatusLocalRepo()
    private var networkRepo = DocStatusNetworkRepo()

    private var onProgress: ((String) -> Unit)? = null

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.withClear = withClear
        this.onProgress = onProgress

        val response = networkRepo.getDocStatuses()

        // The stream is parsed only on SUCCESS with a stream present; otherwise nothing is cleared
        // or removed.
        if (response.soapResult.soapState == SOAPResult.SOAPState.SUCCESS && response.soapResult.inputStream != null) {
            if (withClear)
                SQLQuery.clearTable(SQLiteDB.TABLE_DocStatuses)

            // This returns normally even on a parse error, because parseData catches every
            // Exception.
            this.parseData(response.soapResult.inputStream!!)

            // Удалим результат запроса из стэка ответов
            networkRepo.removeDocStatusesFromStack()
        }
    }

    override fun parseData(mStream: InputStream) {
        try {
            // A null parser throws here and ends up in the catch below.
            var parser: XmlPullParser = DataLoader.getXMLParser(mStream)!!

            var status: DocStatus? = null
            var counter = 0

            // Пока не конец тела документа
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                val tagName = parser.name
                // Если открывающий тэг
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (tagName) {
                        "DocStatus" -> {
                            // The helper reads from the DocStatus start tag; a null result skips
                            // the element without counting it.
                            status = DataLoader.parseDocStatusItem(parser, tagName)
                            if (status != null) {
                                // A deleted status is removed by ServerID, even in a clear load.
                                if (status.isDeleted) {
                                    localRepo.deleteFromDBByServerID(status.serverID)
                                } else {
                                    if (withClear) {
                                        // The table was emptied in loadData, so no duplicate
                                        // lookup is needed.
                                        localRepo.insertInDB(status)
                                    } else {

                                        // Если такой объект уже есть в БД - изменим, если он обновлён, иначе добавим
                                        val countRows = SQLQuery.getCountRowsInTable(
                                            SQLiteDB.TABLE_DocStatuses,
                                            "WHERE ServerID = ${status.serverID}"
                                        )
                                        // A matching row is replaced only if isUpdated is set; if
                                        // no row matches, the status is inserted.
                                        if (countRows > 0) {
                                            if (status.isUpdated)
                                                localRepo.updateInDBByServerID(status)
                                        } else {
                                            localRepo.insertInDB(status)
                                        }
                                    }
                                }

                                // Every applied status counts, with a report every 100th one; 230
                                // statuses give reports at 100 and 200, then the final 230.
                                if (++counter % 100 == 0)
                                    onProgress?.invoke(
                                        App.getContext().getString(
                                            R.string.admin_process_load_progress_doc_statuses,
                                            counter.toString()
                                        )
                                    )
                            }
                        }
                    }
                }
                // Moves to the next event whatever the current one was.
                parser.next()
            }
            // Установим итоговое значение счётчика
            onProgress?.invoke(
                App.getContext().getString(
                    R.string.admin_process_load_progress_doc_statuses,
                    counter.toString()
                )
            )
        } catch (e: Exception) {
            // Parsing stops here; rows already applied are kept, and the caller gets no error.
            e.printStackTrace()
        }
    }
}
