/*
 * Gives a refund screen one place to read and write refund data in local storage, each method
 * handing its call straight to one of five repositories created with the object. A refund can be
 * reached by inner row id, by its own server id, or by the server id of its delivery; the last two
 * first resolve a row id and then load by it. Status lists, status updates and sync-stack entries
 * all go through the same repository instances for the object's lifetime.
 */
package com.galnodex.datamobile.trade.interactors.common

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

import java.util.ArrayList

class ActivityRefundInteractor {

    private val deliveryRefundLocalRepo = DeliveryRefundLocalRepo()
    private val deliveryLocalRepo = DeliveryLocalRepo()
    private val payStatusLocalRepo = PayStatusLocalRepo()
    private val docStatusLocalRepo = DocStatusLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()

    /**
     * Forwards the table name, operation, field and key unchanged to the sync-stack repository,
     * with no checks here.
     */
    fun insertSyncStack(tableName: String, operation: DMEnums.SyncStackOperations, field: String, key_ID: Int){
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    fun getPayStatusList(): ArrayList<PayStatus> = payStatusLocalRepo.getList()

    fun getDocStatusList(): ArrayList<DocStatus> = docStatusLocalRepo.getList()

    fun getRefundByRowId(rowId: Int): DeliveryRefund? = deliveryRefundLocalRepo.getByRowID(rowId)

    fun getRefundByServerId(serverId: Int): DeliveryRefund? = deliveryRefundLocalRepo.getByServerID(serverId)

    /**
     * Two lookups: the server id is first turned into an inner row id, then the refund is loaded
     * by that row id, so whatever the first step returns for an unknown id is passed straight to
     * the second.
     */
    fun getDeliveryServerId(serverID: Int): DeliveryRefund?{
        val rowId = deliveryRefundLocalRepo.getInnerIDByServerID(serverID)
        return deliveryRefundLocalRepo.getByRowID(rowId)
    }

    fun getDeliveryRefundByDeliveryServerId(deliveryServerId: Int): DeliveryRefund?{
        val deliveryRefundRowId = deliveryRefundLocalRepo.getRowIdByDeliveryServerId(deliveryServerId)
        return deliveryRefundLocalRepo.getByRowID(deliveryRefundRowId)
    }

    fun getDeliveryByServerID(serverID: Int): Delivery? = deliveryLocalRepo.getByServerID(serverID)

    fun updatePayStatus(deliveryRefund: DeliveryRefund) { deliveryRefundLocalRepo.updatePayStatus(deliveryRefund) }

    fun updateDocStatus(deliveryRefund: DeliveryRefund) { deliveryRefundLocalRepo.updateDocStatus(deliveryRefund) }

    @Throws(Exception::class)
    fun updateRefundIsDetailsUpdated(deliveryRefund: DeliveryRefund) { deliveryRefundLocalRepo.updateIsDetailsUpdated(deliveryRefund) }

    fun calculateRefundSum(deliveryRefund: DeliveryRefund){
        deliveryRefundLocalRepo.calculateRefundSum(deliveryRefund)
    }
}
