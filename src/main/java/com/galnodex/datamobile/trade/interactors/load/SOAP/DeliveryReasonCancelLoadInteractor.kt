/*
 * Downloads the list of delivery cancel reasons over SOAP and mirrors it into the local
 * DeliveryReasonsCancel table. loadData saves the clear flag and progress callback in fields and
 * fetches the response. Only on a SUCCESS state with a non-null stream does it hand the stream to
 * parseData, which walks the XML with a pull parser and applies each DeliveryReasonCancel element
 * as a delete, insert or update through the local repository. parseData reads those fields instead
 * of taking arguments, so loadData must set them first.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.DeliveryReasonCancelLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryReasonCancelNetworkRepo
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class DeliveryReasonCancelLoadInteractor : ILoadInteractor {
    /**
     * Set by loadData; true means parsed rows are inserted without looking for an existing
     * ServerID.
     */
    private var withClear: Boolean = false
    private var localRepo = DeliveryReasonCancelLocalRepo()
    private var networkRepo = DeliveryReasonCancelNetworkRepo()

    /**
     * Progress sink set by loadData; when null, no reports are sent.
     */
    private var onProgress: ((String) -> Unit)? = null

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.withClear = withClear
        this.onProgress = onProgress

        val response = networkRepo.getDeliveryReasonsCancel()

        // Any other state, or a missing stream, leaves the table untouched and skips the stack
        // removal.
        if (response.soapResult.soapState == SOAPResult.SOAPState.SUCCESS && response.soapResult.inputStream != null) {
            if (withClear)
                SQLQuery.clearTable(SQLiteDB.TABLE_DeliveryReasonsCancel)

            // parseData rethrows its exceptions, so the response is removed from the stack below
            // only when parsing completes; any rows written before a failure stay in the table.
            this.parseData(response.soapResult.inputStream!!)

            // Удалим результат запроса из стэка ответов
            networkRepo.removeDeliveryReasonsCancelFromStack()
        }
    }

    override fun parseData(inputStream: InputStream) {
        try {
            // A null parser fails here with a NullPointerException, which the catch below prints
            // and rethrows.
            var parser: XmlPullParser = DataLoader.getXMLParser(inputStream)!!
            // This is a second clear after the one in loadData, so in a clear load every stored
            // row comes from this stream.
            if (withClear)
                SQLQuery.clearTable(SQLiteDB.TABLE_DeliveryReasonsCancel)

            var reasonCancel: DeliveryReasonCancel? = null
            var counter = 0


            // Пока не конец тела документа
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                // The name is null for non-tag events, but it is only used under the START_TAG
                // check.
                val tagName = parser.name
                // Если открывающий тэг
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (tagName) {
                        "DeliveryReasonCancel" -> {
                            // The helper starts from the opening tag; a null result skips the
                            // element, and it is not counted.
                            reasonCancel =
                                DataLoader.parseDeliveryReasonCancelItem(parser, tagName)
                            if (reasonCancel != null) {
                                // The deleted flag wins even in a clear load, where the delete
                                // then finds no row.
                                if (reasonCancel.isDeleted) {
                                    // Удаляем объект из БД
                                    localRepo.deleteFromDBByServerID(reasonCancel.serverID)
                                } else {
                                    // After a clear there is nothing to match, so the count query
                                    // is skipped.
                                    if (withClear) {
                                        localRepo.insertInDB(reasonCancel)
                                    } else {
                                        // Если такой объект уже есть в БД - изменим, если он обновлён, иначе добавим
                                        val countRows = SQLQuery.getCountRowsInTable(
                                            SQLiteDB.TABLE_DeliveryReasonsCancel,
                                            "WHERE ServerID = ${reasonCancel.serverID}"
                                        )
                                        // An existing row is rewritten only when flagged updated:
                                        // ServerID 7 already stored with isUpdated false means no
                                        // write.
                                        if (countRows > 0) {
                                            if (reasonCancel.isUpdated)
                                                localRepo.updateInDBByServerID(reasonCancel)
                                        } else {
                                            localRepo.insertInDB(reasonCancel)
                                        }
                                    }
                                }

                                // Deleted and stored items are counted alike, with a report at
                                // 100, 200 and so on; 250 items give two interim reports plus the
                                // final one.
                                if (++counter % 100 == 0)
                                    onProgress?.invoke(
                                        App.getContext().getString(
                                            R.string.admin_process_load_progress_delivery_reasons_cancel,
                                            counter.toString()
                                        )
                                    )
                            }
                        }
                    }
                }
                // Advances on every event type, so the loop stops once the parser reaches
                // END_DOCUMENT.
                parser.next()
            }
            // Установим итоговое значение счётчика
            onProgress?.invoke(
                App.getContext().getString(
                    R.string.admin_process_load_progress_delivery_reasons_cancel,
                    counter.toString()
                )
            )
        } catch (e: Exception) {
            // The trace is logged and the exception is passed on to loadData's caller.
            e.printStackTrace()
            throw e
        }
    }
}
