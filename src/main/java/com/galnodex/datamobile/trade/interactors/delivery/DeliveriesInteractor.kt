/*
 * Coordinates taking delivery orders, refunds and tasks, loading delivery documents, reading local
 * delivery data and checking the delivery device. It picks a network path or a REST path by
 * comparing Settings.SERVICE_TYPE with the exact text "REST". The take methods follow one pattern:
 * they mark the object as taken with details not updated, write that state locally where a local
 * repo is used, then report to the server. Any exception becomes false. The read methods hand off
 * directly to local repositories. The class is a CoroutineScope on the IO dispatcher with a
 * SupervisorJob.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocItems
import com.galnodex.datamobile.trade.common.web_service.response.RestResponse
import com.galnodex.datamobile.trade.interactors.load.DeliveryDocsLoadInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.DeliveryDocsLoadRestInteractor
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryTaskLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DocItemsLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryNetworkRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryTaskNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery_refund.DeliveryRefundRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery_task.DeliveryTaskRestRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class DeliveriesInteractor : CoroutineScope {
    //region Parameters
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    /**
     * Two document loaders are kept. loadDeviceDeliveryDocs picks one of them by service type,
     * while loadDeviceDeliveryDocsDirectly only ever uses the REST loader.
     */
    private val loadDeliveryDocsInteractor = DeliveryDocsLoadInteractor()
    private val loadDeliveryDocsRestInteractor = DeliveryDocsLoadRestInteractor()
    private val deliveryLocalRepo = DeliveryLocalRepo()
    private val deliveryRefundLocalRepo = DeliveryRefundLocalRepo()
    private val deliveryRefundRestRepo = DeliveryRefundRestRepo()
    private val deliveryTaskNetworkRepo = DeliveryTaskNetworkRepo()
    private val deliveryTaskRestRepo = DeliveryTaskRestRepo()
    private val deliveryTaskLocalRepo = DeliveryTaskLocalRepo()
    private val deliveryNetworkRepo = DeliveryNetworkRepo()
    private val deliveryRestRepo = DeliveryRestRepo()
    private val deliveryDeviceRestRepo = DeliveryDeviceRestRepo()
    private val docItemsLocalRepo = DocItemsLocalRepo()
    //endregion

    suspend fun takeDelivery(delivery: Delivery): Boolean {
        // Both local writes happen before the server call. If that call fails or throws, the local
        // record still shows the order as taken with details not updated, even though the method
        // returns false.
        try {
            //если заказ был взят раньше и для этого заказа не обновили детейлы
            delivery.detailsUpdated = false //сбрасываем признак обновления детейлов
            delivery.taken = true //проставляем по-любому, когда берем документ
            //ищем документы Взять заказ и обновляем поле is_details_updated
            deliveryLocalRepo.updateIsDetailsUpdated(delivery)
            //синхронизация статуса взятия заказа
            deliveryLocalRepo.setDeliveryIsTaken(delivery)
            // Any service type other than exactly "REST" goes through the network repo and returns
            // its result as is. On the REST path, a null response body counts as false.
            return if (Settings.SERVICE_TYPE != "REST") {
                val response = deliveryNetworkRepo.takeDelivery(delivery)
                response.result
            } else {
                val response = deliveryRestRepo.takeDelivery(delivery)
                response.responseBody ?: false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Unlike takeDelivery, there is no service-type switch here. After the same two local updates,
     * the refund always goes to the REST repo, and a null body or an exception gives false.
     */
    suspend fun takeDeliveryRefund(deliveryRefund: DeliveryRefund): Boolean {
        try {
            //если возврат был взят раньше и для него не обновили детейлы
            deliveryRefund.detailsUpdated = false //сбрасываем признак обновления детейлов
            deliveryRefund.taken = true //проставляем всегда, когда берем документ
            //обновляем поле is_details_updated
            deliveryRefundLocalRepo.updateIsDetailsUpdated(deliveryRefund)
            //синхронизация статуса взятия возврата
            deliveryRefundLocalRepo.setDeliveryRefundIsTaken(deliveryRefund)
            val response = deliveryRefundRestRepo.takeDeliveryRefund(deliveryRefund)
            return response.responseBody ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * The flags are set only on the in-memory object and nothing is stored locally;
     * setDeliveryTaskIsTaken is the separate method that writes the taken state. The result is
     * null when the REST response has no body, and false on any exception.
     */
    suspend fun takeTaskDelivery(deliveryTask: DeliveryTask): Boolean? {
        try {
            deliveryTask.detailsUpdated = false
            deliveryTask.taken = true
            return if (Settings.SERVICE_TYPE != "REST") {
                val response = deliveryTaskNetworkRepo.takeDeliveryTask(deliveryTask)
                return response.result
            } else {
                val response = deliveryTaskRestRepo.takeDeliveryTask(deliveryTask)
                return response.responseBody
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    //region Работа с заданием
    fun getDeliveryTaskByServerId(serverId: Int): DeliveryTask? = deliveryTaskLocalRepo.getByServerID(serverId)

    fun setDeliveryTaskIsTaken(deliveryTask: DeliveryTask) = deliveryTaskLocalRepo.setDeliveryTaskIsTaken(deliveryTask)
    //endregion

    //region Работа с документом
    suspend fun loadDeviceDeliveryDocs(userServerId: Int): Boolean? {
        // The REST loader takes no user id, so userServerId only matters on the non-REST path.
        return if (Settings.SERVICE_TYPE == "REST")
            loadDeliveryDocsRestInteractor.loadDeliveriesDocs()
        else
            loadDeliveryDocsInteractor.loadDeliveryDocs(userServerId)
    }

    suspend fun loadDeviceDeliveryDocsDirectly(): Boolean? {
        // Uses the REST loader's direct load no matter what Settings.SERVICE_TYPE holds.
        return loadDeliveryDocsRestInteractor.loadDeliveriesDocsDirectly()
    }

    fun getServerIdByBarcode(barcode: String): Int {
        return deliveryLocalRepo.getServerIDByBarcode(barcode)
    }

    fun getDeliveryByServerId(serverId: Int): Delivery? {
        return deliveryLocalRepo.getByServerID(serverId)
    }

    /**
     * Passes fullParams false and no typeOfSale, so the repository's default value for that
     * parameter applies. whereAnd and orderBy go through unchanged and may be null.
     */
    fun getDocItemsForCurrentUserShort(
        docMode: DMEnums.DocMode, whereAnd: String?, orderBy: String?
    ): DocItems {
        return docItemsLocalRepo.getItemsForCurrentUser(
            docMode = docMode,
            whereAnd = whereAnd,
            fullParams = false,
            orderBy = orderBy
        )
    }

    /**
     * The same query as the short variant, but with fullParams true and an explicit sale type.
     */
    fun getDocItemsForCurrentUserFull(
        docMode: DMEnums.DocMode, whereAnd: String?,
        orderBy: String?, typeOfSale: Enums.TypeOfSale
    ): DocItems {
        return docItemsLocalRepo.getItemsForCurrentUser(
            docMode = docMode,
            whereAnd = whereAnd,
            fullParams = true,
            orderBy = orderBy,
            typeOfSale = typeOfSale
        )
    }
    //endregion

    suspend fun checkDeliveryDevice(): DMEnums.GUIDState {
        // On the non-REST path the SOAP helper's state is returned directly. On REST, a null
        // result from the device repo is mapped to GUIDState.ERROR, so callers never get null.
        return if (Settings.SERVICE_TYPE != "REST")
            SOAP.CheckDeliveryDevice()
        else deliveryDeviceRestRepo.checkDeliveryDevice() ?: DMEnums.GUIDState.ERROR

    }
}
