/*
 * Holds one delivery order in `currentDelivery` and exposes reads and edits of it to the screen,
 * mostly by delegating to `DeliveryOrderDetailsInteractor` for local database work.
 * `currentDelivery` is `lateinit`, so it must be assigned before any method here runs. Most edit
 * operations follow one sequence: post a `ShowWaitingDialog` event, switch to the IO dispatcher,
 * change a field on `currentDelivery`, persist it, queue a `SyncStack` record unless the demo
 * database is in use, call `setStartedAtIfNeeded`, and return true or false. UI notifications
 * travel through the `event` LiveData. `state` guards a server refresh: `updateDeliveryFromServer`
 * sets it to `LOADING`, and `checkIsCanUpdateDelivery` reads it.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.LatLngWrapper
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.interactors.ParseGs1AiTagsUseCase
import com.galnodex.datamobile.trade.interactors.ParseGs1TagsToStringUseCase
import com.galnodex.datamobile.trade.interactors.delivery.ActivityDeliveryOrderInteractor
import com.galnodex.datamobile.trade.interactors.delivery.DeliveryOrderDetailsInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.DeliveryDocsLoadRestInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import kotlin.coroutines.CoroutineContext

/**
 * ViewModel для детального просмотра и взаимодействия с заказом на доставку.
 *
 * Управляет состоянием UI, бизнес-логикой обновления, взаимодействием с внешними устройствами (ККМ)
 * и жизненным циклом заказа.
 */
class DeliveryDetailsViewModel : ViewModel(), CoroutineScope {

    /**
     * Tags that let the screen tell waiting dialogs apart. `TAKE_ORDER_DIALOG` is used by
     * `takeDelivery` and also by `loadDeliveryAddressLatLngNew`. `CANCEL_ROW_DIALOG` is used by
     * both `cancelRow` and `recancelRow`.
     */
    companion object {
        const val TAKE_ORDER_DIALOG = "TAKE_ORDER_DIALOG"
        const val CANCEL_ROW_DIALOG = "CANCEL_ROW_DIALOG"
    }

    // region Domain State & LiveData

    /** Текущий активный заказ на доставку */
    lateinit var currentDelivery: Delivery

    /**
     * Stays null until `takeDelivery` runs its device check, which happens only when
     * `Settings.USE_DEMO_DB` is false. After that it holds the last state returned by
     * `checkDeliveryDevice`.
     */
    var licenseState: DMEnums.GUIDState? = null
        private set

    /** Количество отмененных позиций в заказе */
    var qtyCanceledArts: Int = 0
        /**
         * Written only by `initQtyCanceledArts`, so it reads 0 until that method has been called
         * for the current delivery.
         */
        private set

    // endregion

    enum class State {
        IDLE,
        LOADING
    }

    /**
     * Blocks started with `launch` run on the main thread. `SupervisorJob` keeps a failure in one
     * launched child from cancelling the other children of this scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onCleared() {
        // Cancels the scope's job, which stops any `launch` blocks still running from
        // `checkIsCanUpdateDelivery` or `updateDeliveryFromServer` once the ViewModel is
        // discarded.
        cancel()
        super.onCleared()
    }

    // region Dependencies
    /**
     * Интерактор для работы с детальной информацией о заказе.
     */
    internal val interactor: DeliveryOrderDetailsInteractor =
        DeliveryOrderDetailsInteractor()

    /**
     * Интерактор для работы с заказами.
     */
    private val activityInteractor: ActivityDeliveryOrderInteractor =
        ActivityDeliveryOrderInteractor()

    /**
     * Used only by `updateDeliveryFromServer` to fetch the delivery document from the server by
     * its server ID.
     */
    private val remoteInteractor = DeliveryDocsLoadRestInteractor()

    /**
     * Wraps the GS1 AI tag parser. `parseGs1TagsFromBarcode` uses it to turn a scanned barcode
     * into a string.
     */
    private val parseGs1TagsToStringUseCase = ParseGs1TagsToStringUseCase(ParseGs1AiTagsUseCase())

    // endregion

    var state: State = State.IDLE
        /**
         * Only this class changes `state`, so outside code can read the loading flag but cannot
         * reset it.
         */
        private set

    // region UI State

    /** Потокобезопасное событие для отображения диалогов и результатов операций */
    private val _event = MutableLiveData<Event>()
    /**
     * Read-only view of `_event`. Observers receive the values posted by `sendEvent`.
     */
    val event: LiveData<Event>
        get() = _event

    /**
     * Every event reaches the screen through `sendEvent`. `Failed` at this level is emitted only
     * when GS1 parsing fails.
     */
    sealed class Event {

        /**
         * Emitted at the start of each business operation through `showWaiting`. The tag in `data`
         * identifies which operation is running.
         */
        data class ShowWaitingDialog(val data: DialogData) : Event()

        /**
         * A refresh emits `Starting` followed by either `Success` or `Failed`. `IsCanUpdate` comes
         * separately, from `checkIsCanUpdateDelivery`.
         */
        sealed class UpdateFromServer : Event() {
            object Starting : UpdateFromServer()
            object Success : UpdateFromServer()
            data class Failed(val failure: Failure) : UpdateFromServer()
            data class IsCanUpdate(val value: Boolean) : UpdateFromServer()
        }

        data class Failed(val failure: Failure) : Event()
    }

    /**
     * `message` and `buttonText` are string resource IDs, not text. Every call in this class
     * leaves `title` null.
     */
    data class DialogData(
        val title: String?,
        val message: Int?,
        val buttonText: Int?,
        val tag: String?,
    )

    // endregion

    // region Public Domain Methods

    /**
     * Устанавливает время начала выполнения заказа, если оно еще не установлено.
     */
    internal fun setStartedAtIfNeeded() {
        /**
         * Called after each successful local write, so any edit to the order can record its start
         * time.
         */
        interactor.setDeliveryStartedAtIfNeeded(currentDelivery)
    }

    /**
     * Инициализирует счетчик отмененных позиций для текущего заказа.
     */
    fun initQtyCanceledArts() {
        // Takes its count from the database for `currentDelivery`. The result is cached in
        // `qtyCanceledArts` and is not refreshed automatically.
        qtyCanceledArts = interactor.getQtyCanceledArts(currentDelivery)
    }

    /**
     * Возвращает список строк заказа.
     */
    fun getDeliveryDetailList(): ArrayList<DeliveryDetail> =
        interactor.getDeliveryDetailList(currentDelivery)

    /**
     * Возвращает артикул по ID на сервере.
     */
    fun getArtByServerID(artServerId: Int) = interactor.getArtByServerID(artServerId)

    /**
     * Ищет характеристику артикула по имени в списке позиций.
     */
    fun getArtCharByName(deliveryDetails: List<DeliveryDetail>?, name: String) =
        interactor.getArtCharByName(deliveryDetails, name)

    /**
     * Возвращает список штрихкодов, привязанных к детали.
     */
    fun getDetailBarcodesListByDetailRowId(detailRowId: Int) =
        interactor.getDetailBarcodesListByDetailRowId(detailRowId)

    /**
     * Проверяет, требуется ли заполнение данных для уведомления.
     */
    fun isFillNotificationDataRequired(): Boolean {
        // True only when the chosen channel has no contact value: EMAIL with an empty email, or
        // SMS with an empty phone. Any other notification type returns false. Unlike
        // `isNotificationDataFilled`, this check ignores the settings and the cash register.
        return when (currentDelivery.clientNotificationType) {
            DMEnums.ClientNotificationType.EMAIL -> Utils.nullOrEmpty(currentDelivery.email)
            DMEnums.ClientNotificationType.SMS -> Utils.nullOrEmpty(currentDelivery.phoneToNotification)
            else -> false
        }
    }

    /**
     * Массово вставляет штрихкоды позиции.
     */
    fun insertDetailsBarcodeList(detailBarcodeList: List<DeliveryDetailsBarcode>?, newServerDetailID: Int) {
        // A null list does nothing. Each barcode is re-pointed to the new detail ID before insert.
        // The sync record uses the last autoincrement ID of the barcode table, so each insert must
        // come right before its own `insertSyncStack`. The records are queued as `CANCEL_DETAIL`,
        // whether or not the demo database is in use.
        detailBarcodeList?.forEach {
            it.deliveryDetailsId = newServerDetailID
            interactor.insertInDeliveryDetailsBarcode(it)
            interactor.insertSyncStack(
                SQLiteDB.TABLE_DeliveryDetailBarcodes, DMEnums.SyncStackOperations.CANCEL_DETAIL, "",
                SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryDetailBarcodes)
            )
        }
    }

    /**
     * Возвращает список отмеченных позиций по сканированиям (DataMatrix).
     */
    fun getDocScanMarkedItems() = interactor.getDocScanMarkedItems(currentDelivery)

    /**
     * Возвращает список характеристик артикула по штрих-коду.
     */
    fun getArtCharsByBarcode(barcode: String) = interactor.getArtCharsByBarcode(barcode)

    /**
     * Находит позицию документа, соответствующую характеристике артикула.
     */
    fun getDeliveryDetailByArtChar(
        deliveryDetails: List<DeliveryDetail>?,
        artChar: ArtChar?,
    ): DeliveryDetail? {
        // Linear search comparing with `==`, which calls `ArtChar.equals`. Returns the first
        // matching detail, or null when the list is null, empty, or has no match.
        for (detail in deliveryDetails ?: arrayListOf()) {
            if (detail.artChar == artChar) return detail
        }
        return null
    }

    /**
     * Записывает в базу данных детальную информацию об отсканированном штрихкоде.
     */
    fun insertScannedBarcode(deliveryDetailBarcode: DeliveryDetailsBarcode?) {
        // A null barcode is ignored: nothing is written and the start time is not set.
        deliveryDetailBarcode?.let {
            interactor.insertInDeliveryDetailsBarcode(it)
            setStartedAtIfNeeded()
            if (!Settings.USE_DEMO_DB)
                // The last autoincrement ID is read immediately after the insert so that it refers
                // to the barcode row just written.
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_DeliveryDetailBarcodes,
                    DMEnums.SyncStackOperations.INSERT, "",
                    SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryDetailBarcodes)
                )
        }
    }

    /**
     * Возвращает список наименований маркируемых позиций, которые мы обязаны отсканировать.
     */
    fun getMarkedArtCharNames(
        deliveryDetails: List<DeliveryDetail>?,
        docScanMarkedItems: List<DocScanMarkedItem>,
    ): List<String> {
        // Lists marked articles whose DataMatrix codes are not yet all scanned. For each marked
        // detail, the scan items with the same `artChar` are collected, and the first one's code
        // count is compared with `qty - 1`. Example: with qty 3 and 2 codes, 2 >= 2, so the name
        // is listed; with 3 codes, 2 >= 3 is false, so it is not. A missing article counts as
        // unmarked.
        val markedArtCharNamesList = ArrayList<String>()
        for (deliveryDetail in deliveryDetails ?: arrayListOf()) {
            val art = interactor.getArtByServerID(deliveryDetail.artChar.artServerID)
            if ((art?.isMarked() ?: 0) > 0) {
                val docScanMarkedItemList = ArrayList<DocScanMarkedItem>()
                for (scanImItem in docScanMarkedItems) {
                    if (scanImItem.artChar == deliveryDetail.artChar) {
                        docScanMarkedItemList.add(scanImItem)
                    }
                }
                // Expects `docScanMarkedItems` to contain at least one entry for every marked
                // article in the details. Indexing `[0]` on an empty match list throws.
                if (deliveryDetail.qty - 1 >= docScanMarkedItemList[0].dataMatrixList.size) {
                    // A null article name is added as an empty string, so the list size still
                    // matches the number of incomplete articles.
                    markedArtCharNamesList.add(deliveryDetail.artChar.name ?: "")
                }
            }
        }
        return markedArtCharNamesList
    }

    /**
     * Проверяет возможность возврата средств в зависимости от фактических платежей.
     */
    fun checkRefundAvailable(): Boolean {
        // `factPay` sums every payment, including those also counted in `prepay` or `onCredit`.
        // Example: 500 prepaid, 200 with `typePay` 4 not prepaid, and 300 other give 1000 >= 700,
        // so the result is true. With no payments, 0 >= 0 is also true.
        var factPay = 0.0
        var prepay = 0.0
        var onCredit = 0.0
        val payments = interactor.getDeliveryReceivedPayments(currentDelivery)
        for (payment: DeliveryPayment in payments) {
            if (payment.isPrepayed) prepay += payment.value
            if (payment.typePay == 4 && !payment.isPrepayed) onCredit += payment.value
            factPay += payment.value
        }
        return factPay >= prepay + onCredit
    }

    // endregion

    // region Business Operations

    /**
     * Переводит документ заказа на доставку в состояние "В работе".
     */
    suspend fun takeDelivery(): Boolean {
        // The dialog event is posted before the switch to IO, so the screen can show progress
        // while the work runs.
        showWaiting(
            message = R.string.delivery_taking_order,
            button = R.string.res_cancel,
            tag = TAKE_ORDER_DIALOG,
        )

        return withContext(Dispatchers.IO) {

            // In demo mode the device licence check is skipped and the order is taken directly.
            if (!Settings.USE_DEMO_DB) {
                licenseState = interactor.checkDeliveryDevice()
                if (licenseState != DMEnums.GUIDState.OK) {
                    // Only `ERROR` triggers the error handler, which is run on the main thread.
                    // Any other state that is not `OK` returns false without any message.
                    if (licenseState == DMEnums.GUIDState.ERROR)
                        withContext(Dispatchers.Main) { takeDeliveryLicenseError() }
                    return@withContext false
                }
            }

            // Only an explicit false result stops the operation at this point.
            val result = interactor.takeDelivery(currentDelivery)
            if (result == false) return@withContext false

            // The flag is cleared in memory and then persisted. A failed write is only logged, so
            // taking the order still goes ahead.
            currentDelivery.isDetailsUpdated = false
            try {
                interactor.updateIsDetailsUpdated(currentDelivery)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The return value of `setDeliveryIsTaken` becomes the `withContext` result, and
            // therefore the result of `takeDelivery`.
            interactor.setDeliveryIsTaken(currentDelivery)
        }
    }

    /**
     * Отменяет позицию документа (полностью или частично).
     */
    suspend fun cancelRow(
        currentDetail: DeliveryDetail,
        qtyCancel: Double,
        deliveryReasonCancel: DeliveryReasonCancel,
        commentCancel: String,
        newServerDetailID: Int,
    ): Boolean {
        showWaiting(
            message = R.string.res_state_cancel_delivery_row,
            button = R.string.res_cancel,
            tag = CANCEL_ROW_DIALOG,
        )

        return withContext(Dispatchers.IO) {
            // The cancellation itself happens in `cancelRowOperation`, which receives this
            // ViewModel and runs on the IO dispatcher.
            cancelRowOperation(
                currentDetail,
                qtyCancel,
                this@DeliveryDetailsViewModel,
                commentCancel,
                deliveryReasonCancel,
                newServerDetailID,
            )
        }
    }

    /**
     * Отменяет отмену позиции документа (возвращает её в работу).
     *
     * @return true если операция успешна, иначе false
     */
    fun recancelRow(detail: DeliveryDetail): Boolean {
        // Not a suspend function, so the database work runs on the caller's thread.
        showWaiting(
            message = R.string.res_state_recancel_delivery_row,
            button = R.string.res_cancel,
            tag = CANCEL_ROW_DIALOG,
        )

        try {
            // The article is looked up even in demo mode, but it is only used inside the branch
            // below.
            val art = interactor.getArtByServerID(detail.artChar.artServerID)

            if (!Settings.USE_DEMO_DB) {
                // The detail is re-read by its local `innerID` so that the database row, including
                // its `serverID`, is used for the update and for the sync records.
                val updatingDetail = interactor.getDeliveryDetailByRowID(detail.innerID)
                interactor.recancelDetail(updatingDetail)

                // Barcodes are restored only for marked articles. Their sync record is keyed by
                // the detail's `serverID`, not by a barcode row ID.
                if ((art?.isMarked() ?: 0) > 0) {
                    interactor.recancelDetailBarcodes(updatingDetail)
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_DeliveryDetailBarcodes,
                        DMEnums.SyncStackOperations.RECANCEL_DETAIL, "",
                        updatingDetail.serverID,
                    )
                }
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_DeliveryDetails,
                    DMEnums.SyncStackOperations.RECANCEL_DETAIL, "",
                    updatingDetail.serverID,
                )

                // In demo mode nothing is written and the start time is not set, yet the method
                // still returns true.
                setStartedAtIfNeeded()
            }
            return true
        } catch (e: Exception) {
            // Any exception shows an error with its message and produces false.
            Utils.showError(Utils.getResourcesString(R.string.res_error_cancel_item_from_delivery),
                e.message)
            return false
        }
    }

    /**
     * Загружает координаты адреса доставки.
     */
    suspend fun loadDeliveryAddressLatLngNew(context: Context): LatLngWrapper {
        // Shares its dialog tag with `takeDelivery`. The lookup runs in
        // `loadDeliveryAddressLatLngOperation` on the IO dispatcher.
        showWaiting(
            message = R.string.res_state_getting_lat_lng,
            button = R.string.res_cancel,
            tag = TAKE_ORDER_DIALOG,
        )

        return withContext(Dispatchers.IO) {
            loadDeliveryAddressLatLngOperation(context, this@DeliveryDetailsViewModel)
        }
    }

    /**
     * Обновляет документный статус заказа.
     */
    fun updateDeliveryDocStatus(docStatus: DocStatus): Boolean {
        // Not a suspend function, so the status write runs on the caller's thread.
        showWaiting(
            message = R.string.res_state_updating,
            button = R.string.res_cancel,
            tag = "UpdateDeliveryDocStatusDialog",
        )

        var result = false

        try {
            // `currentDelivery` is changed before the write, so if persisting throws it still
            // holds the new status even though false is returned.
            currentDelivery.docStatus = docStatus
            activityInteractor.updateDeliveryDocStatus(currentDelivery)

            if (!Settings.USE_DEMO_DB) {
                // The sync record names the single changed field, so only the document status is
                // queued for upload.
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Deliveries,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_DELIVERY_DOC_STATUS,
                    currentDelivery.serverID
                )
            }

            setStartedAtIfNeeded()
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
            result = false
        }

        return result
    }

    /**
     * Обновляет статус оплаты заказа.
     */
    suspend fun updateDeliveryPayStatus(payStatus: PayStatus?): Boolean {
        // A null `payStatus` is stored as given. The persistence and sync steps are the same as
        // for the document status.
        showWaiting(
            message = R.string.res_state_updating,
            button = R.string.res_cancel,
            tag = "UpdateOrderPayStatusDialog",
        )

        return withContext(Dispatchers.IO) {
            var result = false

            try {
                currentDelivery.payStatus = payStatus
                activityInteractor.updateDeliveryPayStatus(currentDelivery)

                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_Deliveries,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_DELIVERY_PAY_STATUS,
                        currentDelivery.serverID
                    )
                }

                setStartedAtIfNeeded()
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showError(Utils.getResourcesString(R.string.res_error_order_update_info), e.message)
                result = false
            }

            result
        }
    }

    /**
     * Обновляет тип уведомления о статусе заказа для клиента.
     */
    suspend fun updateClientNotificationType(clientNotificationType: DMEnums.ClientNotificationType): Boolean {
        // Failures here show a generic error dialog and are not printed to the log.
        showWaiting(
            message = R.string.res_state_updating,
            button = R.string.res_cancel,
            tag = "UpdateClientNotificationTypeDialog",
        )

        return withContext(Dispatchers.IO) {
            try {
                currentDelivery.clientNotificationType = clientNotificationType
                // After this write, `isFillNotificationDataRequired` and
                // `isNotificationDataFilled` judge against the new channel.
                interactor.updateDeliveryClientNotificationType(currentDelivery)

                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_Deliveries,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_DELIVERY_CLIENT_NOTIFICATION_TYPE,
                        currentDelivery.serverID
                    )
                }

                setStartedAtIfNeeded()
                true
            } catch (e: Exception) {
                Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
                false
            }
        }
    }

    /**
     * Обновляет способ оплаты заказа.
     */
    suspend fun updateDeliveryTypePay(typePay: DMEnums.TypePay?): Boolean {
        // Failures are only logged. No error dialog is shown, so the caller must handle a false
        // result.
        showWaiting(
            message = R.string.res_state_updating,
            button = R.string.res_cancel,
            tag = "UpdateDeliveryInfoDialog",
        )

        return withContext(Dispatchers.IO) {
            var result = false

            try {
                currentDelivery.typePay = typePay
                interactor.updateDeliveryTypePay(currentDelivery)

                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_Deliveries,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_DELIVERY_TYPE_PAY,
                        currentDelivery.serverID
                    )
                }

                setStartedAtIfNeeded()
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
                result = false
            }

            result
        }
    }

    /**
     * Обновляет адрес доставки для текущего заказа.
     */
    suspend fun updateDeliveryAddress(addr: String?): Boolean {
        // Same sequence as the other field updates, with the address sync field. A failure is only
        // logged.
        showWaiting(
            message = R.string.res_state_updating,
            button = R.string.res_cancel,
            tag = "UpdateDeliveryInfoDialog",
        )

        return withContext(Dispatchers.IO) {
            var result = false

            try {
                currentDelivery.address = addr
                interactor.updateDeliveryAddress(currentDelivery)

                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_Deliveries,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_DELIVERY_ADDRESS,
                        currentDelivery.serverID
                    )
                }

                setStartedAtIfNeeded()
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
                result = false
            }

            result
        }
    }

    /**
     * Обновляет номер телефона для SMS-уведомления клиента.
     */
    suspend fun updateDeliveryPhone(phone: String?): Boolean {
        // Stores the phone used for SMS notification, the value checked when the SMS channel is
        // selected.
        showWaiting(
            message = R.string.res_state_updating,
            button = R.string.res_cancel,
            tag = "UpdateDeliveryInfoDialog",
        )

        return withContext(Dispatchers.IO) {
            var result = false

            try {
                currentDelivery.phoneToNotification = phone
                interactor.updateDeliveryPhone(currentDelivery)

                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_Deliveries,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_DELIVERY_PHONE,
                        currentDelivery.serverID
                    )
                }

                setStartedAtIfNeeded()
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
                result = false
            }

            result
        }
    }

    /**
     * Обновляет адрес электронной почты для email-уведомления клиента.
     */
    suspend fun updateDeliveryEmail(email: String?): Boolean {
        // Stores the email used for email notification, the value checked when the EMAIL channel
        // is selected.
        showWaiting(
            message = R.string.res_state_updating,
            button = R.string.res_cancel,
            tag = "UpdateDeliveryInfoDialog",
        )

        return withContext(Dispatchers.IO) {
            var result = false

            try {
                currentDelivery.email = email
                interactor.updateDeliveryEmail(currentDelivery)

                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_Deliveries,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_DELIVERY_EMAIL,
                        currentDelivery.serverID
                    )
                }

                setStartedAtIfNeeded()
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
                result = false
            }

            result
        }
    }

    /**
     * Обновляет комментарий к заказу.
     */
    suspend fun updateDeliveryComment(comment: String?): Boolean {
        // Same sequence as the other field updates, with the comment sync field. A failure is only
        // logged.
        showWaiting(
            message = R.string.res_state_updating,
            button = R.string.res_cancel,
            tag = "UpdateDeliveryInfoDialog",
        )

        return withContext(Dispatchers.IO) {
            var result = false

            try {
                currentDelivery.comment = comment
                interactor.updateDeliveryComment(currentDelivery)

                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_Deliveries,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_DELIVERY_COMMENT,
                        currentDelivery.serverID
                    )
                }

                setStartedAtIfNeeded()
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
                result = false
            }

            result
        }
    }

    /**
     * Добавляет фотографию к заказу.
     */
    suspend fun addDeliveryPhoto(photoName: String): Boolean {
        // Nothing is written to the delivery row here. The photo name travels only as the field
        // argument of a `TAKE_PHOTO` sync record, so in demo mode the method just sets the start
        // time and returns true.
        showWaiting(
            message = R.string.res_state_delivery_sending_photo,
            button = R.string.res_cancel,
            tag = "UpdateDeliveryInfoDialog",
        )

        return withContext(Dispatchers.IO) {
            var result = false

            try {
                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_Deliveries,
                        DMEnums.SyncStackOperations.TAKE_PHOTO, photoName,
                        currentDelivery.serverID
                    )
                }

                setStartedAtIfNeeded()
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
                result = false
            }

            result
        }
    }

    /**
     * Устанавливает или снимает признак фиксации заказа.
     */
    suspend fun fixDelivery(isFixed: Boolean): Boolean {
        // The result comes from `setDeliveryIsFixed`. This method queues no sync record of its
        // own.
        showWaiting(
            message = R.string.res_state_delivery_do_fix,
            button = R.string.res_cancel,
            tag = "FixTask",
        )

        return withContext(Dispatchers.IO) {
            var result = false

            try {
                currentDelivery.isFixed = isFixed
                result = interactor.setDeliveryIsFixed(currentDelivery)

                setStartedAtIfNeeded()
            } catch (e: Exception) {
                e.printStackTrace()
                result = false
            }

            result
        }
    }

    /**
     * Отменяет заказ.
     */
    fun cancelDelivery(isCanceled: Boolean, cancelReason: String): Boolean {
        // Not a suspend function. The sync record is queued before the new flag and reason are set
        // and persisted. The result is whatever `setDeliveryIsCanceled` returns.
        showWaiting(
            message = R.string.res_dialog_state_cancel_doc,
            button = R.string.res_cancel,
            tag = "CancelDoc",
        )

        var result = false

        try {
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Deliveries,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_DELIVERY_IS_CANCELED,
                    currentDelivery.serverID
                )
            }

            currentDelivery.isCanceled = isCanceled
            currentDelivery.reasonCancel = cancelReason
            result = interactor.setDeliveryIsCanceled(currentDelivery)

            setStartedAtIfNeeded()
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        }

        return result
    }

    /**
     * Получение списка пользователей службы доставки для смены ответственного по заказу
     */
    suspend fun getDeliveryUsers(): ArrayList<User>? {
        // Returns null if loading the users throws, so the caller must treat null as a failure.
        showWaiting(
            message = R.string.res_state_get_users,
            button = R.string.res_cancel,
            tag = "GetDeliveryUsers",
        )
        return withContext(Dispatchers.IO) {
            var result: ArrayList<User>? = null
            try {
                result = interactor.getDeliveryUsersForChangeOwner()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return@withContext result
        }
    }

    /**
     * Сменить ответственного по заказу
     */
    suspend fun changeOwner(user: User?): Boolean {
        // When the demo database is off, a null `user` makes `user!!` throw inside the `try`, and
        // the method returns false with nothing changed.
        showWaiting(
            message = R.string.res_state_delivery_changing_user,
            button = R.string.res_cancel,
            tag = "ChangeOwner",
        )

        return withContext(Dispatchers.IO) {
            try {
                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_Deliveries,
                        DMEnums.SyncStackOperations.CHANGE_OWNER,
                        SyncStack.FIELD_DELIVERY_CHANGE_OWNER,
                        currentDelivery.serverID, user!!.serverID
                    )
                }
                // After the owner change is queued, the delivery is marked deleted locally and
                // drops out of this user's orders.
                currentDelivery.isDeleted = true
                interactor.updateIsDeleted(currentDelivery)
                setStartedAtIfNeeded()
                return@withContext true
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext false
            }
        }
    }

    /**
     * While a refresh is in progress this answers false without the check. Otherwise
     * `isCanUpdateOrder` runs on the IO dispatcher. The answer is delivered as an `IsCanUpdate`
     * event.
     */
    fun checkIsCanUpdateDelivery() {
        launch {
            val isCanUpdate = if (state == State.LOADING) false
            else withContext(Dispatchers.IO) { isCanUpdateOrder(this@DeliveryDetailsViewModel) }

            sendEvent(Event.UpdateFromServer.IsCanUpdate(value = isCanUpdate))
        }
    }

    /**
     * Runs in this ViewModel's scope on the main dispatcher. The sequence is: set `LOADING`, emit
     * `Starting`, load the document by `serverID`, then emit the outcome.
     */
    fun updateDeliveryFromServer() {
        launch {
            state = State.LOADING
            sendEvent(Event.UpdateFromServer.Starting)

            val serverID = currentDelivery.serverID
            val result = remoteInteractor.loadDeliveryDocDirectly(serverID)

            if (result) {
                // After a successful load, the order is re-read from the local database by the
                // same `serverID` and replaces the `currentDelivery` object. If it is not found
                // locally, `NotFoundInLocal` is emitted. A failed load emits
                // `NotLoadedFromServer`.
                interactor.getDeliveryByServerId(
                    currentDelivery.serverID
                )?.let {
                    currentDelivery = it
                    sendEvent(Event.UpdateFromServer.Success)
                } ?: sendEvent(Event.UpdateFromServer.Failed(Failure.Delivery.UpdateFromServer.NotFoundInLocal))
            } else sendEvent(Event.UpdateFromServer.Failed(Failure.Delivery.UpdateFromServer.NotLoadedFromServer))

            // Reached on every branch that does not throw, so the `LOADING` flag is cleared after
            // both success and failure.
            state = State.IDLE
        }
    }

    // endregion

    // region Delivery Notifications

    fun isNotificationDataFilled(): Boolean {
        // Notification data is required when settings request it at checkout, or when the current
        // cash register needs it.
        val requestUserData = Settings.REQUEST_USER_DATA_ON_CHECKOUT
                || DM_KKM.getCurrentKKM()?.isNotificationRequired() == true

        // When required, `NOT` counts as unfilled, EMAIL and SMS need their contact, and any other
        // type passes. Example: SMS with an empty phone returns false. When not required, the
        // result is always true.
        if (requestUserData) {
            return when (currentDelivery.clientNotificationType) {
                DMEnums.ClientNotificationType.NOT -> false
                DMEnums.ClientNotificationType.EMAIL -> !Utils.nullOrEmpty(currentDelivery.email)
                DMEnums.ClientNotificationType.SMS -> !Utils.nullOrEmpty(currentDelivery.phoneToNotification)
                else -> true
            }
        }
        return true
    }

    /**
     * On a parse failure, a `Failed` event is posted and null is returned. On success, the parsed
     * string is returned.
     */
    fun parseGs1TagsFromBarcode(barcode: String): String? {
        return when (val result = parseGs1TagsToStringUseCase.execute(ParseGs1TagsToStringUseCase.Params(barcode))) {
            is Either.Left -> {
                sendEvent(Event.Failed(result.a))
                null
            }

            is Either.Right -> result.b
        }
    }

    // endregion

    // region Private Methods

    private fun showWaiting(
        title: String? = null,
        message: Int?,
        button: Int?,
        tag: String?,
    ) {
        // Wraps the dialog fields in `DialogData`. `title` defaults to null because no caller
        // passes one.
        sendEvent(
            Event.ShowWaitingDialog(
                DialogData(
                    title = title,
                    message = message,
                    buttonText = button,
                    tag = tag,
                )
            )
        )
    }

    /**
     * `postValue` may be called from the IO dispatcher. LiveData keeps only the latest value
     * posted before the main thread runs, so two quick events, such as `Starting` and then
     * `Success`, can reach the observer as just the last one.
     */
    private fun sendEvent(event: Event) { _event.postValue(event) }

    // endregion

}
