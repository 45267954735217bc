/*
 * Backs the screen for a delivery refund document. It holds the current DeliveryRefund, edits its
 * fields, and saves it with its detail lines, barcodes and photos through RefundDetailsInteractor.
 * Unless the demo database is in use, each change is also queued in the sync stack for the server.
 * currentDeliveryRefund must be assigned before any other member is used, since nearly every
 * method reads it, and most edits end with setStartedAtIfNeeded. Slow work runs on IO, and waiting
 * dialogs, reload progress and failures reach the UI as Event values posted to one LiveData.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.location.Geocoder

import com.google.android.gms.maps.model.LatLng
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings.REQUEST_USER_DATA_ON_CHECKOUT
import com.galnodex.datamobile.trade.common.Settings.USE_DEMO_DB
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ClientNotificationType
import com.galnodex.datamobile.trade.common.helpers.DMEnums.DeliveryRefundViewMode
import com.galnodex.datamobile.trade.common.helpers.DMEnums.GUIDState
import com.galnodex.datamobile.trade.common.helpers.DMEnums.NDS
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SyncStackOperations
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypePay
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB.TABLE_DeliveryRefundDetails
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB.TABLE_DeliveryRefunds
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Art
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.interactors.ParseGs1AiTagsUseCase
import com.galnodex.datamobile.trade.interactors.ParseGs1TagsToStringUseCase
import com.galnodex.datamobile.trade.interactors.delivery.RefundDetailsInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.DeliveryDocsLoadRestInteractor

import java.io.File

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines launched here run on the main dispatcher under a SupervisorJob, so one failed child
 * does not cancel the others; blocking work is moved to IO with withContext.
 */
class DeliveryRefundDetailsViewModel : ViewModel(), CoroutineScope {

    // region OVERRIDE
    override val coroutineContext: CoroutineContext =
        Dispatchers.Main + SupervisorJob()

    override fun onCleared() {
        super.onCleared()
        // Cancelling the Job cancels every coroutine still running from launch, such as a pending
        // server reload, once the ViewModel is cleared.
        coroutineContext[Job]?.cancel()
    }
    // endregion OVERRIDE

    // region FIELDS
    lateinit var currentDeliveryRefund: DeliveryRefund

    val interactor = RefundDetailsInteractor()
    private val remoteInteractor = DeliveryDocsLoadRestInteractor()
    private val parseGs1TagsToStringUseCase = ParseGs1TagsToStringUseCase(ParseGs1AiTagsUseCase())


    /**
     * LOADING while updateDeliveryRefundFromServer runs; checkIsCanUpdateDeliveryRefund reports
     * false during that time. Only this class can set it.
     */
    var state: State = State.IDLE
        private set

    /**
     * Result of the last delivery-device check in takeRefund; stays null until that check runs and
     * is not set when the demo database is in use.
     */
    var licenseState: GUIDState? = null
        private set

    /**
     * Events are sent with postValue, so they may come from any thread; LiveData keeps only the
     * latest value, so two events posted before the main thread delivers them can collapse into
     * the last one.
     */
    private val _event: MutableLiveData<Event> = MutableLiveData()
    val event: LiveData<Event>
        get() = _event
    // endregion FIELDS

    fun setStartedAtIfNeeded() {
        // Called after most changes to the refund so the interactor can record when work on the
        // document began; whether a value is written is decided there.
        interactor.setDeliveryStartedAtIfNeeded(currentDeliveryRefund)
    }

    fun getArtByServerId(artServerID: Int): Art? {
        return interactor.getArtByServerId(artServerID)
    }

    fun getArtCharByBarcode(barcode: String): ArtChar? {
        return interactor.getArtCharByBarcode(barcode)
    }

    /**
     * Each read queries the interactor again for the current refund; the list is not cached.
     */
    val deliveryDetailsBarcodeList: ArrayList<DocScanMarkedItem>
        get() = interactor.getDeliveryDetailsBarcodeList(currentDeliveryRefund)

    /**
     * mode is passed straight through to choose which detail lines are returned.
     */
    fun getDeliveryRefundDetailList(mode: DeliveryRefundViewMode): ArrayList<DeliveryRefundDetail> {
        return interactor.getDeliveryRefundDetailList(currentDeliveryRefund, mode)
    }

    // region METHODS : Saved in database
    suspend fun insertDeliveryRefundAndDetails(
        refundDetailList: ArrayList<DeliveryRefundDetail>,
        refundDetailBarcodesList: ArrayList<DeliveryRefundDetailsBarcode>,
        refundTempPhotoDirectory: String,
        photoFileNames: MutableList<String>
    ) {
        // All database writes below run on the IO dispatcher; the caller's coroutine resumes when
        // they finish.
        withContext(Dispatchers.IO) {

            val isInsert: Boolean
            // A refund with no positive local id, or one whose check was already printed, is
            // written as a new row; otherwise the existing row is updated. Example: innerID 0
            // gives an insert; innerID 15 with isCheckPrinted true also gives an insert as a new
            // document.
            if (currentDeliveryRefund.innerID <= 0 || currentDeliveryRefund.isCheckPrinted) {
                isInsert = true

                // Возврат отсутствует в базе
                currentDeliveryRefund.isCheckPrinted = false
                // The new copy starts unprinted and not yet unloaded.
                currentDeliveryRefund.isUnloaded = false
                currentDeliveryRefund.innerID = interactor.insertRefund(currentDeliveryRefund)
                currentDeliveryRefund.innerID = currentDeliveryRefund.innerID
                // The number is built from the local id just returned, e.g. innerID 42 gives
                // "DMDR-42".
                currentDeliveryRefund.number = "DMDR-" + currentDeliveryRefund.innerID

            } else {
                isInsert = false
            }

            // Проставить дату начала дополнения реализации
            interactor.updateRefundById(currentDeliveryRefund)
            setStartedAtIfNeeded()
            interactor.updateRefundComment(currentDeliveryRefund)

            // With the demo database nothing is queued for the server. The first entry records the
            // whole row as inserted or updated; the second queues the comment field separately.
            if (!USE_DEMO_DB) {
                interactor.insertSyncStack(
                    TABLE_DeliveryRefunds,
                    if (isInsert) SyncStackOperations.INSERT else SyncStackOperations.UPDATE,
                    "",
                    currentDeliveryRefund.innerID
                )
                interactor.insertSyncStack(
                    TABLE_DeliveryRefunds,
                    SyncStackOperations.UPDATE,
                    SyncStack.FIELD_DELIVERY_REFUND_COMMENT,
                    currentDeliveryRefund.innerID
                )
            }

            // Detail lines with innerID 0 are new and take the id returned by the insert; the rest
            // are updated by their row id. Each gets a matching sync stack entry unless the demo
            // database is in use.
            for (detail in refundDetailList) {
                // Детали возврата
                if (detail.innerID == 0) {
                    detail.innerID = interactor.insertInDBDeliveryRefundDetail(detail)
                    if (!USE_DEMO_DB) {
                        interactor.insertSyncStack(
                            TABLE_DeliveryRefundDetails,
                            SyncStackOperations.INSERT,
                            "",
                            detail.innerID
                        )
                    }
                } else {
                    interactor.updateInDBByRowIDDeliveryRefundDetail(detail)
                    if (!USE_DEMO_DB)
                        interactor.insertSyncStack(
                            TABLE_DeliveryRefundDetails,
                            SyncStackOperations.UPDATE,
                            "",
                            detail.innerID
                        )
                }

                // По первичному ключу возврата присвоить внутренний ID детали возврата
                val filtredList = ArrayList<DeliveryRefundDetailsBarcode>()
                // Barcodes are matched to a detail by the article characteristic's server id, then
                // stamped with the detail's local id so they are saved linked to it. If two
                // details share a characteristic, the later detail in the list sets the link on
                // those barcodes.
                for (barcode in refundDetailBarcodesList) {
                    if (barcode.artCharId == detail.artChar.serverID) filtredList.add(barcode)
                }
                for (barcode in filtredList) {
                    barcode.deliveryRefundDetailsId = detail.innerID
                }
            }
            // Сохранить штрихкоды возврата
            insertDeliveryRefundDetailsBarcode(refundDetailBarcodesList)

            // Runs after the refund id is final, because the photo folder and the photo sync
            // entries are keyed by innerID.
            addDeliveryRefundPhotos(refundTempPhotoDirectory, photoFileNames)
        }
    }

    /**
     * The folder is renamed first so the files sit under the refund id's folder before their sync
     * entries are queued.
     */
    fun addDeliveryRefundPhotos(refundTempPhotoDirectory: String, photoFileNames: MutableList<String>){
        renamePhotoDirectoryIfNeed(refundTempPhotoDirectory)
        addDeliveryRefundPhotos(photoFileNames)
    }
    private fun renamePhotoDirectoryIfNeed(tempPhotoDirectory: String){
        // Photos taken before the refund had an id sit in a folder with another name; when that
        // name differs from innerID, the folder is renamed to it. Example: folder "tmp" with
        // innerID 42 becomes "42". Nothing happens if the old folder does not exist, and the
        // result of renameTo is not checked.
        if (tempPhotoDirectory != currentDeliveryRefund.innerID.toString()) {
            val oldDir = File(Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND, tempPhotoDirectory)
            if (oldDir.exists()){
                oldDir.renameTo(File(Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND, currentDeliveryRefund.innerID.toString()))
            }
        }
    }

    /**
     * Each barcode is passed to the interactor in list order, then the start time is stamped once.
     */
    fun insertDeliveryRefundDetailsBarcode(deliveryRefundDetailBarcodeList: List<DeliveryRefundDetailsBarcode>) {
        // Сохранить штрихкоды возврата
        for (barcode in deliveryRefundDetailBarcodeList) {
            interactor.insertDeliveryRefundDetailBarcode(barcode)
        }

        // Проставить дату начала дополнения реализации
        setStartedAtIfNeeded()
    }
    // endregion METHODS : Saved in database

    private fun updateOrAddRefundDetailToList(
            refundDetailList: ArrayList<DeliveryRefundDetail>,
            docScanMarkedItems: ArrayList<DocScanMarkedItem>?,
            deliveryRefundDetail: DeliveryRefundDetail
    ) {
        // Merges a new detail into the in-memory lists. Every existing detail that matches gets
        // its quantity added, and matching scanned items get the quantity too. Only when no detail
        // matched is it appended, together with a DocScanMarkedItem made from it. Example: a line
        // with qty 2 and a new line with the same id, characteristic and price with qty 3 gives
        // one line with qty 5, nothing appended.
        var isUpdated = false
        if (!refundDetailList.isEmpty()) {

            for (realizationDetail in refundDetailList) {
                if (refundItemsComparator(realizationDetail, deliveryRefundDetail)) {
                    realizationDetail.qty += deliveryRefundDetail.qty
                    isUpdated = true
                }
            }
        }

        // Scanned items are updated regardless of isUpdated, so their quantity grows even when the
        // detail itself is then appended.
        if (docScanMarkedItems != null && !docScanMarkedItems.isEmpty()) {
            for (scannedBarcodeItem in docScanMarkedItems) {
                if (DocScanMarkedItem.CREATOR.compareWithDeliveryRefundDetail(scannedBarcodeItem, deliveryRefundDetail)) {
                    scannedBarcodeItem.qty += deliveryRefundDetail.qty
                }
            }
        }

        // The isEmpty check is covered by !isUpdated as well, since an empty list never sets it.
        if (refundDetailList.isEmpty() || !isUpdated) {
            refundDetailList.add(deliveryRefundDetail)
            docScanMarkedItems?.add(DocScanMarkedItem.CREATOR.deliveryRefundDetailsToDoc(deliveryRefundDetail))
        }
    }

    private fun refundItemsComparator(
            from: DeliveryRefundDetail,
            to: DeliveryRefundDetail
    ): Boolean {
        // Two details count as one line only when local id, characteristic server id and price all
        // match; a different price keeps them as separate lines.
        return from.innerID == to.innerID
                && from.artChar.serverID == to.artChar.serverID
                && from.price == to.price
    }

    /**
     * Turns chosen refund items into detail lines merged into refundDetailList and replaces
     * refundDetailBarcodesList with the given barcodes. Returns false when items is null, leaving
     * both lists untouched, or when an exception occurs, which is shown to the user; true
     * otherwise.
     */
    fun setRefundDetails(
            items: ArrayList<DocRefundChoicedItem>?,
            deliveryDetailsBarcode: ArrayList<DeliveryRefundDetailsBarcode>?,
            refundDetailList: ArrayList<DeliveryRefundDetail>,
            docScanMarkedItems: ArrayList<DocScanMarkedItem>?,
            refundDetailBarcodesList: ArrayList<DeliveryRefundDetailsBarcode>
    ): Boolean {

        try {

            if (items == null) return false

            for (item in items) {
                val deliveryRefundDetail = DeliveryRefundDetail()
                deliveryRefundDetail.artChar = item.artChar
                // The NDS rate arrives as a double and is mapped to the NDS enum.
                deliveryRefundDetail.nds = NDS.doubleToNDS(item.nds)
                deliveryRefundDetail.price = item.price
                deliveryRefundDetail.sumOfSale = item.sumOfSale
                // The quantity is the one the user selected for the item.
                deliveryRefundDetail.qty = item.selectedQty
                deliveryRefundDetail.percentOfSale = item.percentOfSale
                deliveryRefundDetail.deliveryRefund = currentDeliveryRefund

                updateOrAddRefundDetailToList(refundDetailList, docScanMarkedItems, deliveryRefundDetail)
            }


            // Проставить дату начала дополнения отгрузки
            setStartedAtIfNeeded()

            // The barcode list is replaced, not merged; a null deliveryDetailsBarcode leaves it
            // empty.
            refundDetailBarcodesList.clear()
            if (deliveryDetailsBarcode != null) {
                for (barcode in deliveryDetailsBarcode) {
                    refundDetailBarcodesList.add(barcode)
                }
            }

            return true

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                    Utils.getResourcesString(R.string.res_error),
                    e.message
            )
        }
        return false
    }

    /**
     * Marks the refund as taken. Outside demo mode the delivery device must first check as OK; any
     * other result returns false, with a network error shown only for ERROR. Then the details flag
     * is cleared and saved, the barcodes are stored, and the interactor's result is returned.
     */
    suspend fun takeRefund(refundDetailBarcodes: ArrayList<DeliveryRefundDetailsBarcode>): Boolean {
        if (!USE_DEMO_DB) {
            // Проверить устройство доставки
            licenseState = interactor.checkDeliveryDevice()

            if (licenseState != GUIDState.OK) {
                if (licenseState == GUIDState.ERROR) {
                    Utils.showError(Utils.getResourcesString(R.string.res_error_need_network))
                }
                // The refund itself has not been changed yet at this point.
                return false
            }

            // Взять доставку
            interactor.takeDeliveryRefund(currentDeliveryRefund)
        }

        // Проставить состояние: детали не обновлены
        currentDeliveryRefund.isDetailsUpdated = false
        // If saving the flag throws, false is returned before the barcodes are stored, while the
        // in-memory flag stays false.
        try {
            interactor.updateIsDetailsUpdated(currentDeliveryRefund)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // Сохранить штрихкоды возврата
        insertDeliveryRefundDetailsBarcode(refundDetailBarcodes)

        return interactor.setDeliveryRefundIsTaken(currentDeliveryRefund)
    }

    /**
     * Geocodes the refund address to one coordinate pair on IO after asking the UI to show a
     * waiting dialog. Returns null when nothing is found or the lookup throws; a null address is
     * looked up as an empty string.
     */
    suspend fun loadDeliveryAddressLatLng(context: Context): LatLng? {
        showWaiting(null, R.string.res_state_getting_lat_lng, R.string.res_cancel, "TAKE_ORDER_DIALOG")

        return withContext(Dispatchers.IO) {
            try {
                val geocoder = Geocoder(context)
                // Only the first match is requested, as maxResults is 1.
                val addressList = geocoder.getFromLocationName(currentDeliveryRefund.address ?: "", 1)

                if (addressList.isNullOrEmpty()) return@withContext null

                val latitude = addressList[0].latitude
                val longitude = addressList[0].longitude

                return@withContext LatLng(latitude, longitude)

            } catch (e: Exception) {
                e.printStackTrace()

                return@withContext null
            }
        }
    }

    /**
     * Changes only the in-memory refund; this method does not write it to the database.
     */
    fun updateDeliveryDocStatus(docStatus: DocStatus) {
        currentDeliveryRefund.docStatus = docStatus
        setStartedAtIfNeeded()
    }

    fun updateDeliveryPayStatus(payStatus: PayStatus) {
        currentDeliveryRefund.payStatus = payStatus
        setStartedAtIfNeeded()
    }

    /**
     * Like the other setters below, this changes only the in-memory refund and then stamps the
     * start time.
     */
    fun updateDeliveryTypePay(mTypePay: TypePay) {
        currentDeliveryRefund.typePay = mTypePay
        // Проставить дату начала доставки
        setStartedAtIfNeeded()
    }

    fun updateDeliveryAddress(value: String?) {
        currentDeliveryRefund.address = value
        // Проставить дату начала доставки
        setStartedAtIfNeeded()
    }

    fun updateDeliveryPhoneNumber(phoneNumber: String) {
        currentDeliveryRefund.phoneToNotification = phoneNumber

        // Проставить дату начала доставки
        setStartedAtIfNeeded()
    }

    fun updateDeliveryEmail(mValue: String?, beforeCheckout: Boolean) {
        currentDeliveryRefund.email = mValue
        // Проставить дату начала доставки
        setStartedAtIfNeeded()
    }

    fun updateDeliveryComment(value: String?) {
        currentDeliveryRefund.comment = value

        // Проставить дату начала доставки
        setStartedAtIfNeeded()
    }

    /**
     * Сохранить фотографии для объекта доставки
     */
    private fun addDeliveryRefundPhotos(fileNames: MutableList<String>) {

        // One sync stack entry is queued per file name, with the file name in the field slot; a
        // failure for one file is logged and the loop goes on. The start time is stamped only when
        // at least one entry was queued. In demo mode nothing happens.
        if (!USE_DEMO_DB) {
            var isSyncStackInsert = false
            for (fileName in fileNames) {
                try {
                    interactor.insertSyncStack(
                        TABLE_DeliveryRefunds,
                        SyncStackOperations.TAKE_PHOTO,
                        fileName,
                        currentDeliveryRefund.innerID
                    )
                    isSyncStackInsert = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if(isSyncStackInsert){
                // Проставить дату начала доставки
                setStartedAtIfNeeded()
            }
        }
    }

    /**
     * Always returns true; the flag is set only in memory.
     */
    fun fixRefund(isFixed: Boolean): Boolean {

        currentDeliveryRefund.isFixed = isFixed

        // Проставить дату начала доставки
        setStartedAtIfNeeded()
        return true
    }

    /**
     * Loads the users the refund can be handed to, on IO, after a waiting dialog is requested;
     * returns null when the lookup throws.
     */
    suspend fun getDeliveryUsers(): ArrayList<User>? {
        showWaiting(null, R.string.res_state_get_users, R.string.res_cancel, "GetDeliveryUsers")

        return withContext(Dispatchers.IO) {
            return@withContext try {
                interactor.getDeliveryUsersForChangeOwner()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Handing over marks the refund deleted and assigns the new user, in memory only; nothing is
     * saved or queued here.
     */
    fun changeOwner(user: User) {
        // Пометить на удаление возврат
        currentDeliveryRefund.isDeleted = true
        currentDeliveryRefund.user = user
    }

    /**
     * Outside demo mode the cancel field is queued for sync before the local save, so the entry is
     * present even when the save then reports false. Returns the interactor's result, or false on
     * an exception.
     */
    suspend fun cancelDeliveryRefund(isCanceled: Boolean, mCancelReason: String): Boolean {
        showWaiting(null, R.string.res_dialog_state_cancel_doc, R.string.res_cancel, "CancelDoc")

        return withContext(Dispatchers.IO) {
            try {

                if (!USE_DEMO_DB) {
                    // Добавить в очередь на сервер
                    interactor.insertSyncStack(
                        TABLE_DeliveryRefunds,
                        SyncStackOperations.UPDATE,
                        SyncStack.FIELD_DELIVERY_REFUND_IS_CANCELED,
                        currentDeliveryRefund.innerID
                    )
                }

                currentDeliveryRefund.isCanceled = isCanceled
                currentDeliveryRefund.reasonCancel = mCancelReason

                return@withContext if (interactor.setDeliveryRefundIsCanceled(currentDeliveryRefund)) {
                    // Проставить дату начала доставки
                    setStartedAtIfNeeded()
                    true
                } else {
                    false
                }

            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext false
            }

        }
    }

    /**
     * Sets and saves the notification type, stamps the start time and queues the field for sync;
     * an exception is shown to the user and gives false.
     */
    suspend fun updateClientNotificationType(mClientNotificationType: ClientNotificationType): Boolean {
        showWaiting(null, R.string.res_state_updating, R.string.res_cancel, "UpdateRefundPayStatusDialog")

        return withContext(Dispatchers.IO) {
            try {
                // Проставить в объекте возврата тип оповещения клиента
                currentDeliveryRefund.clientNotificationType = mClientNotificationType

                // Сохранить в базе
                interactor.updateClientNotificationType(currentDeliveryRefund)

                // Проставить дату начала дополнения возврата
                setStartedAtIfNeeded()

                if (!USE_DEMO_DB) {
                    // Добавить в очередь на сервер
                    interactor.insertSyncStack(
                        TABLE_DeliveryRefunds,
                        SyncStackOperations.UPDATE,
                        SyncStack.FIELD_DELIVERY_REFUND_CLIENT_NOTIFICATION_TYPE,
                        currentDeliveryRefund.innerID
                    )
                }

                return@withContext true
            } catch (e: Exception) {
                Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
                return@withContext false
            }
        }
    }

    /**
     * Posts IsCanUpdate: false while a server reload is running, otherwise true only when the
     * interactor reports a start time of 0L for this refund.
     */
    fun checkIsCanUpdateDeliveryRefund() {
        launch {
            val isCanUpdate = if (state == State.LOADING) {
                false
            } else {
                withContext(Dispatchers.IO) {
                    val deliveryIsTaked = interactor.getDeliveryStartedAt(currentDeliveryRefund.innerID)
                    deliveryIsTaked == 0L
                }
            }
            sendEvent(Event.UpdateFromServer.IsCanUpdate(isCanUpdate))
        }
    }

    /**
     * Reloads the refund from the server by serverID, then reads it back from the local database;
     * on success currentDeliveryRefund is replaced by that new object. Events mark the start and
     * then success or the stage that failed, and state is LOADING for the whole run.
     */
    fun updateDeliveryRefundFromServer() {
        launch {
            state = State.LOADING
            sendEvent(Event.UpdateFromServer.Starting)

            // These calls run on the coroutine's dispatcher, the main one, as they are not wrapped
            // in withContext.
            val loadSucess = remoteInteractor.loadDeliveryRefundDocDirectly(currentDeliveryRefund.serverID)
            if (loadSucess) {
                val delivery = interactor.getDeliveryByServerId(currentDeliveryRefund.serverID)
                if (delivery != null) {
                    // References other code holds to the old object keep pointing at it.
                    currentDeliveryRefund = delivery
                    sendEvent(Event.UpdateFromServer.Success)
                } else {
                    sendEvent(Event.UpdateFromServer.Failed(Failure.Delivery.UpdateFromServer.NotFoundInLocal))
                }
            } else {
                sendEvent(Event.UpdateFromServer.Failed(Failure.Delivery.UpdateFromServer.NotLoadedFromServer))
            }

            // Set back after every outcome above, so a later check can allow an update again.
            state = State.IDLE
        }
    }

    // region METHODS : Helpers
    /**
     * Проверить, заполнены ли данные для оповещения клиента.
     * false, если запрос данных задан в настройках или обязателен для подключенной ККМ, и при этом
     * не задан вариант оповещения либо не заполнены контактные данные для выбранного типа извещения
     * */
    fun isNotificationDataFilled(): Boolean {
        // Example: with the setting on, type EMAIL and no email, the result is false; with SMS and
        // a phone set, true; with the setting off and the KKM not requiring it, always true.
        var result = true

        val isRequestDataSetting = REQUEST_USER_DATA_ON_CHECKOUT
        // The KKM is asked only when the setting is off; a missing current KKM counts as not
        // required.
        val isRequestDataKkm = !isRequestDataSetting && DM_KKM.getCurrentKKM()?.isNotificationRequired == true

        if (isRequestDataSetting || isRequestDataKkm) {
            if (currentDeliveryRefund.clientNotificationType == ClientNotificationType.NOT) {
                // При не задан вариант оповещения клиента о факте покупки (не определен) запросить данные
                result = false
            } else if (currentDeliveryRefund.clientNotificationType == ClientNotificationType.EMAIL && Utils.nullOrEmpty(currentDeliveryRefund.email)) {
                // При оповещении с помощью EMAIL-рассылки чека - требуется указывать адрес клиента и не заполнено поле email
                result = false
            } else if (currentDeliveryRefund.clientNotificationType == ClientNotificationType.SMS && Utils.nullOrEmpty(currentDeliveryRefund.phoneToNotification)) {
                // При оповещении с помощью SMS-рассылки чека - требуется указывать телефон клиента и не заполнено поле phoneToNotification
                result = false
            }
        }

        return result
    }

    /**
     * Returns the parsed tag string, or null after posting a Failed event when parsing fails.
     */
    fun parseGs1TagsFromBarcode(barcode: String): String? {
        return when (val gs1TagsStr = parseGs1TagsToStringUseCase.execute(
            ParseGs1TagsToStringUseCase.Params(barcode))) {
            is Either.Left -> {
                sendEvent(Event.Failed(gs1TagsStr.a))
                null
            }
            is Either.Right -> {
                gs1TagsStr.b
            }
        }
    }
    // endregion METHODS : Helpers

    // region COMMON
    private fun showWaiting(title: String? = null, message: Int?, button: Int?, tag: String) {
        // The dialog parameters are wrapped in DialogData and sent as an event; title defaults to
        // null.
        sendEvent(Event.ShowWaitingDialog(DialogData(title, message, button, tag)))
    }

    private fun sendEvent(event: Event) {
        _event.postValue(event)
    }

    enum class State {
        IDLE, LOADING
    }

    /**
     * Failed at the top level reports errors outside the server reload; UpdateFromServer groups
     * the events of the reload and its pre-check.
     */
    sealed class Event {
        data class Failed(val failure: Failure) : Event()
        data class ShowWaitingDialog(val data: DialogData) : Event()

        sealed class UpdateFromServer : Event() {
            object Starting : UpdateFromServer()
            data class IsCanUpdate(val value: Boolean) : UpdateFromServer()
            object Success : UpdateFromServer()
            data class Failed(val failure: Failure) : UpdateFromServer()
        }
    }

    /**
     * message and buttonText carry resource ids, as passed from the R.string values above.
     */
    data class DialogData(
        val title: String?,
        val message: Int?,
        val buttonText: Int?,
        val tag: String?
    )
    // endregion COMMON
}
