/*
 * Serves fiscal receipt printing with data from local repositories: payments for orders,
 * deliveries and their refunds, articles, and Atol Online profiles. It also records that a check
 * was printed or that a cheque received an external ID. The four FromDbAndCache readers return the
 * stored payments followed by matching entries from FiscalPrintService's shared in-memory payment
 * lists. Each update method turns a false result from its repository into a thrown Exception with
 * localized text, so callers must be ready to catch it. updateChequeExternalId writes to the
 * document table first and then, outside demo mode, queues a sync stack entry.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.extensions.getDbTableName
import com.galnodex.datamobile.trade.common.extensions.getKeyIdForSyncStack
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.BaseDocument
import com.galnodex.datamobile.trade.common.objects.BasePayment
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.objects.atol_online.model.AtolOnlineProfile
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.repositories.local.ArtLocalRepo
import com.galnodex.datamobile.trade.repositories.local.AtolOnlineProfilesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DocsLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

class KKMInteractor {

    /**
     * Each interactor instance creates its own repositories, and every method here delegates to
     * one or two of them.
     */
    private val docsLocalRepo = DocsLocalRepo()
    private val deliveryLocalRepo = DeliveryLocalRepo()
    private val deliveryRefundLocalRepo = DeliveryRefundLocalRepo()
    private val deliveryPaymentLocalRepo = DeliveryPaymentLocalRepo()
    private val orderLocalRepo = OrderLocalRepo()
    private val orderRefundLocalRepo = OrderRefundLocalRepo()
    private val artLocalRepo = ArtLocalRepo()
    private val atolOnlineProfilesLocalRepo = AtolOnlineProfilesLocalRepo()
    private val deliveryDetailsBarcodeLocalRepo = DeliveryDetailBarcodesLocalRepo()
    private val orderDetailsBarcodeLocalRepo = OrderDetailsBarcodeLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()

    /**
     * Stored payments come first, then cached ones whose docID equals the order's innerID; the
     * type check is needed because receivedPayments also holds DeliveryPayment entries.
     */
    fun getOrderPaymentsFromDbAndCache(order: Order): List<OrderPayment> {
        val result = mutableListOf<OrderPayment>()
        result.addAll(orderLocalRepo.getReceivedPayments(order))

        for (payment in FiscalPrintService.receivedPayments) {
            if (payment is OrderPayment && payment.docID == order.innerID) {
                result.add(payment)
            }
        }

        return result
    }

    /**
     * Works like the order variant, but reads refund payments from the repository and filters
     * FiscalPrintService.receivedRefundPayments.
     */
    fun getOrderRefundPaymentsFromDbAndCache(orderRefund: OrderRefund): List<OrderRefundPayment> {
        val result = mutableListOf<OrderRefundPayment>()
        result.addAll(orderRefundLocalRepo.getRefundPayments(orderRefund))

        for (payment in FiscalPrintService.receivedRefundPayments) {
            if (payment is OrderRefundPayment && payment.docID == orderRefund.innerID) {
                result.add(payment)
            }
        }

        return result
    }

    /**
     * Appends the delivery payments found in the shared receivedPayments list to the stored ones,
     * skipping entries of other payment types.
     */
    fun getDeliveryPaymentFromDbAndCache(delivery: Delivery): List<DeliveryPayment> {
        val result = mutableListOf<DeliveryPayment>()
        result.addAll(deliveryLocalRepo.getReceivedPayments(delivery))

        for (payment in FiscalPrintService.receivedPayments) {
            if (payment is DeliveryPayment && payment.docID == delivery.serverID) {
                result.add(payment)
            }
        }

        return result
    }

    /**
     * Combines the stored refund payments with cached DeliveryRefundPayment entries whose docID
     * equals the refund's innerID.
     */
    fun getDeliveryRefundPaymentsFromDbAndCache(deliveryRefund: DeliveryRefund): List<DeliveryRefundPayment> {
        val result = mutableListOf<DeliveryRefundPayment>()
        result.addAll(deliveryRefundLocalRepo.getRefundPayments(deliveryRefund))

        for (payment in FiscalPrintService.receivedRefundPayments) {
            if (payment is DeliveryRefundPayment && payment.docID == deliveryRefund.innerID) {
                result.add(payment)
            }
        }

        return result
    }

    /**
     * Returns nothing on success; when the repository reports failure, it throws a plain Exception
     * carrying the localized error text.
     */
    fun updateIsCheckPrinted(orderRefund: OrderRefund) {
        val succ = orderRefundLocalRepo.updateIsCheckPrinted(orderRefund)
        if (!succ) throw Exception(Utils.getResourcesString(R.string.res_error_is_check_printed))
    }

    fun getArtByBarcode(barcode: String): Art? {
        return artLocalRepo.getByBarcode(barcode)
    }

    fun getArtByServerId(artId: Int): Art? {
        return artLocalRepo.getByServerID(artId)
    }

    /**
     * The argument is the row ID of the delivery refund, and the list comes straight from the
     * payment repository.
     */
    fun getDeliveryListRefundPayments(deliveryRefundRowID: Int): ArrayList<BasePayment> {
        return deliveryPaymentLocalRepo.getListForRefund(deliveryRefundRowID)
    }

    /**
     * Returns stored payments only; use getDeliveryPaymentFromDbAndCache to include payments held
     * by FiscalPrintService.
     */
    fun getDeliveryReceivedPayments(delivery: Delivery): List<DeliveryPayment> {
        return deliveryLocalRepo.getReceivedPayments(delivery)
    }

    /**
     * Throws the same localized Exception as the other check-printed updates when the repository
     * returns false.
     */
    fun updateDeliveryIsCheckPrinted(delivery: Delivery) {
        val succ = deliveryLocalRepo.updateIsCheckPrinted(delivery)
        if (!succ) throw Exception(Utils.getResourcesString(R.string.res_error_is_check_printed))
    }

    fun updateDeliveryRefundIsCheckPrinted(deliveryRefund: DeliveryRefund) {
        val succ = deliveryRefundLocalRepo.updateIsCheckPrinted(deliveryRefund)
        if (!succ) throw Exception(Utils.getResourcesString(R.string.res_error_is_check_printed))
    }

    fun getProfileByRowId(profileRowId: Int): AtolOnlineProfile? {
        return atolOnlineProfilesLocalRepo.getProfileByRowId(profileRowId)
    }

    fun getProfileByInn(inn: String): AtolOnlineProfile? {
        return atolOnlineProfilesLocalRepo.getProfileByInn(inn)
    }

    /**
     * Reads stored payments only, without the FiscalPrintService cache.
     */
    fun getOrderReceivedPayments(order: Order): List<OrderPayment> {
        return orderLocalRepo.getReceivedPayments(order)
    }

    fun updateOrderIsCheckPrinted(order: Order) {
        val succ = orderLocalRepo.updateIsCheckPrinted(order)
        if (!succ) throw Exception(Utils.getResourcesString(R.string.res_error_is_check_printed))
    }

    /**
     * If the document has no table name, nothing is written and no sync entry is queued.
     */
    fun updateChequeExternalId(doc: BaseDocument, externalId: String) {
        doc.getDbTableName()?.let {tableName ->
            docsLocalRepo.updateChequeExternalId(
                docTableName = tableName,
                docRowId = doc.innerID,
                externalId = externalId
            )
            // In demo mode, only the local column is updated, and nothing is queued for
            // synchronization.
            if (!Settings.USE_DEMO_DB) {
                // A null sync key leaves the external ID written locally but unqueued; otherwise
                // the key is converted with toInt before insertion.
                doc.getKeyIdForSyncStack()?.let { keyIdForSyncStack ->
                    syncStackLocalRepo.insert(
                        tableName = tableName,
                        operation = DMEnums.SyncStackOperations.UPDATE,
                        field = SyncStack.FIELD_DOC_CHEQUE_EXTERNAL_ID,
                        key_ID = keyIdForSyncStack.toInt()
                    )
                }
            }
        }
    }

}
