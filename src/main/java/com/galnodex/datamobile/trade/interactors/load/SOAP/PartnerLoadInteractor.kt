/*
 * Loads partners over SOAP into the local Partners table. parseData builds each Partner itself: a
 * Partner start tag creates a fresh object, the child tags Name, Information, ID, IsDeleted and
 * IsUpdated fill its fields, and the matching Partner end tag applies it as a delete, insert or
 * update keyed by ServerID. The partner variable carries state across loop iterations, so child
 * tags must come after their Partner start tag. loadData sets the clear flag and progress callback
 * before parsing and closes the stream with use once parseData returns or throws.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.PartnerLocalRepo
import com.galnodex.datamobile.trade.repositories.network.PartnerNetworkRepo
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class PartnerLoadInteractor : ILoadInteractor {
    private var withClear: Boolean = false
    /**
     * Repositories are created once per interactor and reused for every load.
     */
    private val localRepo = PartnerLocalRepo()
    private val networkRepo = PartnerNetworkRepo()

    private var onProgress: ((String) -> Unit)? = null

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {
        this.withClear = withClear
        this.onProgress = onProgress

        val response = networkRepo.getPartners()

        // On any other state, or a null stream, nothing is cleared, parsed or removed from the
        // stack.
        if (response.soapResult.soapState == SOAPResult.SOAPState.SUCCESS && response.soapResult.inputStream != null) {
            if (withClear)
                SQLQuery.clearTable(SQLiteDB.TABLE_Partners)

            // parseData rethrows its exceptions, so the response is removed from the stack only
            // when parsing completes; partners written before a failure are kept.
            response.soapResult.inputStream!!.use { this.parseData(it) }

            // Удалим результат запроса из стэка ответов
            networkRepo.removePartnersFromStack()
        }
    }

    override fun parseData(inputStream: InputStream) {
        try {
            var parser: XmlPullParser = DataLoader.getXMLParser(inputStream)!!

            var partner: Partner? = null
            var counter = 0

            // Пока не конец тела документа
            while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                // Read once per event; on START_TAG and END_TAG it selects the branch, and on text
                // events it is unused.
                val tagName = parser.name
                when (parser.eventType) {
                    // Начало тэга
                    XmlPullParser.START_TAG -> {
                        when (tagName) {
                            // Начало объекта
                            "Partner" -> {
                                // Each Partner start tag replaces the previous object, so fields
                                // never carry over between partners.
                                partner = Partner()
                            }
                            "Name" -> {
                                // nextText returns the element text and leaves the parser on the
                                // closing tag, which the next() at the loop end steps past; the
                                // trim removes every character at or below a space.
                                partner!!.name = parser.nextText().trim { it <= ' ' }
                            }
                            "Information" -> {
                                partner!!.information = parser.nextText().trim { it <= ' ' }
                            }
                            "ID" -> {
                                // The ID becomes serverID, the key used by the delete, the count
                                // query and the update below.
                                partner!!.serverID = Utils.stringToInt(parser.nextText().trim { it <= ' ' })
                            }
                            "IsDeleted" -> {
                                // IsDeleted and IsUpdated decide which of the three database
                                // actions the end tag takes.
                                partner!!.isDeleted =
                                    Utils.stringToBoolean(parser.nextText().trim { it <= ' ' })
                            }
                            "IsUpdated" -> {
                                partner!!.isUpdated =
                                    Utils.stringToBoolean(parser.nextText().trim { it <= ' ' })
                            }
                        }
                    }

                    // Конец тэга
                    XmlPullParser.END_TAG -> {
                        // A partner is applied only at its closing tag, once all child fields are
                        // read; the null check ignores an end tag met before any Partner start.
                        if (tagName == "Partner" && partner != null) {
                            // Deletion takes priority over both the clear and merge paths.
                            if (partner.isDeleted) {
                                localRepo.deleteFromDBByServerID(partner.serverID)
                            } else {
                                if (withClear) {
                                    // The table was emptied in loadData, so insert directly.
                                    localRepo.insertInDB(partner)
                                } else {
                                    // Если такой объект уже есть в БД - изменим, если он обновлён, иначе добавим
                                    val countRows = SQLQuery.getCountRowsInTable(
                                        SQLiteDB.TABLE_Partners,
                                        "WHERE ServerID = ${partner.serverID}"
                                    )
                                    // An existing ServerID is updated only when isUpdated is true:
                                    // ServerID 12 stored and isUpdated false leaves the row as it
                                    // is.
                                    if (countRows > 0) {
                                        if (partner.isUpdated)
                                            localRepo.updateInDBByServerID(partner)
                                    } else {
                                        localRepo.insertInDB(partner)
                                    }
                                }
                            }

                            // Deleted and stored partners both count; 100 partners trigger one
                            // interim report and then the final one with the same number.
                            if (++counter % 100 == 0)
                                onProgress?.invoke(
                                    App.getContext().getString(
                                        R.string.admin_process_load_progress_partners,
                                        counter.toString()
                                    )
                                )
                        }
                    }
                }
                // Advancing after every event, including the end tags handled above, keeps the
                // loop moving to END_DOCUMENT.
                parser.next()
            }
            // Установим итоговое значение счётчика
            onProgress?.invoke(
                App.getContext().getString(
                    R.string.admin_process_load_progress_partners,
                    counter.toString()
                )
            )
        } catch (e: Exception) {
            // The trace is printed before the exception goes on through use, which closes the
            // stream.
            e.printStackTrace()
            throw e
        }
    }
}
