/*
 * Downloads the user list over SOAP and writes it into the local users table, clearing that table
 * first when asked. loadData stores withClear and onProgress in fields because parseData's
 * signature from ILoadInteractor takes only the stream, so parseData relies on loadData having set
 * them first. parseData walks the XML and deletes, inserts or updates one row per User element by
 * ServerID, reporting progress as it goes. Any exception while parsing sets parseFailed, which
 * stops loadData from calling removeUsersFromStack.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import com.galnodex.datamobile.trade.repositories.network.UserNetworkRepo

import java.io.InputStream

import org.xmlpull.v1.XmlPullParser

class UserLoadInteractor : ILoadInteractor {
    private val localRepo = UserLocalRepo()
    private val networkRepo = UserNetworkRepo()

    // Состояние текущей загрузки
    private var withClear = false
    private var onProgress: ((String) -> Unit)? = null
    /**
     * Reset to false just before each parse and set to true only in parseData's catch block;
     * loadData reads it after parseData returns.
     */
    private var parseFailed = false

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        // Устанавливаем на момент загрузки
        this.withClear = withClear
        this.onProgress = onProgress
        val soapResponseUsers = networkRepo.getUsers()

        soapResponseUsers.apply {
            // A failed request or a missing stream skips both clearing and parsing, so the table
            // keeps its current rows.
            if (soapResult.soapState == SOAPResult.SOAPState.SUCCESS && soapResult.inputStream != null) {
                if (withClear) SQLQuery.clearTable(SQLiteDB.TABLE_Users)

                parseFailed = false
                parseData(soapResult.inputStream!!)

                // Runs after parseData returns; parseData catches its own exceptions, so this is
                // skipped when parsing stopped part-way.
                if (!parseFailed) networkRepo.removeUsersFromStack()
            }
        }
    }

    override fun parseData(inputStream: InputStream) {
        try {
            // A null parser makes the !! throw, and the catch below records that as a failed
            // parse.
            val parser: XmlPullParser = DataLoader.getXMLParser(inputStream)!!
            var eventType: Int = parser.eventType
            var uploadedTotal = 0

            while (eventType != XmlPullParser.END_DOCUMENT) {

                val currentTag = parser.name

                if (parser.eventType == XmlPullParser.START_TAG) {

                    if (currentTag == "User") {
                        val user = DataLoader.parseUserItem(parser, currentTag)
                        if (user != null) {
                            // Deletion wins over every other case. With withClear the table was
                            // just emptied, so rows are inserted without a lookup. Otherwise an
                            // existing ServerID is rewritten only when isUpdated is set, and an
                            // unknown ServerID is inserted.
                            if (user.isDeleted) {
                                localRepo.deleteFromDBByServerID(user.serverID)
                            } else if (withClear) {
                                localRepo.insertInDB(user)
                            } else if (SQLQuery.getCountRowsInTable(
                                    SQLiteDB.TABLE_Users,
                                    "WHERE ServerID = ${user.serverID}"
                                ) > 0
                            ) {
                                if (user.isUpdated) localRepo.updateInDBByServerID(user)
                            } else {
                                localRepo.insertInDB(user)
                            }

                            uploadedTotal += 1
                            // Every parsed user counts, including deletions and skipped rows: 250
                            // users report 100 and 200 here, then 250 after the loop.
                            if (uploadedTotal % 100 == 0) {
                                onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_users, uploadedTotal.toString()))
                            }
                        }
                    }
                }
                eventType = parser.next()
            }

            // The ServerID -10 row is removed only when at least one user was parsed.
            if (uploadedTotal > 0) {
                SQLiteDB.getInstance().execSQL("DELETE FROM ${SQLiteDB.TABLE_Users} WHERE ServerID = -10")
            }

            onProgress?.invoke(App.getContext().getString(R.string.admin_process_load_progress_users, uploadedTotal.toString()))
        } catch (e: Exception) {
            parseFailed = true
            e.printStackTrace()
        }
    }
}
