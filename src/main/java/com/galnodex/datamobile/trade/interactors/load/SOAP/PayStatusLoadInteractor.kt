/*
 * Loads payment statuses over SOAP into the local PayStatuses table. loadData stores the callback
 * and clear flag, clears the table when requested, and parses the stream inside use so it is
 * closed afterwards. parseData scans for PayStatus start tags, lets DataLoader build each
 * PayStatus from the parser, and deletes, inserts or updates it by ServerID. A failure in
 * parseData is printed and rethrown, which stops loadData before the response is removed from the
 * stack.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.network.PayStatusNetworkRepo
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class PayStatusLoadInteractor : ILoadInteractor {
    private var withClear: Boolean = false
    private var networkRepo = PayStatusNetworkRepo()
    private var localRepo = PayStatusLocalRepo()

    private var onProgress: ((String) -> Unit)? = null

    /**
     * The callback arrives as progress and is kept in onProgress for parseData to use.
     */
    override suspend fun loadData(withClear: Boolean, progress: ((String) -> Unit)?) {
        onProgress = progress
        this.withClear = withClear

        val response = networkRepo.getPayStatuses()

        // The stream is parsed only on SUCCESS with a non-null stream.
        if (response.soapResult.soapState == SOAPResult.SOAPState.SUCCESS && response.soapResult.inputStream != null) {
            if (withClear)
                SQLQuery.clearTable(SQLiteDB.TABLE_PayStatuses)

            // parseData rethrows its exceptions, so the response is removed from the stack only
            // when parsing completes; rows already written are kept.
            response.soapResult.inputStream!!.use { this.parseData(it) }

            // Удалим результат запроса из стэка ответов
            networkRepo.removePayStatusesFromStack()
        }
    }

    override fun parseData(inputStream: InputStream) {
        try {
            // A null parser throws here and is rethrown by the catch below.
            var parser: XmlPullParser = DataLoader.getXMLParser(inputStream)!!
            var status: PayStatus? = null
            var counter = 0

            // Пока не конец тела документа
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                val tagName = parser.name
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (tagName) {
                        "PayStatus" -> {
                            // The helper gets the tag name as a literal, the same value tagName
                            // holds in this branch; a null result skips the element.
                            status = DataLoader.parsePayStatusItem(parser, "PayStatus")
                            if (status != null) {
                                // A deleted status is removed by ServerID and skips the counting
                                // below.
                                if (status.isDeleted) {
                                    localRepo.deleteFromDBByServerID(status.serverID)
                                } else {
                                    if (withClear) {
                                        // After the clear in loadData no row can match, so the
                                        // lookup is skipped.
                                        localRepo.insertInDB(status)
                                    } else {
                                        // Если такой объект уже есть в БД - изменим, если он обновлён, иначе добавим
                                        val countRows = SQLQuery.getCountRowsInTable(
                                            SQLiteDB.TABLE_PayStatuses,
                                            "WHERE ServerID = ${status.serverID}"
                                        )
                                        // A stored row changes only when isUpdated is set; an
                                        // unknown ServerID is inserted.
                                        if (countRows > 0) {
                                            if (status.isUpdated)
                                                localRepo.updateInDBByServerID(status)
                                        } else {
                                            localRepo.insertInDB(status)
                                        }
                                    }

                                    // The counter sits in the non-deleted branch, so 150 stored
                                    // and 60 deleted statuses give one report at 100 and a final
                                    // count of 150.
                                    if (++counter % 100 == 0)
                                        onProgress?.invoke(
                                            App.getContext().getString(
                                                R.string.admin_process_load_progress_pay_statuses,
                                                counter.toString()
                                            )
                                        )
                                }
                            }
                        }
                    }
                }
                // Advances on every event until END_DOCUMENT.
                parser.next()
            }
            // Установим итоговое значение счётчика
            onProgress?.invoke(
                App.getContext().getString(
                    R.string.admin_process_load_progress_pay_statuses,
                    counter.toString()
                )
            )
        } catch (e: Exception) {
            // The trace is logged, then the exception reaches loadData and its caller; rows
            // already written remain.
            e.printStackTrace()
            throw e
        }
    }
}
