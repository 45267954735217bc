/*
 * Downloads categories from the server over SOAP and merges them into the local Categories table.
 * loadData fetches the stream from CategoryNetworkRepo, empties the table when withClear is set,
 * and passes the stream to parseData. parseData reads Category elements with a pull parser and
 * deletes, inserts or updates rows through CategoryLocalRepo, keyed by server ID. The fields
 * onProgress, withClear and parseFailed are written by loadData before parsing and read by
 * parseData. parseFailed then decides whether removeCategoriesFromStack acknowledges the download.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Category
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.CategoryLocalRepo
import com.galnodex.datamobile.trade.repositories.network.CategoryNetworkRepo
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class CategoryLoadSoapInteractor : ILoadInteractor {
    private val localRepo = CategoryLocalRepo()
    private val networkRepo = CategoryNetworkRepo()
    private var onProgress: ((String) -> Unit)? = null
    private var withClear = false
    /**
     * True after parseData caught an exception; loadData resets it to false before each parse.
     */
    private var parseFailed = false

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.onProgress = onProgress
        this.withClear = withClear

        with(networkRepo.getCategories()) {
            if (soapResult.soapState == SOAPResult.SOAPState.SUCCESS && soapResult.inputStream != null) {
                if (withClear) SQLQuery.clearTable(SQLiteDB.TABLE_Categories)  // Если очистка по должна быть, то сразу ее выполняем.
                parseFailed = false
                parseData(soapResult.inputStream!!)
                // A parse that stopped partway leaves the server stack unacknowledged.
                if (!parseFailed) networkRepo.removeCategoriesFromStack() // Удаление данных на сервере о том что они забрали данные.
            }
        }
    }

    override fun parseData(mStream: InputStream) {
        try {
            var intProgress = 0
            val parser = DataLoader.getXMLParser(mStream)!!
            var event = parser.eventType
            var category: Category? = null

            while (event != XmlPullParser.END_DOCUMENT) {
                val name = parser.name
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> {
                        // Field tags assume a Category start tag came first; otherwise category!!
                        // throws and the whole parse is marked failed.
                        when (name) {
                            "Category" -> category = Category()
                            "ID" -> category!!.serverID = Utils.stringToInt(parser.nextText().trim { it <= ' ' })
                            "Name" -> category!!.name = parser.nextText().trim { it <= ' ' }
                            "Parent_ID" -> category!!.parentServerID = Utils.stringToInt(parser.nextText().trim { it <= ' ' })
                            "IsDeleted" -> category!!.isDeleted = Utils.stringToBoolean(parser.nextText().trim { it <= ' ' })
                            "IsUpdated" -> category!!.isUpdated = Utils.stringToBoolean(parser.nextText().trim { it <= ' ' })
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (name == "Category" && category != null) {
                            // Deleted categories are removed by server ID whatever the other flags
                            // say; after a clear every remaining element is inserted directly.
                            if (category.isDeleted) {
                                localRepo.deleteFromDBByServerID(category.serverID)
                            } else if (withClear) {
                                localRepo.insertInDB(category)
                            } else {
                                val countInTable = SQLQuery.getCountRowsInTable(
                                    SQLiteDB.TABLE_Categories,
                                    "WHERE ServerID = " + category.serverID
                                )
                                // Without a clear, an existing row changes only when IsUpdated was
                                // true. An element with ServerID 7 that is already stored and has
                                // IsUpdated false leaves row 7 unchanged, while an unknown ID is
                                // inserted.
                                if (countInTable > 0) {
                                    if (category.isUpdated) localRepo.updateInDBByServerID(category)
                                } else localRepo.insertInDB(category)
                            }

                            // Counts every finished Category element, deleted ones too, and sends
                            // a progress message at each multiple of 500.
                            intProgress++ // каунтер для обновления статуса выполнения
                            if (intProgress % 500 == 0 && onProgress != null) {
                                val unLoadingMessage = App.getContext().getString(R.string.admin_process_load_progress_categories, intProgress.toString())
                                onProgress?.invoke(unLoadingMessage)
                            }
                        }
                    }
                }
                event = parser.next()
            }

            // A final report carries the full count, and it is sent even when no elements were
            // read.
            if (onProgress != null) {
                val unLoadingMessage = App.getContext().getString(R.string.admin_process_load_progress_categories, intProgress.toString())
                onProgress?.invoke(unLoadingMessage)
            }
        } catch (ex: Exception) {
            parseFailed = true
            ex.printStackTrace()
        }
    }
}
