/*
 * Downloads a user's delivery documents from the server and mirrors them into the local SQLite
 * database. loadDeliveryDocs requests the SOAP response and passes its stream to
 * parseGetDeliveryDocs. That method walks the XML and sends each Deliveries, DeliveryRefunds or
 * DeliveryTasks section to its own parser. Each section parser reads one item at a time through
 * DataLoader and then deletes, updates or inserts it, along with its arts, characteristics,
 * details and payments. Two flags are shared by all parsers within one load: parseFailed decides
 * whether the server stacks are cleared and what is returned, and needSound decides whether a
 * notification plays afterwards.
 */
package com.galnodex.datamobile.trade.interactors.load

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.DataLoader
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Sounds
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ArtLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryTaskLocalRepo
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryDocsNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDocsRestRepo

import java.io.InputStream
import java.io.InputStreamReader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class DeliveryDocsLoadInteractor : CoroutineScope {

    /**
     * Nothing in this class launches on this context. loadDeliveryDocs does its network and
     * database work directly on the caller's thread and blocks until it is done.
     */
    override val coroutineContext = Dispatchers.IO + SupervisorJob()
    /**
     * Set during parsing when a newly inserted document should alert the user. Once true, it stays
     * true for the rest of the load.
     */
    private var needSound = false
    /**
     * Both flags are shared by every parse method of one load and reset at its start, so two loads
     * overlapping on the same instance would mix their results.
     */
    private var parseFailed = false

    private val artLocalRepo = ArtLocalRepo()
    private val artCharLocalRepo = ArtCharLocalRepo()
    private val deliveryDocsNetworkRepo = DeliveryDocsNetworkRepo()
    private val deliveryDocsRestRepo = DeliveryDocsRestRepo()
    private val deliveryPaymentLocalRepo = DeliveryPaymentLocalRepo()
    private val deliveryDetailLocalRepo = DeliveryDetailLocalRepo()
    private val deliveryLocalRepo = DeliveryLocalRepo()
    private val deliveryRefundLocalRepo = DeliveryRefundLocalRepo()
    private val deliveryRefundDetailLocalRepo = DeliveryRefundDetailLocalRepo()
    private val deliveryTaskLocalRepo = DeliveryTaskLocalRepo()
    private val userLocalRepo = UserLocalRepo()
    private val deliveryRefundPaymentLocalRepo = DeliveryRefundPaymentLocalRepo()

    /**
     * Runs one complete load in order: fetch, parse and store, clear the stacks on the server,
     * then play the sound.
     */
    fun loadDeliveryDocs(userServerId: Int): Boolean {
        needSound = false
        // A failed request counts as a failed load.
        parseFailed = true
        val networkResult = deliveryDocsNetworkRepo.getDeviceDeliveryDocs(userServerId)
        // Parsing happens only when the SOAP call succeeded and returned a stream. Otherwise
        // parseFailed stays true from the line above and nothing is stored.
        if (networkResult.soapResult.soapState == SOAPResult.SOAPState.SUCCESS && networkResult.soapResult.inputStream != null) {
            parseFailed = false
            parseGetDeliveryDocs(networkResult.soapResult.inputStream!!)
            // The server's stacks are cleared only once every document has been read and stored,
            // so a failed load gets the same documents again next time.
            if (!parseFailed) {
                deliveryDocsNetworkRepo.removeDeliveriesFromStack()
                deliveryDocsNetworkRepo.removeDeliveryRefundsFromStack()
                deliveryDocsNetworkRepo.removeDeliveryTasksFromStack()
            }
        }

        // The sound can play even when the load failed, because needSound reflects documents
        // inserted before the failure.
        if (needSound) Sounds.playSystemNotification()

        // False when the request failed or a document could not be read or stored.
        return !parseFailed
    }

    /**
     * Only the three section tags are acted on here. Every other element is stepped over one event
     * at a time until the end of the document.
     */
    @Throws(XmlPullParserException::class)
    private fun parseGetDeliveryDocs(mStream: InputStream): MutableList<BaseDocument> {
        val factory = XmlPullParserFactory.newInstance()
        // With namespace awareness on, parser.name yields local names, so the section tags match
        // whatever prefix the SOAP response gives them.
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()

        // No charset is given, so the platform default charset decodes the stream.
        val reader = InputStreamReader(mStream)
        parser.setInput(reader)
        val documents = mutableListOf<BaseDocument>()
        try {
            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                val name = parser.name
                // The name check is needed because text and end-of-document events have no name.
                if ((parser.eventType == XmlPullParser.START_TAG) && (name != null)) {
                    when (name) {
                        "Deliveries" -> parseDeliveries(parser, name)
                        "DeliveryRefunds" -> parseDeliveryRefunds(parser, name)
                        "DeliveryTasks" -> parseDeliveryTasks(parser, name)
                    }
                }
                // A section parser returns while positioned on its own closing tag, so this next()
                // moves past that section.
                eventType = parser.next()
            }
        } catch (e: Exception) {
            // Any exception ends the walk. Documents stored before the failure are kept, and the
            // load counts as failed.
            parseFailed = true
            e.printStackTrace()
        } finally {
            try {
                // Closing the reader also closes the response stream. A failure to close is only
                // printed and does not mark the load as failed.
                reader.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return documents
    }

    /**
     * Stores every Delivery in one Deliveries section. It is entered on the section's start tag
     * and returns on the matching end tag.
     */
    private fun parseDeliveries(parser: XmlPullParser, tagName: String) {
        try {
            val cycleDepth = parser.depth

            while (true) {
                // The end tag must match both the name and the start depth. For example, if
                // Deliveries opened at depth 3, only its closing tag at depth 3 ends the loop.
                if (cycleDepth == parser.depth && parser.eventType == XmlPullParser.END_TAG && tagName == parser.name)
                    break

                val name = parser.name

                if (parser.eventType == XmlPullParser.START_TAG && name == "Delivery") {
                    val deliveryObject = DataLoader.parseDeliveryItem(parser, name) ?: continue
                    try {
                        val delivery = deliveryObject.delivery
                        if (delivery != null) {
                            if (delivery.isDeleted) {
                                deliveryLocalRepo.deleteFromDb(delivery)
                            } else {
                                // True only when the document carries a non-empty device serial
                                // number equal to this device's ID. An empty serial never matches.
                                val isImporting = !Utils.nullOrEmpty(delivery.deviceSN) && delivery.deviceSN == Core.deviceID
                                var isTakingFromThisUser = false
                                if ((delivery.user != null) and (Core.currentUser != null)) {
                                    // A document of a user missing from the local DB is skipped
                                    if (delivery.user!!.serverID > 0 && !userLocalRepo.inDB(delivery.user!!)) {
                                        // The explicit next() is needed because continue skips the
                                        // trailing parser.next(). This skip happens inside the
                                        // try, so it does not mark the load as failed.
                                        parser.next()
                                        continue
                                    }
                                    val currentUser = Core.currentUser
                                    // True when the document's user has the same server ID as the
                                    // logged-in user.
                                    isTakingFromThisUser = currentUser != null && delivery.user!!.serverID == currentUser.serverID
                                }

                                // A document is marked taken only when it is both bound to this
                                // device and owned by the current user.
                                if (isImporting and isTakingFromThisUser)
                                    delivery.taken = true
                                // An existing delivery is rewritten only when the server flags it
                                // or its details as updated. Otherwise the stored row is left as
                                // it is, but its arts, details and payments below are still
                                // processed.
                                if (SQLQuery.isDeliveryInBase(delivery.serverID)) {
                                    if (delivery.isUpdated || delivery.isDetailsUpdated) {
                                        deliveryLocalRepo.updateInDB(delivery)
                                    }
                                } else {
                                    LogManager.writeLogIfNeed(LogTag.APP, "DeliveryDocsLoadInteractor: parseDeliveries() before insert delivery serverId=${delivery.serverID}")
                                    deliveryLocalRepo.insertInDB(delivery)
                                    // The sound is triggered only by newly inserted documents:
                                    // those of the current user, or those whose user has a server
                                    // ID of 0 or less. For example, a new delivery with user
                                    // serverID 0 sets needSound, but one for a different known
                                    // user does not.
                                    if (!needSound) {
                                        if (isTakingFromThisUser)
                                            needSound = true
                                        else {
                                            if (delivery.user != null) {
                                                needSound = delivery.user!!.serverID <= 0
                                            }
                                        }
                                    }
                                }

                                // The withClear argument is false here, so each art and
                                // characteristic is deleted, updated or inserted by its ServerID
                                // rather than inserted blindly.
                                deliveryObject.deliveryArts?.forEach { art ->
                                    doOperationsWithArtItem(art, false)
                                    art.chars?.forEach { artChar ->
                                        doOperationsWithArtCharItem(artChar, false)
                                    }
                                }

                                // When the details are flagged as updated, all stored details of
                                // this delivery are removed first. The count check below then
                                // finds none, so every detail that is not marked deleted is
                                // inserted fresh.
                                if (delivery.isDetailsUpdated) {
                                    SQLiteDB.getInstance().execSQL("DELETE FROM ${SQLiteDB.TABLE_DeliveryDetails} WHERE Delivery_ServerID = ${delivery.serverID}")
                                }

                                deliveryObject.deliveryDetails?.filterNotNull()?.forEach { it ->
                                    if (it.isDeleted) deliveryDetailLocalRepo.deleteFromDbByServerId(it.serverID)
                                    else if (deliveryDetailLocalRepo.getCountInDB_ByServerID(it.serverID) > 0)
                                        deliveryDetailLocalRepo.updateInDBByServerID(it)
                                    else deliveryDetailLocalRepo.insertInDB(it)
                                }

                                // Delivery payments are linked by delivery.serverID, whereas
                                // refund payments are linked by innerID. A payment already held
                                // under its ServerID is updated, so a document sent again keeps one
                                // row per payment.
                                deliveryObject.deliveryPayments?.filterNotNull()?.forEach { it ->
                                    it.docID = delivery.serverID
                                    if (deliveryPaymentLocalRepo.getCountInDB_ByServerID(it.serverID) > 0) deliveryPaymentLocalRepo.updateDB(it)
                                    else deliveryPaymentLocalRepo.insertInDB(it)
                                }
                            }
                        }

                    } catch (e: Exception) {
                        // A failure while storing one item is reported and logged, and the load
                        // counts as failed. The trailing parser.next() still runs, so the loop
                        // moves on to the next item. Rows already written for that item stay.
                        parseFailed = true
                        e.printStackTrace()
                        Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
                    }
                }
                // This advances past the current event. For a Delivery item, it advances past
                // whatever position DataLoader left the parser in.
                parser.next()
            }
        } catch (e: Exception) {
            // A failure outside a single item ends this section. parseGetDeliveryDocs then resumes
            // from the parser's current position, and because it only reacts to section tags, the
            // rest of this section's items are not stored.
            parseFailed = true
            e.printStackTrace()
        }
    }

    /**
     * Keeps one art row per ServerID. A deleted art is removed; withClear inserts it without
     * checking; otherwise an existing ServerID, for example 57 already in Arts, is updated, and a
     * missing one is inserted.
     */
    private fun doOperationsWithArtItem(currentArt: Art, withClear: Boolean) {
        when {
            currentArt.isDeleted -> artLocalRepo.deleteFromDBByServerID(currentArt.serverID)
            withClear -> artLocalRepo.insertInDB(currentArt)
            SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_Arts, "WHERE ServerID = ${currentArt.serverID}") > 0 ->
                artLocalRepo.updateInDBByServerID(currentArt)
            else -> artLocalRepo.insertInDB(currentArt)
        }
    }

    /**
     * Applies the same ServerID rules as doOperationsWithArtItem, using the ArtChars table.
     */
    private fun doOperationsWithArtCharItem(ac: ArtChar, withClear: Boolean) {
        when {
            ac.isDeleted -> artCharLocalRepo.deleteFromDBByServerID(ac.serverID)
            withClear -> artCharLocalRepo.insertInDB(ac)
            SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_ArtChars, "WHERE ServerID = ${ac.serverID}") > 0 ->
                artCharLocalRepo.updateInDBByServerID(ac)
            else -> artCharLocalRepo.insertInDB(ac)
        }
    }

    /**
     * Follows the structure of parseDeliveries. The differences are that refund details and
     * payments are keyed by the local innerID, and payments are replaced rather than matched by
     * ServerID.
     */
    private fun parseDeliveryRefunds(parser: XmlPullParser, tagName: String) {
        try {
            val cycleDepth = parser.depth

            while (true) {
                if (cycleDepth == parser.depth && parser.eventType == XmlPullParser.END_TAG && tagName == parser.name)
                    break

                val name = parser.name

                if (parser.eventType == XmlPullParser.START_TAG && name == "DeliveryRefund") {
                    val binder = DataLoader.parseDeliveryRefundItem(parser, name) ?: continue
                    try {
                        val deliveryRefund = binder.deliveryRefund
                        if (deliveryRefund != null) {
                            if (deliveryRefund.isDeleted) {
                                // For a deleted refund, only the refund row is removed here. Its
                                // arts, details and payments in the same item are not processed.
                                deliveryRefundLocalRepo.deleteFromDB_ByServerID(deliveryRefund.serverID)
                            } else {
                                val isImporting = !Utils.nullOrEmpty(deliveryRefund.deviceSN) && deliveryRefund.deviceSN == Core.deviceID
                                var isTakingFromThisUser = false
                                if ((deliveryRefund.user != null) and (Core.currentUser != null)) {
                                    // A document of a user missing from the local DB is skipped
                                    if (deliveryRefund.user!!.serverID > 0 && !userLocalRepo.inDB(deliveryRefund.user!!)) {
                                        parser.next()
                                        continue
                                    }
                                    val currentUser = Core.currentUser
                                    isTakingFromThisUser = currentUser != null && deliveryRefund.user!!.serverID == currentUser.serverID
                                }

                                if (isImporting and isTakingFromThisUser)
                                    deliveryRefund.taken = true

                                if (SQLQuery.isDeliveryRefundInBase(deliveryRefund.serverID)) {
                                    // innerID is loaded before any update so that the details
                                    // delete and the payment links below point at the stored row.
                                    deliveryRefund.innerID = deliveryRefundLocalRepo.getInnerIDByServerID(deliveryRefund.serverID)
                                    if (deliveryRefund.isUpdated || deliveryRefund.isDetailsUpdated)
                                        deliveryRefundLocalRepo.updateInDB_ByServerID(deliveryRefund)
                                } else {
                                    deliveryRefundLocalRepo.insertInDB(deliveryRefund)
                                    // innerID is read back after the insert because the details
                                    // delete and the payment docID below are keyed by innerID, not
                                    // serverID. For refunds already in the DB, innerID is read in
                                    // the branch above.
                                    deliveryRefund.innerID = deliveryRefundLocalRepo.getInnerIDByServerID(deliveryRefund.serverID)
                                    if (!needSound) {
                                        if (isTakingFromThisUser)
                                            needSound = true
                                        else {
                                            // binder.deliveryRefund is the same object as
                                            // deliveryRefund, which is already known to be
                                            // non-null here.
                                            if (binder.deliveryRefund.user != null) {
                                                needSound = binder.deliveryRefund.user!!.serverID <= 0
                                            }
                                        }
                                    }
                                }

                                binder.deliveryRefundArts?.forEach { art ->
                                    doOperationsWithArtItem(art, false)
                                    art.chars?.forEach { artChar ->
                                        doOperationsWithArtCharItem(artChar, false)
                                    }
                                }

                                // Refund details are cleared by the refund's innerID. This means
                                // the lookups above must have set innerID before this point.
                                if (deliveryRefund.isDetailsUpdated) {
                                    val detailsDeletingQuery =
                                        "DELETE FROM ${SQLiteDB.TABLE_DeliveryRefundDetails} WHERE DeliveryRefund_ID = ${deliveryRefund.innerID}"
                                    SQLiteDB.getInstance().execSQL(detailsDeletingQuery)
                                }

                                // Each detail is given the refund object, with its innerID already
                                // set, before any repo call stores it.
                                binder.deliveryRefundDetails?.filterNotNull()?.forEach { detail ->
                                    detail.deliveryRefund = deliveryRefund
                                    when {
                                        detail.isDeleted -> deliveryRefundDetailLocalRepo.deleteFromDBByServerID(detail)
                                        deliveryRefundDetailLocalRepo.getCountInDB_ByServerID(detail.serverID) > 0 ->
                                            deliveryRefundDetailLocalRepo.updateInDBByServerID(detail)
                                        else -> deliveryRefundDetailLocalRepo.insertInDB(detail)
                                    }
                                }

                                // Runs whenever the server sends a payment list, even an empty
                                // one. removePrepayedPayments is called first, and then every
                                // non-null payment is inserted under the refund's innerID without
                                // checking its ServerID. A refund with no payment list keeps its
                                // stored payments untouched.
                                binder.deliveryRefundPayments?.let { payments ->
                                    deliveryRefundLocalRepo.removePrepayedPayments(deliveryRefund)
                                    for (payment in payments) {
                                        if (payment != null) {
                                            payment.docID = deliveryRefund.innerID
                                            deliveryRefundPaymentLocalRepo.insertInDB(payment)
                                        }
                                    }
                                }
                            }
                        }

                    } catch (e: Exception) {
                        // Reports and logs the error, as for deliveries. The trailing
                        // parser.next() still runs, so the loop moves on to the next item.
                        parseFailed = true
                        e.printStackTrace()
                        Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
                    }
                }
                parser.next()
            }
        } catch (e: Exception) {
            // As with deliveries, this ends the section, and the remaining refunds in it are not
            // stored.
            parseFailed = true
            e.printStackTrace()
        }
    }

    /**
     * Stores every DeliveryTask in one DeliveryTasks section. It uses the same depth-matched loop,
     * device and user checks, and sound rule as deliveries, but tasks have no arts, details or
     * payments.
     */
    private fun parseDeliveryTasks(parser: XmlPullParser, tagName: String){
        try {
            val cycleDepth = parser.depth

            while (true) {
                if (cycleDepth == parser.depth && parser.eventType == XmlPullParser.END_TAG && tagName == parser.name)
                    break

                val name = parser.name

                if (parser.eventType == XmlPullParser.START_TAG && name == "DeliveryTask") {
                    // DataLoader returns the task itself rather than a holder object, so there are
                    // no child collections to sync.
                    val deliveryTask = DataLoader.parseDeliveryTaskItem(parser, name) ?: continue
                    try {
                        if (deliveryTask.isDeleted) {
                            deliveryTaskLocalRepo.deleteFromDB(deliveryTask)
                        } else {
                            val isImporting = !Utils.nullOrEmpty(deliveryTask.deviceSN) && deliveryTask.deviceSN == Core.deviceID
                            var isTakingFromThisUser = false
                            if ((deliveryTask.user != null) and (Core.currentUser != null)) {
                                // A task of a user missing from the local DB is skipped
                                if (deliveryTask.user!!.serverID > 0 && !userLocalRepo.inDB(deliveryTask.user!!)) {
                                    parser.next()
                                    continue
                                }
                                val currentUser = Core.currentUser
                                isTakingFromThisUser = currentUser != null && deliveryTask.user!!.serverID == currentUser.serverID
                            }

                            if (isImporting and isTakingFromThisUser)
                                deliveryTask.taken = true

                            // Tasks have no details flag, so an existing task is rewritten only
                            // when isUpdated is set.
                            if (SQLQuery.isDeliveryTaskInBase(deliveryTask.serverID)) {
                                if (deliveryTask.isUpdated) {
                                    deliveryTaskLocalRepo.updateInDB(deliveryTask)
                                }
                            } else {
                                deliveryTaskLocalRepo.insertInDB(deliveryTask)
                                if (!needSound) {
                                    if (isTakingFromThisUser) needSound = true
                                    else {
                                        if (deliveryTask.user != null) {
                                            needSound = deliveryTask.user!!.serverID <= 0
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (e: Exception) {
                        parseFailed = true
                        e.printStackTrace()
                        Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
                    }
                }
                // This is the same trailing advance as in the other section parsers. The user skip
                // above calls next() itself because continue bypasses this line.
                parser.next()
            }
        }
        catch (e: Exception) {
            // A failure here ends the DeliveryTasks section. Tasks already stored stay, and the
            // load counts as failed, so the stacks are not cleared.
            parseFailed = true
            e.printStackTrace()
        }
    }
}
