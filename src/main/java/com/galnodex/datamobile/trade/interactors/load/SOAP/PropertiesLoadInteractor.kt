/*
 * Downloads property records over SOAP and applies them to the local Properties table through a
 * streaming XML pull parser. loadData saves the clear flag and the progress callback in fields,
 * fetches the stream and optionally empties the table. It then runs parseData over the stream and
 * removes the properties from the server stack only after parsing returns. parseData fills one
 * Property from the child tags of each Property element and, at the closing tag, deletes, inserts
 * or updates it by server ID, reporting the count every 100 records and at the end.
 */
package com.galnodex.datamobile.trade.interactors.load.SOAP

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Property
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.interactors.load.interfaces.ILoadInteractor
import com.galnodex.datamobile.trade.repositories.local.PropertyLocalRepo
import com.galnodex.datamobile.trade.repositories.network.PropertyNetworkRepo
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

class PropertiesLoadInteractor : ILoadInteractor {

    /**
     * Read by parseData; its value stays null unless loadData has set it first.
     */
    private var onProgress: ((progress: String) -> Unit)? = null

    /**
     * Decides in parseData whether records are inserted directly (true, after the table was
     * cleared) or merged against existing rows (false).
     */
    private var withClear: Boolean = false

    private val localRepo = PropertyLocalRepo()
    private val networkRepo = PropertyNetworkRepo()

    override suspend fun loadData(withClear: Boolean, onProgress: ((String) -> Unit)?) {

        this.onProgress = onProgress
        this.withClear = withClear
        val result = networkRepo.getProperties()

        // Only a successful reply that carries a stream reaches parsing; any other reply changes
        // nothing locally.
        if (result.soapResult.soapState == SOAPResult.SOAPState.SUCCESS && result.soapResult.inputStream != null) {

            if (withClear)
                // The table is emptied before any records are read, so with this flag every
                // non-deleted record becomes a fresh row.
                SQLQuery.clearTable(SQLiteDB.TABLE_Properties)

            result.soapResult.inputStream!!.use { parseData(it) }
            // Skipped if parsing failed partway, because parseData rethrows its
            // exceptions.
            networkRepo.removePropertiesFromStack()
        }
    }

    override fun parseData(inputStream: InputStream) {

        try {
            // The same object is reused until the next opening Property tag, and the !! calls
            // below throw if a field tag appears before any Property tag.
            var record: Property? = null
            val parser = DataLoader.getXMLParser(inputStream)

            var eventType = parser.eventType
            var name: String?
            var rowCounter = 0
            while (eventType != XmlPullParser.END_DOCUMENT) {

                name = parser.name
                when (eventType) {
                    // Each nextText call consumes a field's text and stops on that field's end
                    // tag, which then passes through END_TAG without matching "Property". Name is
                    // stored as trimmed text, while the other fields go through Utils conversions.
                    XmlPullParser.START_TAG ->

                        when (name) {
                            "Property" ->
                                record = Property()
                            "Parent_ID" ->
                                record!!.parentServerID =
                                    Utils.stringToInt(parser.nextText().trim { it <= ' ' })
                            "ID" ->
                                record!!.serverID = Utils.stringToInt(parser.nextText().trim { it <= ' ' })
                            "Name" ->
                                record!!.name = parser.nextText().trim { it <= ' ' }
                            "IsTitle" ->
                                record!!.isTitle = Utils.stringToBoolean(parser.nextText().trim { it <= ' ' })
                            "IsDeleted" ->
                                record!!.isDeleted = Utils.stringToBoolean(parser.nextText().trim { it <= ' ' })
                            "IsUpdated" ->
                                record!!.isUpdated = Utils.stringToBoolean(parser.nextText().trim { it <= ' ' })
                            "IsSelectable" ->
                                record!!.isSelectable = Utils.stringToBoolean(parser.nextText().trim { it <= ' ' })
                        }
                    XmlPullParser.END_TAG ->

                        if (name == "Property" && record != null) {

                            // A deleted record is removed by server ID whatever the mode and is
                            // never inserted.
                            if (record.isDeleted) {
                                localRepo.deleteFromDBByServerID(record.serverID)
                            } else {

                                if (withClear) {
                                    localRepo.insertInDB(record)
                                } else {

                                    // Counts rows with this server ID; for example, ID 7 gives
                                    // "WHERE ServerID = 7".
                                    val countRows = SQLQuery.getCountRowsInTable(
                                        SQLiteDB.TABLE_Properties,
                                        "WHERE ServerID = " + record.serverID
                                    )

                                    // A row that is already present changes only when isUpdated is
                                    // true; a missing row is inserted whatever its flags.
                                    if (countRows > 0) {
                                        if (record.isUpdated) {
                                            localRepo.updateInDBByServerID(record)
                                        }
                                    } else
                                        localRepo.insertInDB(record)
                                }
                            }

                            // Every closed Property element counts, deleted ones included.
                            ++rowCounter
                            // Fires at multiples of 100; with 99 records only the call after the
                            // loop reports, showing 99.
                            if (rowCounter % 100 == 0)
                                onProgress?.invoke(
                                    App.getContext()
                                        .getString(
                                            R.string.admin_process_load_progress_properties,
                                            rowCounter.toString()
                                        )
                                )

                        }
                }
                eventType = parser.next()
            }

            onProgress?.invoke(
                App.getContext()
                    .getString(R.string.admin_process_load_progress_properties, rowCounter.toString())
            )
        } catch (e: Exception) {
            // The trace is logged and the exception is passed on, so loadData never reaches the
            // stack removal after a failure.
            e.printStackTrace()
            throw e
        }
    }
}
