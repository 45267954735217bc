/*
 * Collects the local-database calls for working with one order refund: loading it by row ID,
 * listing pay and doc statuses, recalculating the refunded sum, saving status changes and adding
 * entries to the sync stack. Each method hands its arguments straight to one repository and
 * returns that repository's result, so the class keeps no state besides its four repository
 * instances.
 */
package com.galnodex.datamobile.trade.interactors.seller

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.OrderRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

import java.util.ArrayList

class ActivityOrderRefundInteractor {
    private val payStatusLocalRepo = PayStatusLocalRepo()
    private val docStatusLocalRepo = DocStatusLocalRepo()
    private val orderRefundLocalRepo = OrderRefundLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()

    fun getOrderRefundByRowID(rowId: Int): OrderRefund? {
        return orderRefundLocalRepo.getByRowID(rowId)
    }

    // Property forms of the two getters below, as some callers read them.
    val payStatusList: ArrayList<PayStatus> @JvmName("payStatusList") get() = getPayStatusList()
    val docStatusList: ArrayList<DocStatus> @JvmName("docStatusList") get() = getDocStatusList()

    fun getPayStatusList(): ArrayList<PayStatus> {
        return payStatusLocalRepo.getList()
    }

    fun getDocStatusList(): ArrayList<DocStatus> {
        return docStatusLocalRepo.getList()
    }

    fun calculateRefundedSum(orderRefund: OrderRefund): Double {
        return orderRefundLocalRepo.calculateRefundedSum(orderRefund)
    }

    /**
     * The Boolean is the repository's own result; nothing here checks it.
     */
    fun updateDocStatus(orderRefund: OrderRefund) : Boolean {
        return orderRefundLocalRepo.updateDocStatus(orderRefund)
    }

    fun updatePayStatus(orderRefund: OrderRefund) : Boolean {
        return orderRefundLocalRepo.updatePayStatus(orderRefund)
    }

    // Запись в стек изменений
    fun insertSyncStack(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String,
        key_ID: Int
    ) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }
}
