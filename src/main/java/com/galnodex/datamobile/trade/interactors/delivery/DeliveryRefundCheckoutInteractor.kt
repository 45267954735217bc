/*
 * Handles the local data for paying out a delivery refund: refund payments, the refund sum, GPS
 * points, sync-stack entries, printing flags and completion. Each repository is a private val
 * created per interactor instance. getDeliveryRefundPaymentsFromDbAndCache merges stored refund
 * payments with the ones still held in FiscalPrintService.receivedRefundPayments, the only shared
 * state read here. updateIsCheckPrinted and updateChequeData turn a false repository result into
 * an Exception with a localized message, while the other write methods return the Boolean or
 * nothing.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.GPSStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

class DeliveryRefundCheckoutInteractor {
    private val deliveryRefundLocalRepo = DeliveryRefundLocalRepo()
    private val deliveryRefundPaymentLocalRepo = DeliveryRefundPaymentLocalRepo()
    private val deliveryLocalRepo = DeliveryLocalRepo()
    private val gpsStackLocalRepo = GPSStackLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()

    /**
     * Adds payment for current delivery refund.
     *
     * @param deliveryRefundPayment New instance of a Payment from a Client.
     * @return Status of the executed action.
     */
    fun insertInDBDeliveryRefundPayment(deliveryRefundPayment: DeliveryRefundPayment): Boolean {
        return deliveryRefundPaymentLocalRepo.insertInDB(deliveryRefundPayment)
    }

    /**
     * Put data that changed in the current context to the sync stack for sync with WS 1C.
     *
     * @param tableName Name of table that contains key_ID and field.
     * @param operation Enum INSERT_INTO, UPDATE field, DELETE.
     * @param field Name of the field in the tableName that has changed.
     * @param key_ID ID value of field that changed.
     */
    fun insertSyncStack(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String,
        key_ID: Int
    ) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    fun getDeliveryReceivedPayments(delivery: Delivery): List<DeliveryPayment> {
        return deliveryLocalRepo.getReceivedPayments(delivery);
    }

    /**
     * Returns only payments already stored; the next method also adds cached ones.
     */
    fun getDeliveryRefundReceivedPayments(deliveryRefund: DeliveryRefund): List<DeliveryRefundPayment> {
        return deliveryRefundLocalRepo.getRefundPayments(deliveryRefund)
    }

    fun getDeliveryRefundPaymentsFromDbAndCache(deliveryRefund: DeliveryRefund): List<DeliveryRefundPayment> {
        // Stored rows come first, followed by cached entries that are DeliveryRefundPayment and
        // whose docID equals the refund's innerID. Nothing is de-duplicated: with 2 stored rows, 1
        // matching cached entry and 1 cached entry for another refund, the result has 3 entries.
        val payments = ArrayList<DeliveryRefundPayment>()
        payments.addAll(deliveryRefundLocalRepo.getRefundPayments(deliveryRefund))
        FiscalPrintService.receivedRefundPayments.forEach {
            if (it is DeliveryRefundPayment && it.docID == deliveryRefund.innerID) {
                payments.add(it)
            }
        }
        return payments
    }

    fun insertGPSDeliveryRefund(gpsStack: GPSStack) {
        gpsStackLocalRepo.insertGPSDeliveryRefund(gpsStack)
    }

    fun calculateRefundSum(deliveryRefund: DeliveryRefund) {
        deliveryRefundLocalRepo.calculateRefundSum(deliveryRefund)
    }

    @Throws(Exception::class)
    fun updateIsCheckPrinted(deliveryRefund: DeliveryRefund) {
        // A false result becomes an Exception carrying the localized message, so callers must
        // catch it.
        if (!deliveryRefundLocalRepo.updateIsCheckPrinted(deliveryRefund)) {
            throw Exception(Utils.getResourcesString(R.string.res_error_is_check_printed))
        }
    }

    fun updateIsAttemptToPrint(deliveryRefund: DeliveryRefund) {
        // The repository result is not checked, so a failed write is not reported here.
        deliveryRefundLocalRepo.updateIsAttemptToPrint(deliveryRefund)
    }

    @Throws(Exception::class)
    fun updateChequeData(deliveryRefund: DeliveryRefund) {
        if (!deliveryRefundLocalRepo.updateChequeData(deliveryRefund)) {
            throw Exception(Utils.getResourcesString(R.string.res_error_update_cheque_data_order))
        }
    }

    fun finish(deliveryRefund: DeliveryRefund): Boolean {
        // The repository's Boolean is returned unchanged.
        return deliveryRefundLocalRepo.finish(deliveryRefund)
    }

    fun setDeliveryStartedAtIfNeeded(deliveryRefund: DeliveryRefund) : Boolean {
        // Unlike the method of the same name in the details interactor, there is no zero check:
        // every call replaces startedAt with the current time and returns the repository's result.
        deliveryRefund.startedAt = System.currentTimeMillis()
        return deliveryRefundLocalRepo.updateStartedAt(deliveryRefund)
    }

}
