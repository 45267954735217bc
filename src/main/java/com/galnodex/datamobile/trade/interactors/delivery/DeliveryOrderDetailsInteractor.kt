/*
 * Gathers the delivery-document operations used while working on one delivery's details. Each
 * method forwards to a single repository that this class creates as a field, so every interactor
 * instance holds its own set of repositories and keeps no other state. Local repositories read and
 * write deliveries, their detail rows, the barcodes scanned against those rows, articles, article
 * characteristics and users, and insertSyncStack queues each local change for later sync.
 * takeDelivery and checkDeliveryDevice are suspend functions that use either the SOAP or the REST
 * repository, depending on Settings.SERVICE_TYPE. setDeliveryIsTaken and
 * setDeliveryStartedAtIfNeeded change the passed Delivery before saving it, so the caller's object
 * shows the new value.
 */
package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.SOAPResponse.SOAPResponseBoolean
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ArtLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryDeviceSoapRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryRestRepo

/**
 * Has no constructor parameters; all eleven repositories are built when the interactor is created.
 */
class DeliveryOrderDetailsInteractor {

    private var artLocalRepo = ArtLocalRepo()
    private var artCharLocalRepo = ArtCharLocalRepo()
    private var deliveryLocalRepo = DeliveryLocalRepo()
    private val deliveryDetailLocalRepo = DeliveryDetailLocalRepo()
    private var deliveryNetworkRepo = DeliveryNetworkRepo()
    private var deliveryRestRepo = DeliveryRestRepo()
    private var deliveryDetailBarcodesLocalRepo = DeliveryDetailBarcodesLocalRepo()
    private var deliveryDeviceRestRepo = DeliveryDeviceRestRepo()
    private var deliveryDeviceSoapRepo = DeliveryDeviceSoapRepo()
    private var userLocalRepo = UserLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()

    /**
     * Put data that changed in the current context to the sync stack for sync with WS 1C.
     *
     * @param tableName Name of table that contains key_ID and field.
     * @param operation Enum INSERT_INTO, UPDATE field, DELETE.
     * @param field Name of the field in the tableName that has changed.
     * @param key_ID ID value of field that changed.
     */
    fun insertSyncStack(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String,
        key_ID: Int
    ) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    /**
     * Same as the four-argument overload, but it also passes userServerID through to the
     * repository.
     */
    fun insertSyncStack(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String,
        key_ID: Int,
        userServerID: Int
    ) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID, userServerID)
    }

    /**
     * Take delivery on WS 1C.
     * @param delivery Delivery document.
     */
    suspend fun takeDelivery(delivery: Delivery): Boolean? {
        // The comparison is exact and case-sensitive, so any value other than "REST", including an
        // empty one, takes the SOAP path.
        if (Settings.SERVICE_TYPE != "REST") {
            val soaprb: SOAPResponseBoolean = deliveryNetworkRepo.takeDelivery(delivery)
            // Web-service errors are checked before connection errors. Each shows its own message
            // and returns false, so on this path a refusal and a failure both reach the caller as
            // false.
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS) {
                Utils.showError(
                    Utils.getResourcesString(R.string.res_web_service_error),
                    soaprb.soapResult.errorMessage
                )
                return false
            }
            if (soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION) {
                Utils.showError(
                    Utils.getResourcesString(R.string.res_error_need_network)
                )
                return false
            }
            // With neither error state, the service's own boolean answer decides the result.
            if (!soaprb.result) return false
            return true
        } else {
            // The REST path shows no message here and returns responseBody unchanged. The SOAP
            // branch never returns null, so any null the caller receives comes from this branch.
            val restApiResponse = deliveryRestRepo.takeDelivery(delivery)
            return restApiResponse.responseBody

        }
    }

    /**
     * Returns one match or null. getArtCharsByBarcode returns every match, and the repository
     * decides which single match is returned when several share the barcode.
     */
    fun getArtCharByBarcode(barcode: String): ArtChar? {
        return artCharLocalRepo.getByBarcode(barcode)
    }

    /**
     * Get a list of ArtChar by barcode.
     *
     * @param barcode Barcode.
     * @return List of ArtChar objects.
     */
    fun getArtCharsByBarcode(barcode: String): List<ArtChar> {
        return artCharLocalRepo.getListByBarcode(barcode)
    }

    /**
     * Get ArtChar object from list of deliveryDetails.
     *
     * @param list List of deliveryDetails.
     * @param name Name of ArtChar object to choose from deliveryDetails list.
     * @return ArtChar object which has been found in delivery detail list.
     */
    fun getArtCharByName(
        list: List<DeliveryDetail>?,
        name: String
    ): ArtChar? {
        // A null list is treated like an empty one. The first detail whose artChar name equals
        // name exactly is returned, so later duplicates are ignored, and null means no match.
        if (list != null) {
            for (detail in list) {
                if (detail.artChar.name == name) {
                    return detail.artChar
                }
            }
        }
        return null
    }

    fun getDeliveryReceivedPayments(delivery: Delivery): List<DeliveryPayment> {
        return deliveryLocalRepo.getReceivedPayments(delivery);
    }

    fun getDetailBarcodesListByDetailRowId(detailRowId: Int): List<DeliveryDetailsBarcode> {
        return deliveryDetailBarcodesLocalRepo.getDetailBarcodesListByDetailRowId(detailRowId)
    }

    fun updateIsDetailsUpdated(delivery: Delivery) {
        deliveryLocalRepo.updateIsDetailsUpdated(delivery)
    }

    fun getDocScanMarkedItems(delivery: Delivery): List<DocScanMarkedItem> {
        // Looks up by the delivery's serverID, not its innerID.
        return deliveryDetailBarcodesLocalRepo.getList(delivery.serverID)
    }

    fun insertInDeliveryDetailsBarcode(deliveryDetailsBarcode: DeliveryDetailsBarcode): Boolean {
        return deliveryDetailBarcodesLocalRepo.insertInDB(deliveryDetailsBarcode)
    }

    fun setDeliveryIsTaken(delivery: Delivery) : Boolean {
        // isTaken is set on the caller's object before the write and is left true whatever the
        // repository returns.
        delivery.isTaken = true
        return deliveryLocalRepo.setDeliveryIsTaken(delivery)
    }

    /**
     * Unlike setDeliveryIsTaken, these update methods do not change the Delivery themselves; they
     * pass the object to the repository as given.
     */
    fun updateDeliveryClientNotificationType(delivery: Delivery) {
        deliveryLocalRepo.updateClientNotificationType(delivery)
    }

    fun updateDeliveryTypePay(delivery: Delivery) {
        deliveryLocalRepo.updateTypePay(delivery)
    }

    fun updateDeliveryAddress(delivery: Delivery) {
        deliveryLocalRepo.updateAddress(delivery)
    }

    fun updateDeliveryPhone(delivery: Delivery) {
        deliveryLocalRepo.updatePhoneToNotification(delivery)
    }

    fun updateDeliveryEmail(delivery: Delivery) {
        deliveryLocalRepo.updateEmail(delivery)
    }

    fun updateDeliveryComment(delivery: Delivery) {
        deliveryLocalRepo.updateComment(delivery)
    }

    fun setDeliveryIsFixed(delivery: Delivery) : Boolean {
        return deliveryLocalRepo.setIsFixed(delivery)
    }

    fun setDeliveryIsCanceled(delivery: Delivery) : Boolean {
        return deliveryLocalRepo.setDeliveryIsCanceled(delivery)
    }

    fun getQtyCanceledArts(delivery: Delivery): Int {
        return deliveryDetailLocalRepo.getQtyCanceledArts(delivery)
    }

    fun getDeliveryDetailList(delivery: Delivery): ArrayList<DeliveryDetail> {
        return deliveryDetailLocalRepo.getList(delivery)
    }

    fun getDeliveryDetailByRowID(rowId: Int): DeliveryDetail {
        // The !! throws NullPointerException when no detail has this rowId, so callers must pass
        // the id of an existing row.
        return deliveryDetailLocalRepo.getByRowID(rowId)!!
    }

    fun getArtByServerID(serverId: Int): Art? {
        return artLocalRepo.getByServerID(serverId)
    }

    fun recancelDetail(deliveryDetail: DeliveryDetail): Boolean {
        return deliveryDetailLocalRepo.recancelDetail(deliveryDetail)
    }

    fun recancelDetailBarcodes(deliveryDetail: DeliveryDetail): Boolean {
        // Deletes the barcodes keyed by the detail's innerID. recancelDetail does not call this,
        // so resetting both a detail and its scans takes two separate calls.
        return deliveryDetailBarcodesLocalRepo.deleteByDeliveryDetailRowId(deliveryDetail.innerID)
    }

    fun updateIsDeleted(delivery: Delivery) {
        deliveryLocalRepo.updateIsDeleted(delivery)
    }

    /**
     * Reports success as a Boolean, while insertDeliveryDetailInDB below returns nothing.
     */
    fun updateDeliveryDetailInDB_RowID(deliveryDetail: DeliveryDetail): Boolean {
        return deliveryDetailLocalRepo.updateInDBRowID(deliveryDetail)
    }

    fun insertDeliveryDetailInDB(deliveryDetail: DeliveryDetail) {
        deliveryDetailLocalRepo.insertInDB(deliveryDetail)
    }


    fun getDeliveryUsersForChangeOwner(): ArrayList<User> {
        return userLocalRepo.getDeliveryUsersForChangeOwner()
    }

    /**
     * Check delivery GUID.
     *
     * @return State of Delivery.
     */
    suspend fun checkDeliveryDevice(): DMEnums.GUIDState {
        // This test is the mirror of the one in takeDelivery, so for a given setting both methods
        // use the same transport.
        return if (Settings.SERVICE_TYPE == "REST") {
            deliveryDeviceRestRepo.checkDeliveryDevice()
        } else {
            deliveryDeviceSoapRepo.checkDeliveryDevice()
        }
    }

    /**
     * Устанавливаем время начала обработки документа если замечаем первое изменение и
     * не делали ранее.
     *
     * @param delivery Доставка
     */
    fun setDeliveryStartedAtIfNeeded(delivery: Delivery) {
        // A startedAt of 0 means not yet started. Only that first call stamps the current time and
        // saves it; later calls leave both the object and the stored value unchanged.
        if (delivery.startedAt == 0L) {
            delivery.startedAt = System.currentTimeMillis()
            deliveryLocalRepo.updateStartedAt(delivery)
        }
    }

    /**
     * Получение времени начала обработки документа.
     *
     * @param rowId Номер строки по порядку
     * @return Время в милисекундах
     */
    fun getDeliveryStartedAt(rowId: Int): Long {
        // Reads the stored value by row id rather than from an object, so it returns what
        // setDeliveryStartedAtIfNeeded saved.
        return deliveryLocalRepo.getDeliveryStartedAt(rowId)
    }

    /**
     * Получение доставки по серверному id.
     *
     * @param serverId Ид сервера
     * @return Доставка
     */
    fun getDeliveryByServerId(serverId: Int): Delivery? {
        return deliveryLocalRepo.getByServerID(serverId)
    }

}
