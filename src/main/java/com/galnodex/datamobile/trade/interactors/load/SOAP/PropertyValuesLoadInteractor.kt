/*
 * Downloads property values through the network repository and merges them into the local
 * PropertyValues table. loadData fetches the SOAP response, may empty the table, and passes the
 * response stream to parseData. parseData walks the XML with a pull parser, builds one
 * PropertyValue per element, and deletes, inserts or updates its row when the element closes. The
 * withClear and onProgress arguments are kept in fields because parseData receives only the
 * stream. The downloaded set is removed from the load stack only if parsing finished without an
 * exception, which parseData reports through parseFailed.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.PropertyValue
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.PropertyValueLocalRepo
import com.galnodex.datamobile.trade.repositories.network.PropertyValueNetworkRepo

import java.io.InputStream

import org.xmlpull.v1.XmlPullParser

class PropertyValuesLoadInteractor : ILoadInteractor {

    private val localRepo: PropertyValueLocalRepo = PropertyValueLocalRepo()
    private val networkRepo: PropertyValueNetworkRepo = PropertyValueNetworkRepo()

    private var withClear = false
    private var onProgress: ((String) -> Unit)? = null
    /**
     * Set by parseData when it catches an exception. loadData resets it before parsing and reads
     * it afterwards.
     */
    private var parseFailed = false


    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear
        val soapResponse = networkRepo.getPropertyValues()
        // A failed call or a missing stream leaves the table untouched, because clearing happens
        // only inside this branch.
        if (soapResponse.soapResult.soapState == SOAPResult.SOAPState.SUCCESS && soapResponse.soapResult.inputStream != null) {
            // Удаление имеющихся элементов
            if (withClear) SQLQuery.clearTable(SQLiteDB.TABLE_PropertyValues)
            // Разбор полученных данных из SOAP ответа
            parseFailed = false
            parseData(soapResponse.soapResult.inputStream!!)
            // Удаление загруженного набора данных после разбора из стека загрузки
            if (!parseFailed) networkRepo.removePropertyValuesFromStack()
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
            var element: PropertyValue? = null

            // Пока не конец XML документа
            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = xmlParser.name
                when (eventType) {
                    // Each child tag reads its text with nextText, which leaves the parser on that
                    // child's end tag. The next() at the bottom of the loop then steps past it, so
                    // only the PropertyValue end tag reaches the END_TAG branch. A child tag met
                    // before any PropertyValue start tag throws on element!! and ends the parse
                    // through the catch.
                    XmlPullParser.START_TAG -> when (name) {

                        "PropertyValue" -> element = PropertyValue()
                        "ID" -> element!!.serverID = Utils.stringToInt(xmlParser.nextText().trim { it <= ' ' })
                        "Property_ID" -> element!!.property.serverID =
                            Utils.stringToInt(xmlParser.nextText().trim { it <= ' ' })
                        "ArtChar_ID" -> element!!.artCharServerID =
                            Utils.stringToInt(xmlParser.nextText().trim { it <= ' ' })
                        "Value" -> element!!.value = xmlParser.nextText().trim { it <= ' ' }
                        "IsDeleted" -> element!!.isDeleted =
                            Utils.stringToBoolean(xmlParser.nextText().trim { it <= ' ' })
                        "IsUpdated" -> element!!.isUpdated =
                            Utils.stringToBoolean(xmlParser.nextText().trim { it <= ' ' })
                    }
                    XmlPullParser.END_TAG -> {
                        if (name == "PropertyValue") {
                            if (element != null) {
                                if (element.isDeleted) {
                                    localRepo.deleteFromDBByServerID(element.serverID)
                                } else {
                                    // After loadData cleared the table, the existence check is
                                    // skipped and every element that is not deleted is inserted.
                                    if (withClear) {
                                        localRepo.insertInDB(element)
                                    } else {
                                        // Without clearing, an existing row with this ServerID is
                                        // overwritten only if the element is marked updated,
                                        // otherwise it is left as is. A missing row is inserted.
                                        if (SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_PropertyValues, "WHERE ServerID = ${element.serverID}") > 0) {
                                            if (element.isUpdated) localRepo.updateInDBByServerID(element)
                                        } else {
                                            localRepo.insertInDB(element)
                                        }
                                    }
                                }
                                // Deleted elements are counted too. With 250 elements, progress is
                                // reported at 100 and 200, then at 250 by the call after the loop.
                                count++
                                if (count % 100 == 0)
                                    onProgress?.invoke(App.context.getString(R.string.admin_process_load_progress_property_values, count.toString()))
                            }
                        }
                    }
                }
                eventType = xmlParser.next()
            }
            onProgress?.invoke(App.context.getString(R.string.admin_process_load_progress_property_values, count.toString()))
        } catch (e: Exception) {
            // The exception is not rethrown, so this flag is the only thing that stops loadData
            // from removing the set from the load stack.
            parseFailed = true
            e.printStackTrace()
        }
    }
}
