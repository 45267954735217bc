/*
 * Uploads locally queued trade changes, GPS stacks and Z reports to the server through one shared
 * instance. doServerSync is the entry point. It runs at most one pass at a time, and it stops
 * early when there is nothing to send, the server does not answer, or a device GUID check fails.
 * When it goes ahead, it may first upload the device database, then replays the sync queue in
 * operation order through syncData, then sends the GPS and Z-report stacks. Each queue entry is
 * handed to the interactor for its table and is removed only once the stack reports that the
 * operation succeeded.
 */
package com.galnodex.datamobile.trade.interactors.sync

import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.SOAP
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.web_service.RestUtilsWrapper
import com.galnodex.datamobile.trade.interactors.SyncStackInteractor
import com.galnodex.datamobile.trade.interactors.ZReportSyncInteractor
import com.galnodex.datamobile.trade.repositories.local.SyncStackLocalRepo
import com.galnodex.datamobile.trade.repositories.network.DeliveryDeviceSoapRepo
import com.galnodex.datamobile.trade.repositories.network.SellerDeviceSoapRepo
import com.galnodex.datamobile.trade.repositories.rest.delivery.DeliveryDeviceRestRepo
import com.galnodex.datamobile.trade.repositories.rest.order.SellerDeviceRestRepo
import com.galnodex.dmcashbox.helpers.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class SyncInteractor private constructor()  : CoroutineScope {

    /**
     * SupervisorJob keeps one failed launched pass from cancelling the scope, so later
     * doServerSynchronization calls can still launch.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    var hasFinished: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>().apply { value = true }
        /**
         * Without the renamed JVM getter, the property's generated getHasFinished() would clash
         * with the explicit function below.
         */
        @JvmName("hasFinishedValue") get
    // FragmentReportInteractor reads it in function form.
    fun getHasFinished(): SingleLiveEvent<Boolean> = hasFinished

    /**
     * Repositories for the queue and for the delivery and seller device GUID checks; the SOAP or
     * REST one is chosen per call from Settings.SERVICE_TYPE.
     */
    private val syncStackLocalRepo = SyncStackLocalRepo()
    private val deliveryDeviceRestRepo = DeliveryDeviceRestRepo()
    private val deliveryDeviceSoapRepo = DeliveryDeviceSoapRepo()
    private val sellerDeviceRestRepo = SellerDeviceRestRepo()
    private val sellerDeviceSoapRepo = SellerDeviceSoapRepo()

    /**
     * One sync interactor per queued table; syncData routes each queue entry to one of them by its
     * tableName.
     */
    private val deliveriesDetailSyncInteractor = DeliveryDetailSyncInteractor()
    private val deliveriesDetailBarcodesSyncInteractor = DeliveryDetailBarcodesSyncInteractor()
    private val deliveryPaymentSyncInteractor = DeliveryPaymentSyncInteractor()
    private val deliverySyncInteractor = DeliverySyncInteractor()
    private val deliveryRefundSyncInteractor = DeliveryRefundSyncInteractor()
    private val deliveryRefundPaymentSyncInteractor = DeliveryRefundPaymentSyncInteractor()
    private val deliveryRefundDetailSyncInteractor = DeliveryRefundDetailSyncInteractor()
    private val deliveryRefundDetailsBarcodeSyncInteractor = DeliveryRefundDetailsBarcodeSyncInteractor()
    private val deliveryTaskSyncInteractor = DeliveryTaskSyncInteractor()
    private val gpsStackSyncInteractor = GPSStackSyncInteractor()

    private val orderComplexDetailSyncInteractor = OrderComplexDetailSyncInteractor()
    private val orderDetailSyncInteractor = OrderDetailSyncInteractor()
    private val orderDetailBarcocdeSyncInteractor = OrderDetailsBarcodeSyncInteractor()
    private val orderSyncInteractor = OrderSyncInteractor()
    private val orderRefundDetailSyncInteractor = OrderRefundDetailSyncInteractor()
    private val orderRefundDetailsBarcodeSyncInteractor = OrderRefundDetailsBarcodeSyncInteractor()
    private val orderRefundPaymentsSyncInteractor = OrderRefundPaymentSyncInteractor()
    private val orderPaymentSyncInteractor = OrderPaymentSyncInteractor()
    private var orderRefundSyncInteractor = OrderRefundSyncInteractor()
    private val zReportSyncInteractor = ZReportSyncInteractor()
    private val kkmSyncInteractor = KKMSessionSyncInteractor()
    private val syncStackInteractor = SyncStackInteractor()

    private var invalidGuid = false

    /**
     * True means no pass is running. doServerSync clears it when a pass starts and sets it back on
     * every exit path.
     */
    @Volatile
    private var finished = true

    companion object {
        @Volatile
        private var sharedInstance : SyncInteractor? = null

        @Synchronized
        fun getInstance(): SyncInteractor {
            if(sharedInstance == null) {
                sharedInstance =
                    SyncInteractor()
            }

            return sharedInstance!!
        }

        val instance: SyncInteractor
            @JvmName("instance") get() = getInstance()
    }

    @Synchronized
    fun doServerSynchronization() {
        launch {
            doServerSync()
        }
    }

    suspend fun doServerSync() {
        withContext(Dispatchers.IO) {
            if (Settings.USE_DEMO_DB) return@withContext

            // Test-and-set under the instance lock. If finished is true, it becomes false and this
            // pass proceeds. A concurrent call then reads false and returns without doing
            // anything.
            if (synchronized(this@SyncInteractor) { finished.also { if (it) finished = false } }) {
                try {
                    if (!Settings.isInit()) {
                        Settings.readAll()
                    }

                    // Starts the upload-needed request at the same time as the table counts and
                    // the availability check; a null responseBody counts as false.
                    val needUploadDeviceDataDeferred = async {
                        val isNeedUploadDeviceData = RestUtilsWrapper.isNeedUploadDeviceDatabase()
                        isNeedUploadDeviceData.responseBody == true
                    }

                    // While the database is locked the whole pass is skipped, and finished is
                    // still reset below.
                    if (!SQLiteDB.isLocked) {
                        // With an empty local queue there is nothing to sync unless the device database has to be uploaded
                        if (SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_SyncStack, null) <= 0 &&
                            SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_GPSSellerStack, null) <= 0 &&
                            SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_GPSDeliveryStack, null) <= 0 &&
                            SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_GPSStack, null) <= 0 &&
                            SQLQuery.getCountRowsInTable(SQLiteDB.TABLE_ZReports, null) <= 0) {

                            // Only all-empty queues reach this await. If no upload is needed
                            // either, the pass ends here without contacting the server.
                            if (!needUploadDeviceDataDeferred.await()) {
                                finished = true
                                return@withContext
                            }
                        }

                        // Any service type other than "REST" goes through SOAP.
                        val isServerAvailable: Boolean? = if (Settings.SERVICE_TYPE != "REST") {
                            SOAP.IsServerAviable().result
                        } else {
                            RestUtilsWrapper.isServerAvailable().responseBody
                        }

                        // A null answer counts as unavailable, and the pass ends with the queue
                        // left as is.
                        if (isServerAvailable == true) {

                            // GUID checks run only in USER mode and only for data actually queued.
                            // A state other than OK stops the pass before anything is sent.
                            if (Core.currentMode == DMEnums.TradeMode.USER && syncStackLocalRepo.hasDeliveryData()) {
                                val delDeviceCheckGUID = checkDeliveryDevice()
                                if (delDeviceCheckGUID != DMEnums.GUIDState.OK) {
                                    invalidGuid = true
                                    finished = true
                                    return@withContext
                                }
                            }

                            if (Core.currentMode == DMEnums.TradeMode.USER && syncStackLocalRepo.hasSellerData()) {
                                val sellerCheckGUID = checkSellerDevice()
                                if (sellerCheckGUID != DMEnums.GUIDState.OK) {
                                    invalidGuid = true
                                    finished = true
                                    return@withContext
                                }
                            }

                            // Awaited here rather than earlier, so the request overlaps the GUID
                            // checks. The upload always happens before the queue replay.
                            val isNeedUploadDeviceData = needUploadDeviceDataDeferred.await()
                            if (isNeedUploadDeviceData) {
                                val response = RestUtilsWrapper.uploadDeviceDatabase()
                                // Only an explicit false is logged; a null body passes silently.
                                // In both cases the sync continues.
                                if (response.responseBody == false) {
                                    ExceptionModel.logException(DMEnums.ExceptionSource.UNKNOWN, "Не удалось выгрузить базу с устройства")
                                }
                            }

                            // The queue replay runs first, then the three GPS stacks, then the Z
                            // reports. syncData catches its own exceptions, so the later steps
                            // still run after a queue failure.
                            syncData()
                            gpsStackSyncInteractor.syncGPSStack()
                            gpsStackSyncInteractor.syncGPSDeliveryStack()
                            gpsStackSyncInteractor.syncGPSSellerStack()
                            zReportSyncInteractor.sync()
                        }
                    }

                    finished = true
                } catch (e: Exception) {
                    // Any exception here ends the pass, and finished is reset so the next call can
                    // start again.
                    e.printStackTrace()
                    ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, e)
                    finished = true
                }
            }
        }
    }

    /** Синхронизация очереди */
    private suspend fun syncData() {

        try {
            // sortedBy is stable, so entries with the same operation order keep the order returned
            // by getList.
            val syncStackList = syncStackLocalRepo.getList().sortedBy { it.operation.order }

            if (syncStackList.isNotEmpty()) {
                // Each entry is logged as, for example,
                // "[operation,id=5,t=table,f=field,timestamp]", and the entries are joined with ",
                // ".
                val stackDesc = syncStackList.joinToString { "[${it.operation},id=${it.key_ID},t=${it.tableName},f=${it.field},${it.timestamp}]" }
                LogManager.writeLogIfNeed(LogTag.SYNC, "Start sync: $stackDesc")
            }

            // Entries with a null operation or tableName are skipped and stay in the queue.
            syncStackList.forEach {  syncStack ->

                if (syncStack.operation != null && syncStack.tableName != null) {
                    // A table with no branch here is not sent, but its stack result is still
                    // checked below.
                    when (syncStack.tableName) {
                        SQLiteDB.TABLE_Deliveries -> deliverySyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_DeliveryDetails -> deliveriesDetailSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_DeliveryDetailBarcodes -> deliveriesDetailBarcodesSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_DeliveryPayments -> deliveryPaymentSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_DeliveryRefunds -> deliveryRefundSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_DeliveryRefundDetails -> deliveryRefundDetailSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_DeliveryRefundPayments -> deliveryRefundPaymentSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_DeliveryRefundDetailBarcodes -> deliveryRefundDetailsBarcodeSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_DeliveryTasks -> deliveryTaskSyncInteractor.sync(syncStack)

                        SQLiteDB.TABLE_Orders -> orderSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_OrderDetails -> orderDetailSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_OrderComplexDetails -> orderComplexDetailSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_OrderDetailsBarcode -> orderDetailBarcocdeSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_OrderPayments -> orderPaymentSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_OrderRefunds -> orderRefundSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_OrderRefundDetails -> orderRefundDetailSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_OrderRefundDetailsBarcode -> orderRefundDetailsBarcodeSyncInteractor.sync(syncStack)
                        SQLiteDB.TABLE_OrderRefundPayments -> orderRefundPaymentsSyncInteractor.sync(syncStack)

                        SQLiteDB.TABLE_KKMSessions -> kkmSyncInteractor.sync(syncStack)
                    }

                    // The outcome is looked up by the entry's timestamp. False or null keeps the
                    // entry, so it is retried on the next pass.
                    val operationResult = syncStackInteractor.getSyncStack(syncStack.timestamp)

                    if (operationResult == true) {
                        // Удаляем из очереди только после выполнения операции
                        syncStackLocalRepo.delete(syncStack)
                    }
                }
            }

        } catch (e: Exception) {
            // One failing entry stops the remaining ones for this pass; they stay queued for the
            // next pass.
            ExceptionModel.logException(DMEnums.ExceptionSource.SYNC, e)
            e.printStackTrace()
        }
    }

    /**
     * Returns the GUID state from the SOAP or REST delivery repository, chosen by
     * Settings.SERVICE_TYPE; doServerSync proceeds only on OK.
     */
    suspend fun checkDeliveryDevice(): DMEnums.GUIDState =
        withContext(Dispatchers.IO){
            return@withContext if (Settings.SERVICE_TYPE != "REST") {
                return@withContext deliveryDeviceSoapRepo.checkDeliveryDevice()
            } else {
                return@withContext deliveryDeviceRestRepo.checkDeliveryDevice()
            }
        }

    /**
     * Returns the GUID state from the SOAP or REST seller repository, chosen by
     * Settings.SERVICE_TYPE; doServerSync proceeds only on OK.
     */
    suspend fun checkSellerDevice(): DMEnums.GUIDState =
        withContext(Dispatchers.IO) {
            return@withContext if (Settings.SERVICE_TYPE != "REST") {
                return@withContext sellerDeviceSoapRepo.CheckSellerDevice()
            } else {
                return@withContext sellerDeviceRestRepo.checkSellerDevice()
            }
        }

    /**
     * Clears the current user's queued entries through the repository. It runs on the caller's
     * thread and takes no part in the running flag.
     */
    fun deleteSyncForCurrentUser() {

        syncStackLocalRepo.deleteAllForCurrentUser()

    }
}
