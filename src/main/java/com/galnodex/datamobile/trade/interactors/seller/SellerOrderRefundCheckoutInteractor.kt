/*
 * Handles storage for the seller refund checkout: recording refund payments, reading received
 * payments and the refunded total, setting printing flags and cheque data, finishing the refund
 * and storing its GPS entry. Most methods forward to one repository. Two of them turn a false
 * result into an exception with a localized message. One merges stored refund payments with those
 * still held in FiscalPrintService's shared cache.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.repositories.local.GPSStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

class SellerOrderRefundCheckoutInteractor {

    private val orderRefundPaymentLocalRepo = OrderRefundPaymentLocalRepo()
    private val orderRefundLocalRepo = OrderRefundLocalRepo()
    private val orderLocalRepo = OrderLocalRepo()
    private val gpsStackLocalRepo = GPSStackLocalRepo()


    private val syncStackLocalRepo = SyncStackLocalRepo()

    fun insertSyncStack(tableName: String, operation: DMEnums.SyncStackOperations, field: String, key_ID: Int) =
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)

    fun insertOrderRefundPaymentInDB(orderRefundPayment: OrderRefundPayment) =
        orderRefundPaymentLocalRepo.insertInDB(orderRefundPayment)

    fun getReceivedPayments(order: Order): List<OrderPayment> = orderLocalRepo.getReceivedPayments(order)

    /**
     * The result lists database rows first, then cached entries for this refund. With 2 stored
     * rows and a cache holding one payment for this refund and one for another, 3 come back. A
     * payment present in both sources is not removed and appears twice.
     */
    fun getOrderRefundPaymentsFromDbAndCache(orderRefund: OrderRefund): List<OrderRefundPayment> {
        val refundedPayments = mutableListOf<OrderRefundPayment>()
        // Получаем из БД
        refundedPayments.addAll(orderRefundLocalRepo.getRefundPayments(orderRefund))
        // Получаем из кэша
        val fromCache = FiscalPrintService.receivedRefundPayments.filter {
            // Keeps only cache entries that are refund payments whose docID matches this refund's
            // innerID; entries of any other type are dropped.
            if (it is OrderRefundPayment){
                it.docID == orderRefund.innerID
            }else{false}
        }
        fromCache.forEach {
            // The type check is repeated so the entry is smart-cast for add, because the filtered
            // list keeps the cache's element type.
            if (it is OrderRefundPayment) {
                refundedPayments.add(it)
            }
        }
        return refundedPayments
    }

    fun calculateRefundedSum(orderRefund: OrderRefund) = orderRefundLocalRepo.calculateRefundedSum(orderRefund)

    fun updateIsCheckPrinted(orderRefund: OrderRefund) {
        // A false from the repository becomes an Exception with a localized message. By contrast,
        // updateIsAttemptToPrint returns the repository result as it is.
        if (!orderRefundLocalRepo.updateIsCheckPrinted(orderRefund))
            throw Exception(Utils.getResourcesString(R.string.res_error_is_check_printed))
    }

    fun updateIsAttemptToPrint(orderRefund: OrderRefund) = orderRefundLocalRepo.updateIsAttemptToPrint(orderRefund)

    fun updateChequeData(orderRefund: OrderRefund) {
        if (!orderRefundLocalRepo.updateChequeData(orderRefund))
            throw Exception(Utils.getResourcesString(R.string.res_error_update_cheque_data_order))
    }

    fun finishOrderRefund(orderRefund: OrderRefund) = orderRefundLocalRepo.finish(orderRefund)

    // GPS данные возврата заказа
    fun insertGPSSellerOrderRefund(gpsStack: GPSStack) = gpsStackLocalRepo.insertGPSSellerOrderRefund(gpsStack)
}
