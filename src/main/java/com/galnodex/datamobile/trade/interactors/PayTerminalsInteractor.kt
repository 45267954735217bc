/*
 * Reads card-paid payment and refund-payment lists for deliveries and orders, and records entries
 * in the local sync stack. Each kind of record has its own local repository, created with the
 * interactor and kept for its life. Every method passes straight through to one repository call,
 * with no caching, checks or conversion.
 */
package com.galnodex.datamobile.trade.interactors

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.BasePayment
import com.galnodex.datamobile.trade.repositories.local.DeliveryPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundPaymentLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

class PayTerminalsInteractor {
    /**
     * Shared by every sync-stack insert made through this interactor.
     */
    private val syncStackLocalRepo = SyncStackLocalRepo()
    private val deliveryPaymentLocalRepo = DeliveryPaymentLocalRepo()
    private val deliveryRefundPaymentLocalRepo = DeliveryRefundPaymentLocalRepo()
    private val orderPaymentLocalRepo = OrderPaymentLocalRepo()
    private val orderRefundPaymentLocalRepo = OrderRefundPaymentLocalRepo()


    /**
     * Records one entry with the table, operation, field and row key. Nothing is returned, so the
     * caller gets no confirmation.
     */
    fun insertSyncStack(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String,
        key_ID: Int,
    ) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    /**
     * Declared for Java callers. Any repository failure propagates to the caller unhandled.
     */
    @Throws(Exception::class)
    fun getDeliveryPaidListForRefund(rowId: Int) : ArrayList<BasePayment> {
        return deliveryPaymentLocalRepo.getListPaidByCard(rowId)
    }

    @Throws(Exception::class)
    fun getDeliveryRefundPaidListForRefund(rowId: Int) : ArrayList<BasePayment> {
        return deliveryRefundPaymentLocalRepo.getListRefundPaymentsByCard(rowId)
    }

    @Throws(Exception::class)
    fun getOrderPaidListForRefund(rowId: Int) : ArrayList<BasePayment> {
        return orderPaymentLocalRepo.getListPaidByCard(rowId)
    }

    /**
     * Mirrors the delivery refund lookup, but reads from the order refund repository.
     */
    fun getOrderRefundPaidListForRefund(rowId: Int) : ArrayList<BasePayment> {
        return orderRefundPaymentLocalRepo.getListRefundPaymentsByCard(rowId)
    }
}
