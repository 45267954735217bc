/*
 * Downloads price records over SOAP and merges them into the local Prices table by streaming the
 * XML reply through a pull parser. loadData fetches the stream, clears the table if asked, then
 * passes the stream to parseData. parseData builds one Price per Price element and writes it to
 * the database when that element closes. loadData must store withClear and onProgress in fields
 * before parsing, because parseData reads them from there and not from its arguments.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Price
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.PriceLocalRepo
import com.galnodex.datamobile.trade.repositories.network.PriceNetworkRepo
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class PricesLoadInteractor: ILoadInteractor {

    /**
     * Set by loadData so that parseData, which receives only a stream, can report progress.
     */
    private var onProgress: ((progress: String) -> Unit)? = null

    /**
     * When true, parseData inserts each record that is not deleted without looking for an existing
     * row, because loadData has already emptied the table.
     */
    private var withClear: Boolean = false

    private val localRepo = PriceLocalRepo()
    private val networkRepo = PriceNetworkRepo()

    override suspend fun loadData(withClear: Boolean, onProgress: ((progress: String) -> Unit)?) {

        this.onProgress = onProgress
        this.withClear = withClear
        val result = networkRepo.getPrices()

        // With any other state or a null stream, the table and the server stack are both left as
        // they were.
        if (result.soapResult.soapState == SOAPResult.SOAPState.SUCCESS && result.soapResult.inputStream != null) {

            if (withClear)
                SQLQuery.clearTable(SQLiteDB.TABLE_Prices)

            // use closes the stream whether parseData returns or throws.
            result.soapResult.inputStream!!.use { parseData(it) }
            // parseData rethrows its exceptions, so this is skipped when parsing stopped
            // partway.
            networkRepo.removePricesFromStack()
        }
    }

    override fun parseData(inputStream: InputStream) {

        try {
            // The record is replaced at each opening Price tag and is not reset after it is
            // written, so a field tag that comes before the first Price tag fails at !! with
            // NullPointerException.
            var record: Price? = null
            val parser = DataLoader.getXMLParser(inputStream)!!

            var eventType = parser.eventType
            var name: String?
            var rowCounter = 0
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // name is null for text events, so only tag events can match below.
                name = parser.name
                when (eventType) {
                    // nextText reads a child's text and leaves the parser on that child's end tag,
                    // which then reaches END_TAG without matching "Price"; trimming with it <= ' '
                    // strips spaces and control characters from both ends.
                    XmlPullParser.START_TAG ->

                        when (name) {
                            "Price" ->
                                record = Price()
                            "ID" ->
                                record!!.serverID = Utils.stringToInt(parser.nextText().trim { it <= ' ' })
                            "IsDeleted" ->
                                record!!.isDeleted = Utils.stringToBoolean(parser.nextText().trim { it <= ' ' })
                            "IsUpdated" ->
                                record!!.isUpdated = Utils.stringToBoolean(parser.nextText().trim { it <= ' ' })
                            "ArtChar_ID" ->
                                record!!.artCharServerID = Utils.stringToInt(parser.nextText().trim { it <= ' ' })
                            "Value" ->
                                record!!.priceValue = Utils.stringToDouble(parser.nextText().trim { it <= ' ' })
                            "Sale" ->
                                record!!.priceSaleValue =
                                    Utils.stringToDouble(parser.nextText().trim { it <= ' ' })

                        }
                    XmlPullParser.END_TAG ->

                        if (name == "Price" && record != null) {

                            // Deleting by server ID happens in both modes, and a deleted record is
                            // never inserted.
                            if (record.isDeleted) {
                                localRepo.deleteFromDBByServerID(record.serverID)
                            } else {

                                if (withClear) {
                                    localRepo.insertInDB(record)
                                } else {

                                    // Existence is checked by server ID; for example, ServerID 42
                                    // builds "WHERE ServerID = 42".
                                    val countRows =
                                        SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_Prices, "WHERE ServerID = " + record.serverID)

                                    // An existing row is rewritten only when the server flags it
                                    // as updated; an unknown ID is inserted even when isUpdated is
                                    // false.
                                    if (countRows > 0) {
                                        if (record.isUpdated) {
                                            localRepo.updateInDBByServerID(record)
                                        }
                                    } else
                                        localRepo.insertInDB(record)
                                }
                            }

                            // Deleted records are counted too, so this is records processed, not
                            // rows stored.
                            ++rowCounter
                            // With 250 records this reports 100 and 200, and the call after the
                            // loop reports 250.
                            if (rowCounter % 100 == 0)
                                onProgress?.invoke(
                                    App.getContext()
                                        .getString(R.string.admin_process_load_progress_prices, rowCounter.toString())
                                )

                        }
                }
                eventType = parser.next()
            }

            // Sends the final total every time, including 0 for a document with no records.
            onProgress?.invoke(
                App.getContext()
                    .getString(R.string.admin_process_load_progress_prices, rowCounter.toString())
            )
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
}
