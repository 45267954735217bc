/*
 * Fetches the shop list through the network repository, may empty the local Shops table, and then
 * parses the response stream element by element. parseData walks the XML with a pull parser and
 * fills one Shop per Shop element from its child tags. When the element closes, it deletes,
 * inserts or updates the matching row by ServerID. The loadData arguments are kept in fields
 * because parseData receives only the stream. A parse error is rethrown, so it leaves loadData
 * before the downloaded set is removed from the load stack.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.Shop
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.ShopLocalRepo
import com.galnodex.datamobile.trade.repositories.network.ShopNetworkRepo

import java.io.InputStream

import org.xmlpull.v1.XmlPullParser

class ShopsLoadInteractor: ILoadInteractor {

    private val localRepo: ShopLocalRepo = ShopLocalRepo()
    private val networkRepo: ShopNetworkRepo = ShopNetworkRepo()

    private var withClear = false
    private var onProgress: ((String) -> Unit)? = null


    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear
        val soapResponse = networkRepo.getShops()
        // Nothing is cleared or parsed unless the call succeeded and returned a stream.
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.SUCCESS && soapResponse.soapResult.inputStream != null) {
            // Удаление имеющихся элементов
            if (withClear) SQLQuery.clearTable(SQLiteDB.TABLE_Shops)
            // Разбор полученных данных из SOAP ответа
            parseData(soapResponse.soapResult.inputStream!!)
            // Удаление загруженного набора данных после разбора из стека загрузки
            networkRepo.removeShopsFromStack()
        }
    }

    override fun parseData(inputStream: InputStream) {
        var count = 0

        try {
            // Обработчик XML данных
            val xmlParser = DataLoader.getXMLParser(inputStream)!!
            // Первый элемент
            var eventType = xmlParser.eventType
            // Создаваемые экземпляры полученных данных
            var element: Shop? = null

            // Пока не конец XML документа
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // This is null for text events, which match neither branch.
                val name = xmlParser.name
                when (eventType) {
                    // nextText leaves the parser on the child's end tag, which next() then skips,
                    // so the END_TAG branch only sees Shop closing. Child tags that come before
                    // any Shop start tag fail on element!!.
                    XmlPullParser.START_TAG -> when (name) {

                        "Shop" -> element = Shop()
                        "ID" -> element!!.serverID = Utils.stringToInt(xmlParser.nextText().trim { it <= ' ' })
                        "Name" -> element!!.name = xmlParser.nextText().trim { it <= ' ' }
                        "Address" -> element!!.address = xmlParser.nextText().trim { it <= ' ' }
                        "Information" -> element!!.information =
                            xmlParser.nextText().trim { it <= ' ' }
                        "IsDeleted" -> element!!.isDeleted =
                            Utils.stringToBoolean(xmlParser.nextText().trim { it <= ' ' })
                        "IsUpdated" -> element!!.isUpdated =
                            Utils.stringToBoolean(xmlParser.nextText().trim { it <= ' ' })
                    }
                    XmlPullParser.END_TAG -> {
                        if (name == "Shop") {
                            if (element != null) {
                                if (element.isDeleted) {
                                    localRepo.deleteFromDBByServerID(element.serverID)
                                } else {
                                    // When loadData cleared the table, rows are inserted without
                                    // checking for an existing ServerID.
                                    if (withClear) {
                                        localRepo.insertInDB(element)
                                    } else {
                                        // An existing row is rewritten only when IsUpdated was
                                        // true. A row not yet present is inserted whatever that
                                        // flag says.
                                        if (SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_Shops, "WHERE ServerID = ${element.serverID}") > 0) {
                                            if (element.isUpdated) localRepo.updateInDBByServerID(element)
                                        } else {
                                            localRepo.insertInDB(element)
                                        }
                                    }
                                }
                                // Progress is reported every 100 handled shops, deleted ones
                                // included, and the call after the loop reports the final total.
                                // For example, 130 shops give reports at 100 and 130.
                                count++
                                if (count % 100 == 0)
                                    onProgress?.invoke(App.context.getString(R.string.admin_process_load_progress_shops, count.toString()))
                            }
                        }
                    }
                }
                eventType = xmlParser.next()
            }
            onProgress?.invoke(App.context.getString(R.string.admin_process_load_progress_shops, count.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
            // Rethrowing makes the exception leave loadData, so removeShopsFromStack is skipped.
            // Rows written before the error stay in the table.
            throw e
        }
    }
}
