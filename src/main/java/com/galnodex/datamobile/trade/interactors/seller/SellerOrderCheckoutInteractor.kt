/*
 * Gives the seller checkout screen one entry point to local storage for orders, their payments,
 * sync-stack entries and GPS records. Every method passes its arguments to a single repository
 * call and returns that result unchanged. Callers therefore decide the order of the payment,
 * printing-flag and finish calls. The four repositories are created with the interactor and kept
 * for its lifetime.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderPayment
import com.galnodex.datamobile.trade.repositories.local.GPSStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

class SellerOrderCheckoutInteractor {
    private val orderLocalRepo = OrderLocalRepo()
    private val orderPaymentLocalRepo = OrderPaymentLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()
    private val gpsStackLocalRepo = GPSStackLocalRepo()

    fun insertSyncStack(tableName: String, operation: DMEnums.SyncStackOperations, field: String, key_ID: Int) =
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)


    fun insertGPSSellerOrder(gpsStack: GPSStack) = gpsStackLocalRepo.insertGPSSellerOrder(gpsStack)


    fun insertOrderPaymentInDB(orderPayment: OrderPayment) = orderPaymentLocalRepo.insertInDB(orderPayment)
    /**
     * Returns the payment rows. calculateOrderReceivedSum below asks the repository for a total,
     * and the two are separate reads.
     */
    fun getReceivedPayments(order: Order) = orderLocalRepo.getReceivedPayments(order)

    fun calculateOrderReceivedSum(order: Order) = orderLocalRepo.calculateReceivedSum(order)

    fun updateOrderIsCheckPrinted(order: Order) = orderLocalRepo.updateIsCheckPrinted(order)

    fun updateIsAttemptToPrint(order: Order) = orderLocalRepo.updateIsAttemptToPrint(order)

    fun updateChequeData(order: Order) = orderLocalRepo.updateChequeData(order)

    fun finishOrder(order: Order) = orderLocalRepo.finish(order)
}
