package com.galnodex.datamobile.trade.interactors.delivery

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.SOAPResult
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.repositories.local.ArtCharLocalRepo
import com.galnodex.datamobile.trade.repositories.local.ArtLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundDetailsBarcodeLocalRepo
import com.galnodex.datamobile.trade.repositories.local.DeliveryRefundLocalRepo
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.local.UserLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryDeviceSoapRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryRefundNetworkRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery_refund.DeliveryRefundRestRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Runs on the IO dispatcher. The SupervisorJob means one failed child coroutine does not cancel
 * the others launched from this scope.
 */
class RefundDetailsInteractor : CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val deliveryRefundLocalRepo = DeliveryRefundLocalRepo()
    private val deliveryRefundNetworkRepo = DeliveryRefundNetworkRepo()
    private val deliveryRefundRestRepo = DeliveryRefundRestRepo()
    private val deliveryRefundDetailLocalRepo = DeliveryRefundDetailLocalRepo()
    private val deliveryRefundDetailsBarcodeLocalRepo = DeliveryRefundDetailsBarcodeLocalRepo()
    private val deliveryDeviceSoapRepo = DeliveryDeviceSoapRepo()
    private val deliveryDeviceRestRepo = DeliveryDeviceRestRepo()
    private val artLocalRepo = ArtLocalRepo()
    private val artCharLocalRepo = ArtCharLocalRepo()
    private val userLocalRepo = UserLocalRepo()
    private val syncStackLocalRepo = SyncStackLocalRepo()

    /**
     * Queues a sync entry without a user id. The field name defaults to an empty string when only
     * the table, operation and key matter.
     */
    fun insertSyncStack(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String = "",
        key_ID: Int
    ) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID)
    }

    /**
     * Same as the overload above, but the entry is tied to the given user.
     */
    fun insertSyncStack(
        tableName: String,
        operation: DMEnums.SyncStackOperations,
        field: String,
        key_ID: Int,
        userID: Int
    ) {
        syncStackLocalRepo.insert(tableName, operation, field, key_ID, userID)
    }

    fun insertRefund(deliveryRefund: DeliveryRefund): Int {
        return this.deliveryRefundLocalRepo.insertInDB(deliveryRefund)
    }

    fun updateRefundById(deliveryRefund: DeliveryRefund) {
        this.deliveryRefundLocalRepo.updateInDB_ByRowID(deliveryRefund)
    }

    fun updateRefundComment(deliveryRefund: DeliveryRefund) {
        deliveryRefundLocalRepo.updateComment(deliveryRefund)
    }

    /**
     * A null refund queries with innerID 0 instead of skipping the lookup.
     */
    fun getDeliveryDetailsBarcodeList(deliveryRefund: DeliveryRefund?): ArrayList<DocScanMarkedItem> {
        return deliveryRefundDetailsBarcodeLocalRepo.getList(deliveryRefund?.innerID ?: 0)
    }

    /**
     * Функция добавления или обновления данных о расшифровке ШК
     * deliveryRefundDetailsBarcode - Объект расшифровка ШК.
     */
    fun insertOrUpdateDeliveryRefundDetailsBarcode(deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode) {
        deliveryRefundDetailsBarcodeLocalRepo.insertOrUpdate(deliveryRefundDetailsBarcode)
    }

    /**
     * The local write runs first so the sync entry can use the barcode row's innerID as its key.
     */
    fun insertDeliveryRefundDetailBarcode(deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode) {
        insertOrUpdateDeliveryRefundDetailsBarcode(deliveryRefundDetailsBarcode)
        // In demo mode nothing is queued, so the change stays only in the local database.
        if (!Settings.USE_DEMO_DB)
            insertSyncStack(
                tableName = SQLiteDB.TABLE_DeliveryRefundDetailBarcodes,
                operation = DMEnums.SyncStackOperations.INSERT,
                key_ID = deliveryRefundDetailsBarcode.innerID
            )
    }

    fun insertInDBDeliveryRefundDetail(deliveryRefundDetail: DeliveryRefundDetail): Int {
        return deliveryRefundDetailLocalRepo.insertInDB(deliveryRefundDetail)
    }

    /**
     * Функция добавления или обновления данных о расшифровке ШК (Заказ на возврат).
     * deliveryRefundDetailsBarcode - Объект расшифровка ШК.
     */
    fun insertOrUpdateOrderRefundDetailBarcode(deliveryRefundDetailsBarcode: DeliveryRefundDetailsBarcode) {
        deliveryRefundDetailsBarcodeLocalRepo.insertOrUpdate(deliveryRefundDetailsBarcode)
    }

    fun updateInDBByRowIDDeliveryRefundDetail(deliveryRefundDetail: DeliveryRefundDetail): Boolean {
        return deliveryRefundDetailLocalRepo.updateInDbByRowId(deliveryRefundDetail)
    }


    /**
     * Функция получения объекта Art по serverID
     */
    fun getArtByServerId(serverId: Int): Art? {
        return artLocalRepo.getByServerID(serverId)
    }

    /**
     * Функция получения объекта ArtChar по barcode
     */
    fun getArtCharByBarcode(barcode: String): ArtChar? {
        return artCharLocalRepo.getByBarcode(barcode)
    }

    /**
     * Функция получения объекта ArtChar по serverID
     */
    fun getArtCharByServerId(serverId: Int): ArtChar? {
        return artCharLocalRepo.getByServerID(serverId)
    }

    /**
     * Функция получения списка объектов
     */
    fun getDeliveryRefundDetailList(
        deliveryRefund: DeliveryRefund,
        mode: DMEnums.DeliveryRefundViewMode
    ): ArrayList<DeliveryRefundDetail> {
        return deliveryRefundDetailLocalRepo.getList(deliveryRefund, mode)
    }

    /**
     * Функция получения позиции заказа на возврат по rowID
     * innerID - ID строки
     */
    fun getDeliveryRefundDetailByRowID(innerID: Int): DeliveryRefundDetail {
        // Throws NullPointerException when no row has this innerID.
        return deliveryRefundDetailLocalRepo.getByRowId(innerID)!!
    }

    /**
     * Функция удаления позиции заказа на возврат по rowID
     * deliveryRefundDetail - Объект строка возврата.
     */
    fun deleteDeliveryRefundDetailFromDBByRowID(deliveryRefundDetail: DeliveryRefundDetail): Boolean {
        // The row is matched by innerID only. Other fields of the passed object are ignored.
        return deliveryRefundDetailLocalRepo.deleteByRowId(deliveryRefundDetail.innerID)
    }

    /**
     * Функция обновления типа оповещения в заказе на возврат.
     * deliveryRefund - Объект шапка поставки.
     */
    fun updateClientNotificationType(deliveryRefund: DeliveryRefund) {
        deliveryRefundLocalRepo.updateClientNotificationType(deliveryRefund)
    }

    /**
     * Функция обновления комментария в заказе.
     * deliveryRefund - Объект шапка поставки.
     */
    fun updateComment(deliveryRefund: DeliveryRefund) {
        deliveryRefundLocalRepo.updateComment(deliveryRefund)
    }

    /**
     * Функция обновления признака изменения позиций в заказе на возврат.
     * deliveryRefund - Объект шапка поставки.
     */
    @Throws(Exception::class)
    fun updateIsDetailsUpdated(deliveryRefund: DeliveryRefund) {
        deliveryRefundLocalRepo.updateIsDetailsUpdated(deliveryRefund)
    }

    /**
     * Функция обновления статуса выполнения у документа возврат.
     * deliveryRefund - Объект шапка поставки.
     */
    fun setDeliveryRefundIsTaken(deliveryRefund: DeliveryRefund): Boolean {
        return deliveryRefundLocalRepo.setDeliveryRefundIsTaken(deliveryRefund)
    }


    /**
     * Функция обновления типа оплаты в заказе на возврат.
     * deliveryRefund - Объект шапка поставки.
     */
    fun updateTypePay(deliveryRefund: DeliveryRefund) {
        deliveryRefundLocalRepo.updateTypePay(deliveryRefund)
    }

    /**
     * Функция обновления адреса доставки в заказе на возврат.
     * deliveryRefund - Объект шапка поставки.
     */
    fun updateAddress(deliveryRefund: DeliveryRefund) {
        deliveryRefundLocalRepo.updateAddress(deliveryRefund)
    }

    /**
     * Функция обновления адреса электронной почты в заказе на возврат.
     * deliveryRefund - Объект шапка поставки.
     */
    fun updateEmail(deliveryRefund: DeliveryRefund) {
        deliveryRefundLocalRepo.updateEmail(deliveryRefund)
    }

    /**
     * Функция устанавливает значение Фиксированное количество для документа.
     * deliveryRefund - Объект шапка поставки.
     */
    fun setIsFixed(deliveryRefund: DeliveryRefund): Boolean {
        return deliveryRefundLocalRepo.setIsFixed(deliveryRefund)
    }

    /**
     * Функция помечает документ как удаленный.
     * deliveryRefund - Объект шапка поставки.
     */
    fun updateIsDeleted(deliveryRefund: DeliveryRefund) {
        deliveryRefundLocalRepo.updateIsDeleted(deliveryRefund)
    }


    /**
     * Функция обновления статуса отмены документа возврат.
     * deliveryRefund - Объект шапка возврата.
     */
    fun setDeliveryRefundIsCanceled(deliveryRefund: DeliveryRefund): Boolean {
        return deliveryRefundLocalRepo.setDeliveryRefundIsCanceled(deliveryRefund)
    }


    /**
     *  Функция взятия документа возврат в работу на сервере.
     */
    suspend fun takeDeliveryRefund(deliveryRefund: DeliveryRefund): Boolean? {
        // Any service type other than "REST" takes the SOAP path. That branch returns in every
        // case, so the REST call below only runs for "REST".
        if (Settings.SERVICE_TYPE != "REST") {
            val soaprb = deliveryRefundNetworkRepo.takeDeliveryRefund(deliveryRefund)
            return when {
                // A web service error and a lost connection each show an error to the user and
                // report false.
                soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_WS -> {
                    Utils.showError(
                        Utils.getResourcesString(R.string.res_web_service_error),
                        soaprb.soapResult.errorMessage
                    )
                    false
                }
                soaprb.soapResult.soapState == SOAPResult.SOAPState.ERROR_CONNECTION -> {
                    Utils.showError(Utils.getResourcesString(R.string.res_error_need_network))
                    false
                }
                // With no SOAP error, the call's own result is returned. The SOAP path therefore
                // never yields null.
                !soaprb.result -> false
                else -> soaprb.result
            }
        }
        // On REST the body is returned as is and may be null. Callers must treat null separately
        // from false.
        val response = deliveryRefundRestRepo.takeDeliveryRefund(deliveryRefund)
        return response.responseBody

    }

    fun getDeliveryUsersForChangeOwner(): ArrayList<User> {
        return this.userLocalRepo.getDeliveryUsersForChangeOwner()
    }

    /**
     * Функция проверки состояния устройства на сервере документа поставки.
     */
    suspend fun checkDeliveryDevice(): DMEnums.GUIDState {
        // Switches to IO here so the network check stays off the caller's thread, even when called
        // from the main dispatcher.
        return withContext(Dispatchers.IO) {
            if (Settings.SERVICE_TYPE != "REST")
                this@RefundDetailsInteractor.deliveryDeviceSoapRepo.checkDeliveryDevice()
            else
                this@RefundDetailsInteractor.deliveryDeviceRestRepo.checkDeliveryDevice()
        }
    }

    /**
     * Функция устанавливает в данные возврата время начала выполнения заказа, если этого не было сделано ранее.
     * deliveryRefund - Объект шапка возврата
     */
    fun setDeliveryStartedAtIfNeeded(deliveryRefund: DeliveryRefund) {
        // A startedAt of 0 means the refund has not been started. Only the first call records the
        // time. Later calls keep the original value.
        if (deliveryRefund.startedAt == 0L) {
            // The passed object is updated before it is saved, so the caller's copy matches the
            // database.
            deliveryRefund.startedAt = System.currentTimeMillis()
            deliveryRefundLocalRepo.updateStartedAt(deliveryRefund)
        }
    }


    /**
     * Функция получения времени начала выполнения возврата.
     * rowId - RowID документа
     */
    fun getDeliveryStartedAt(rowId: Int): Long {
        return deliveryRefundLocalRepo.getDeliveryRefundStartedAt(rowId)
    }

    fun getDeliveryByServerId(serverId: Int): DeliveryRefund? {
        return deliveryRefundLocalRepo.getByServerID(serverId)
    }
}
