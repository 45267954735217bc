/*
 * Gives the delivery task details screen one entry point for task state, GPS points, sync stack
 * records, users and device checks, with each method passing its work to a single repository. Task
 * changes are saved locally through DeliveryTaskLocalRepo. Taking a task and checking the device
 * go over the network. Each call uses the SOAP-style or the REST repository according to
 * Settings.SERVICE_TYPE at that moment.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.repositories.local.DeliveryTaskLocalRepo
import com.galnodex.datamobile.trade.repositories.local.GPSStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryDeviceSoapRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryTaskNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery_task.DeliveryTaskRestRepo

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TaskDetailsInteractor {

    private val deliveryTaskLocalRepo = DeliveryTaskLocalRepo()
    private val deliveryTaskNetworkRepo = DeliveryTaskNetworkRepo()
    private val deliveryTaskRestRepo = DeliveryTaskRestRepo()
    private val userLocalRepo = UserLocalRepo()
    private val gpsStackLocalRepo: GPSStackLocalRepo = GPSStackLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()
    private val deliveryDeviceRestRepo = DeliveryDeviceRestRepo()
    private val deliveryDeviceSoapRepo = DeliveryDeviceSoapRepo()

    /**
     * Queues a sync stack record for the given table, operation, field and key row; this overload
     * omits the user, and the next one also passes userID.
     */
    fun insertSyncStack(tableName: String, operation: DMEnums.SyncStackOperations, field: String, key_ID: Int) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    fun insertSyncStack(tableName: String, operation: DMEnums.SyncStackOperations, field: String, key_ID: Int, userID: Int) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID, userID)
    }

    fun insertGPSDeliveryTask(gpsStack: GPSStack) {
        gpsStackLocalRepo.insertGPSDeliveryTask(gpsStack)
    }

    fun updateTaskComment(deliveryTask: DeliveryTask) {
        deliveryTaskLocalRepo.updateComment(deliveryTask)
    }

    fun setTaskTaken(deliveryTask: DeliveryTask): Boolean {
        return deliveryTaskLocalRepo.setDeliveryTaskIsTaken(deliveryTask)
    }

    /**
     * Returns true only when the server accepts the task. On the SOAP path, a web-service or
     * connection error shows a message and returns false, and a false result returns false with no
     * message. On the REST path the response body is returned unchanged, so the result may be null
     * and no message is shown here.
     */
    suspend fun takeTask(deliveryTask: DeliveryTask): Boolean? {

        // Any SERVICE_TYPE other than exactly "REST" uses the SOAP path.
        return if (Settings.SERVICE_TYPE != "REST") {
            val soaprb = deliveryTaskNetworkRepo.takeDeliveryTask(deliveryTask)
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                Utils.showError(Utils.getResourcesString(R.string.res_web_service_error), soaprb.soapResult.errorMessage)
                return false
            } else if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
                Utils.showError(Utils.getResourcesString(R.string.res_error_need_network))
                return false
            } else if (!soaprb.result) {
                return false
            }
            // Reached only after the checks above, so this branch returns true.
            soaprb.result
        } else {
            val restResponse = deliveryTaskRestRepo.takeDeliveryTask(deliveryTask)
            restResponse.responseBody
        }

    }

    fun finishTask(deliveryTask: DeliveryTask) {
        deliveryTaskLocalRepo.finish(deliveryTask)
    }

    fun setTaskIsFixed(deliveryTask: DeliveryTask): Boolean {
        return deliveryTaskLocalRepo.setIsFixed(deliveryTask)
    }

    fun updateTaskIsDeleted(deliveryTask: DeliveryTask) {
        deliveryTaskLocalRepo.updateIsDeleted(deliveryTask)
    }

    fun setDeliveryTaskIsCanceled(deliveryTask: DeliveryTask): Boolean {
        return deliveryTaskLocalRepo.setDeliveryTaskIsCanceled(deliveryTask)
    }

    fun getDeliveryUsersForChangeOwner(): ArrayList<User> {
        return userLocalRepo.getDeliveryUsersForChangeOwner()
    }

    /**
     * Runs the check on the IO dispatcher and returns the chosen repository's GUIDState unchanged.
     */
    suspend fun checkDeliveryDevice(): DMEnums.GUIDState {
        return withContext(Dispatchers.IO) {
            if (Settings.SERVICE_TYPE != "REST") {
                return@withContext deliveryDeviceSoapRepo.checkDeliveryDevice()
            } else {
                return@withContext deliveryDeviceRestRepo.checkDeliveryDevice()
            }
        }
    }

    /**
     * A startedAt of 0 means the task has not started. That case stamps the current time in
     * milliseconds and stores it once; later calls see a nonzero value and change nothing, so the
     * first start time is kept.
     */
    fun setDeliveryStartedAtIfNeeded(deliveryTask: DeliveryTask) {
        if (deliveryTask.startedAt == 0L) {
            deliveryTask.startedAt = System.currentTimeMillis()
            // The field is set before saving, so the stored value matches the object the caller
            // still holds.
            deliveryTaskLocalRepo.updateStartedAt(deliveryTask)
        }
    }

    fun getDeliveryStartedAt(rowId: Int): Long {
        return deliveryTaskLocalRepo.getDeliveryTaskStartedAt(rowId)
    }

    fun getDeliveryByServerId(serverId: Int): DeliveryTask? {
        return deliveryTaskLocalRepo.getByServerID(serverId)
    }
}
