/*
 * Wraps the local repositories used while checking out a delivery. It records payments, sync-stack
 * rows and GPS points, recalculates the received sum, and saves cheque, print-attempt and
 * start-time state. Most methods are a single repository call. updateIsCheckIsPrinted and
 * updateChequeData turn a false repository result into an exception with a localized message,
 * while finishDelivery hands its Boolean back to the caller.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.GPSStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

class DeliveryCheckoutInteractor {
    //region Parameters
    private val deliveryLocalRepo = DeliveryLocalRepo()
    private val deliveryPaymentLocalRepo = DeliveryPaymentLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()
    private val gpsStackLocalRepo = GPSStackLocalRepo()
    //endregion

    fun insertSyncStack(
        tableName: String, operation: DMEnums.SyncStackOperations, delRowUID: String, docServerID: Int
    ) {
        // Passes the table name, operation, deleted-row uid and document server id to the
        // sync-stack repo unchanged.
        syncStackLocalRepo.insert(tableName, operation, delRowUID, docServerID)
    }

    fun insertGPSDelivery(gpsStack: GPSStack) {
        gpsStackLocalRepo.insertGPSDelivery(gpsStack)
    }

    fun getDeliveryReceivedPayments(delivery: Delivery): List<DeliveryPayment> {
        return deliveryLocalRepo.getReceivedPayments(delivery)
    }

    fun deliveryPaymentInsertInDB(deliveryPayment: DeliveryPayment) {
        deliveryPaymentLocalRepo.insertInDB(deliveryPayment)
    }

    /**
     * Existence is checked by innerId alone, so two payment objects with the same innerId count as
     * one payment. This lets a caller test before calling deliveryPaymentInsertInDB.
     */
    fun deliveryCheckPaymentExist(deliveryPayment: DeliveryPayment): Boolean {
        return deliveryPaymentLocalRepo.checkPaymentExist(deliveryPayment.innerId)
    }

    fun calculateReceivedSum(delivery: Delivery) {
        deliveryLocalRepo.calculateReceivedSum(delivery)
    }

    fun updateIsCheckIsPrinted(delivery: Delivery) {
        // A false result from the repo is thrown as an Exception with a localized message. Callers
        // must therefore catch it; there is no return value to check.
        if (!deliveryLocalRepo.updateIsCheckPrinted(delivery))
            throw Exception(Utils.getResourcesString(R.string.res_error_is_check_printed))
    }

    fun updateChequeData(delivery: Delivery) {
        if (!deliveryLocalRepo.updateChequeData(delivery))
            throw Exception(Utils.getResourcesString(R.string.res_error_update_cheque_data_order))
    }

    /**
     * Unlike the two update methods above, a failed finish is reported by returning false instead
     * of throwing.
     */
    fun finishDelivery(delivery: Delivery): Boolean {
        return deliveryLocalRepo.finish(delivery)
    }

    fun updateIsAttemptToPrint(delivery: Delivery) {
        deliveryLocalRepo.updateIsAttemptToPrint(delivery)
    }

    fun setDeliveryStartedAtIfNeeded(delivery: Delivery) {
        // A startedAt of 0 means the delivery has not started. The first call stamps the current
        // epoch milliseconds and saves them. A second call sees the non-zero value and keeps the
        // first time.
        if (delivery.startedAt == 0L) {
            delivery.startedAt = System.currentTimeMillis()
            deliveryLocalRepo.updateStartedAt(delivery)
        }
    }
}
