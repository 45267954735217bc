/*
 * Serves the task list with local-only reads and writes, each passed straight to one repository:
 * it loads document statuses, finds a task by server ID, saves a task's document status and queues
 * a sync stack record.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.repositories.local.DeliveryTaskLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DocStatusLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo

import java.util.ArrayList

class TaskInteractor {

    private val deliveryTaskLocalRepo = DeliveryTaskLocalRepo()
    private val docStatusLocalRepo = DocStatusLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()

    fun getDocStatusList(): ArrayList<DocStatus> {
        return docStatusLocalRepo.getList()
    }

    fun getByServerId(serverId: Int): DeliveryTask? {
        return deliveryTaskLocalRepo.getByServerID(serverId)
    }

    /**
     * Writes only the local row; queuing the change for sync is a separate call to
     * insertSyncStack.
     */
    fun updateDocStatus(deliveryTask: DeliveryTask) {
        deliveryTaskLocalRepo.updateDocStatus(deliveryTask)
    }

    fun insertSyncStack(tableName: String, operation: DMEnums.SyncStackOperations, field: String, key_ID: Int) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }
}
