/*
 * Holds its own delivery, status, cancel-reason, refund-choice and sync-stack repositories,
 * created together with the interactor, and forwards each call unchanged to one of them. No method
 * adds checks, branching or ordering of its own, so return values and any exceptions come straight
 * from the repository call.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryReasonCancelLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DocRefundChoiceItemLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.PayStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDetailBarcodesRestRepo

class ActivityDeliveryOrderInteractor {

    /**
     * Each repository is created per interactor instance with no constructor arguments, so two
     * interactors never share these repository objects.
     */
    private val deliveryLocalRepo = DeliveryLocalRepo()
    private val deliveryDetailsBarcodeLocalRepo = DeliveryDetailBarcodesLocalRepo()
    private val deliveryDetailsBarcodeRestRepo = DeliveryDetailBarcodesRestRepo()
    private val payStatusLocalRepo = PayStatusLocalRepo()
    private val docStatusLocalRepo = DocStatusLocalRepo()
    private val deliveryReasonCancelLocalRepo = DeliveryReasonCancelLocalRepo()
    private val docRefundChoiceItemLocalRepo = DocRefundChoiceItemLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()


    /**
     * The table name, operation, field and key id reach the sync-stack repository exactly as
     * given; nothing here validates them.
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
     * The Boolean from the repository's doc-status update is returned as is, so its meaning is
     * whatever that repository reports.
     */
    fun updateDeliveryDocStatus(delivery: Delivery): Boolean {
        return deliveryLocalRepo.updateDocStatus(delivery)
    }

    fun updateDeliveryPayStatus(delivery: Delivery): Boolean {
        return deliveryLocalRepo.updatePayStatus(delivery)
    }

    fun updateDeliveryIsDetailsUpdated(delivery: Delivery) {
        deliveryLocalRepo.updateIsDetailsUpdated(delivery)
    }

    fun getPayStatusList(): ArrayList<PayStatus> {
        return payStatusLocalRepo.getList()
    }

    fun getDocStatusList(): ArrayList<DocStatus> {
        return docStatusLocalRepo.getList()
    }

    fun getDeliveryReasonCancel(): ArrayList<DeliveryReasonCancel> {
        return deliveryReasonCancelLocalRepo.getList()
    }

    /**
     * The result is nullable, so callers must handle the case where no delivery is returned for
     * the given server id.
     */
    fun getDeliveryByServerId(serverId: Int): Delivery? {
        return deliveryLocalRepo.getByServerID(serverId)
    }

    fun getQtyForDoc(mode: DMEnums.DocRefundMode, docID: Int): Int {
        return docRefundChoiceItemLocalRepo.getQtyForDoc(mode, docID)
    }

    /**
     * Returns nothing; the effect of the calculation lies wholly in the repository call.
     */
    fun calculateReceivedSum(delivery: Delivery) {
        deliveryLocalRepo.calculateReceivedSum(delivery)
    }

    fun calculatePrepayedSum(delivery: Delivery) {
        deliveryLocalRepo.calculatePrepayedSum(delivery)
    }
}
