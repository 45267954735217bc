/*
 * Drives the detail screen of one delivery task. Each suspend action (taking, finishing, fixing,
 * cancelling, commenting, adding a photo, changing status or owner, geocoding, listing users) runs
 * through showWaiting. showWaiting first posts a waiting-dialog event and then runs the work on
 * the IO dispatcher. Most actions write the task locally through the interactors and, unless the
 * demo database is in use, queue a sync-stack record for the server. currentDeliveryTask must be
 * assigned before any call, because the actions read or change it in place. The server refresh
 * runs in this view model's own main-dispatcher coroutines and reports through the event LiveData,
 * guarded by the State flag.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.location.Geocoder

import com.google.android.gms.maps.model.LatLng
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.GPSStack
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.interactors.delivery.TaskDetailsInteractor
import com.galnodex.datamobile.trade.interactors.delivery.TaskInteractor
import com.galnodex.datamobile.trade.interactors.load.REST.DeliveryDocsLoadRestInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeliveryTaskDetailsViewModel : ViewModel(), CoroutineScope{
    /**
     * Coroutines started with launch run on the main thread, and with SupervisorJob a failing
     * child does not cancel its siblings or the scope; onCleared cancels this job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    /**
     * Must be assigned before any action runs; updateDeliveryTaskFromServer replaces it with the
     * copy re-read after loading.
     */
    lateinit var currentDeliveryTask: DeliveryTask
    /**
     * Holds the last result of checkDeliveryDevice from a non-demo takeTask and stays null until
     * then.
     */
    var licenseState : DMEnums.GUIDState? = null
        private set
    val interactor = TaskDetailsInteractor()
    private val taskInteractor = TaskInteractor()
    private val remoteInteractor = DeliveryDocsLoadRestInteractor()

    /**
     * Written only by updateDeliveryTaskFromServer and read by checkIsCanUpdateDeliveryTask, both
     * on the main dispatcher.
     */
    private var _state: State = State.IDLE
    val state: State
        get() = _state

    private val _event: MutableLiveData<Event> = MutableLiveData()
    val event: LiveData<Event>
        get() = _event

    /**
     * In demo mode the device check and the taking call are skipped and only the local taken flag
     * is set; otherwise the result is setTaskTaken's value, or false when the check reports ERROR.
     */
    suspend fun takeTask() = showWaiting(titleID = R.string.delivery_taking_task, btnTextID = R.string.res_cancel, tag = "TAKE_DELIVERY_REFUND_DIALOG") {
        if (Settings.USE_DEMO_DB) interactor.setTaskTaken(currentDeliveryTask)
        else {
            licenseState = interactor.checkDeliveryDevice()
            when {
                // Only ERROR blocks the take; any other state, including null, goes on to take the
                // task.
                licenseState != DMEnums.GUIDState.OK && licenseState == DMEnums.GUIDState.ERROR -> {
                    Utils.showError(Utils.getResourcesString(R.string.res_error_need_network))
                    false
                }
                else -> {
                    // The task is taken through the interactor first and only then marked as taken
                    // locally.
                    interactor.takeTask(currentDeliveryTask)
                    interactor.setTaskTaken(currentDeliveryTask)
                }
            }
        }
    }

    suspend fun loadDeliveryAddressLatLng(context: Context) = showWaiting(titleID = R.string.res_state_getting_lat_lng, btnTextID = R.string.res_cancel, tag = "TAKE_ORDER_DIALOG") {
        var coords: LatLng? = null
        try {
            // At most one match is requested and a null address is searched as an empty string; no
            // match or any exception, such as the IOException Geocoder throws when its service
            // can't be reached, returns null.
            val ggc = Geocoder(context)
            val addresses = ggc.getFromLocationName(currentDeliveryTask.address ?: "",
                    1)

            if (addresses!=null && addresses.isNotEmpty()){
                coords = addresses[0].let { LatLng(it.latitude, it.longitude) }
            }
        } catch (e: Exception){
            e.printStackTrace()
        }
        return@showWaiting coords
    }

    suspend fun updateDeliveryDocStatus(docStatus: DocStatus) = showWaiting(titleID = R.string.res_state_updating,
            btnTextID = R.string.res_cancel, tag = "UpdateDeliveryDocStatusDialog") {
        try {
            // updateDeliveryTaskStatus catches its own errors and returns false, so the result
            // here is its true or false.
            updateDeliveryTaskStatus(docStatus)
        } catch (e: Exception){
            Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
            return@showWaiting false
        }
    }

    suspend fun updateDeliveryComment(value: String) = showWaiting(titleID = R.string.res_state_updating, btnTextID = R.string.res_cancel, tag = "UpdateDeliveryInfoDialog") {
        // The comment is set on the in-memory task before the write, so it keeps the new value
        // even if the write throws and false is returned.
        try {
            // Обновляем данные в локальной базе
            currentDeliveryTask.comment = value
            interactor.updateTaskComment(currentDeliveryTask)
            // Обновляем данные на сервере
            if (!Settings.USE_DEMO_DB) interactor.insertSyncStack(SQLiteDB.TABLE_DeliveryTasks,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_DELIVERY_TASK_COMMENT,
                    currentDeliveryTask.serverID)
        } catch (e: Exception){
            e.printStackTrace()
            return@showWaiting false
        }
        return@showWaiting true
    }

    suspend fun finishTask() = showWaiting(titleID = R.string.res_state_finishing_task, btnTextID = R.string.res_cancel, tag = "FinishTask") {
        try {
            // Zero means no status is configured; otherwise a DocStatus carrying only that server
            // id is applied first. Its result is not checked, so finishing goes on even if that
            // update returned false.
            if (Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID != 0){
                DocStatus()
                        .also {
                            it.serverID = Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID
                            updateDeliveryTaskStatus(it) }
            }
            // The finish time is set in memory before interactor.finishTask so the stored record
            // carries it.
            currentDeliveryTask.dateFinish = Utils.getCurrentDateTime()
            interactor.finishTask(currentDeliveryTask)
            setStartedAtIfNeeded()
            if (!Settings.USE_DEMO_DB) {
                // A FINISH record takes an empty field name, unlike the UPDATE records that name
                // the changed field.
                interactor.insertSyncStack(SQLiteDB.TABLE_DeliveryTasks,
                        DMEnums.SyncStackOperations.FINISH,
                        "",
                        currentDeliveryTask.serverID)
                // Если включено отслеживание местоположения, добавим запись GPSStack
                if (Settings.DELAY_LOCATION_CHECK > 0) {
                    App.getTrackService().lastLocation?.also {
                        val gpsInstance = GPSStack.newInstanseDeliveryTask(Utils.getCurrentDateTime(), it.latitude, it.longitude, Core.getCurrentUser()?.serverID ?: -1, currentDeliveryTask.serverID)
                        interactor.insertGPSDeliveryTask(gpsInstance)
                    }
                }
            }
        } catch (e: Exception){
            e.printStackTrace()
            return@showWaiting false
        }
        return@showWaiting true
    }

    /**
     * Replaces docStatus in memory, writes it locally and, outside demo mode, queues an UPDATE for
     * the doc-status field. Any exception yields false, with the in-memory status already
     * replaced.
     */
    private fun updateDeliveryTaskStatus(docStatus: DocStatus) = try {
        currentDeliveryTask.docStatus = docStatus
        taskInteractor.updateDocStatus(currentDeliveryTask)
        if (!Settings.USE_DEMO_DB)
            interactor.insertSyncStack(SQLiteDB.TABLE_DeliveryTasks, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_TASK_DOC_STATUS, currentDeliveryTask.serverID)
        true
    } catch (e: Exception) { false }

    suspend fun fixTask(isFixed: Boolean)
            = showWaiting(titleID = R.string.res_state_delivery_do_fix, btnTextID = R.string.res_cancel, tag = "FixTask") {
        try {
            currentDeliveryTask.isFixed = isFixed
            // The result is setTaskIsFixed's value, and the start time is recorded only when it is
            // true.
            interactor.setTaskIsFixed(currentDeliveryTask).also { if (it) setStartedAtIfNeeded() }
        } catch (e: Exception){
            e.printStackTrace()
            return@showWaiting false
        }
    }

    suspend fun addPhoto(fileName: String)
            = showWaiting(titleID = R.string.res_state_delivery_sending_photo, btnTextID = R.string.res_cancel, tag = "UpdateDeliveryInfoDialog") {
        try {
            // Only a TAKE_PHOTO record with the file name in the field slot is queued; in demo
            // mode nothing is written and true is returned.
            if (!Settings.USE_DEMO_DB) interactor.insertSyncStack(SQLiteDB.TABLE_DeliveryTasks,
                    DMEnums.SyncStackOperations.TAKE_PHOTO,
                    fileName,
                    currentDeliveryTask.serverID)
        } catch (e: Exception){
            e.printStackTrace()
            return@showWaiting false
        }
        return@showWaiting true
    }

    suspend fun getDeliveryUsers() = showWaiting(titleID = R.string.res_state_get_users, btnTextID = R.string.res_cancel, tag = "GetDeliveryUsers") {
        try {
            // Returns the user list, or null on any exception.
            interactor.getDeliveryUsersForChangeOwner()
        } catch (e: Exception){
            e.printStackTrace()
            return@showWaiting null
        }
    }

    suspend fun changeOwner(user: User) = showWaiting(titleID = R.string.res_state_delivery_changing_user, btnTextID = R.string.res_cancel, tag = "ChangeOwner") {
        // The CHANGE_OWNER record with the new user's server id is queued before the task is
        // marked deleted locally, so if the local write throws the record stays queued and false
        // is returned. In demo mode only the local deletion happens.
        try {
            // Обновляем данные на сервере
            if (!Settings.USE_DEMO_DB) interactor.insertSyncStack(SQLiteDB.TABLE_DeliveryTasks,
                    DMEnums.SyncStackOperations.CHANGE_OWNER,
                    SyncStack.FIELD_DELIVERY_TASK_CHANGE_OWNER,
                    currentDeliveryTask.serverID,
                    user.serverID)
            // Помечаем текущий документ как удаленный
            currentDeliveryTask.isDeleted = true
            interactor.updateTaskIsDeleted(currentDeliveryTask)
            setStartedAtIfNeeded()
        } catch (e: Exception){
            e.printStackTrace()
            return@showWaiting false
        }
        return@showWaiting true
    }

    suspend fun cancelDeliveryTask(isCanceled: Boolean, cancelReason: String): Boolean
            = showWaiting(titleID = R.string.res_dialog_state_cancel_doc, btnTextID = R.string.res_cancel, tag = "CancelDoc") {
        try {
            // Both flags are set in memory and the sync record is queued before the local write;
            // the result is setDeliveryTaskIsCanceled's value.
            currentDeliveryTask.isCanceled = isCanceled
            currentDeliveryTask.reasonCancel = cancelReason
            // Обновляем данные на сервере
            if (!Settings.USE_DEMO_DB)
                interactor.insertSyncStack(SQLiteDB.TABLE_DeliveryTasks, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_DELIVERY_TASK_IS_CANCELED, currentDeliveryTask.serverID)
            interactor.setDeliveryTaskIsCanceled(currentDeliveryTask).also { if (it) setStartedAtIfNeeded() }
        } catch (e: Exception){
            e.printStackTrace()
            return@showWaiting false
        }
    }

    /**
     * Called after finishing, a successful fix or cancel, and an owner change; the interactor
     * decides whether a start time has to be stored.
     */
    private fun setStartedAtIfNeeded() {
        interactor.setDeliveryStartedAtIfNeeded(currentDeliveryTask)
    }

    fun checkIsCanUpdateDeliveryTask() {
        launch {
            // During a server refresh this answers false without a query; otherwise it is true
            // only when the stored start time is 0L. For example, 0 gives true and any recorded
            // time gives false.
            val value = if (_state == State.LOADING) false
                else {
                    withContext(Dispatchers.IO) { interactor.getDeliveryStartedAt(currentDeliveryTask.innerID) == 0L }
                }
            sendEvent(Event.UpdateFromServer.IsCanUpdate(value))
        }
    }

    fun updateDeliveryTaskFromServer() {
        launch {
            // LOADING is set before the load so that checkIsCanUpdateDeliveryTask answers false
            // meanwhile.
            _state = State.LOADING
            sendEvent(Event.UpdateFromServer.Starting)
            val isLoaded = remoteInteractor.loadDeliveryTaskDocDirectly(currentDeliveryTask.serverID)
            if (isLoaded) {
                // After loading, the task is re-read by server id from the local database, and the
                // found copy replaces the current one.
                val task = interactor.getDeliveryByServerId(currentDeliveryTask.serverID)
                if (task != null) {
                    currentDeliveryTask = task
                    sendEvent(Event.UpdateFromServer.Success)
                } else {
                    sendEvent(Event.UpdateFromServer.Failed(
                            Failure.Delivery.UpdateFromServer.NotFoundInLocal))
                }
            } else {
                sendEvent(Event.UpdateFromServer.Failed(
                        Failure.Delivery.UpdateFromServer.NotLoadedFromServer))
            }
            // Reset to IDLE after each success or failure event is posted.
            _state = State.IDLE
        }
    }

    private suspend fun <T> showWaiting(title: String? = null, titleID: Int? = null, btnTextID: Int? = null, tag: String? = null,
                                        process: suspend () -> T):  T{
        // The dialog event is posted before the switch to IO. No closing event is sent, so callers
        // act on the returned value.
        sendEvent(Event.ShowWaitingDialog(DialogData(title, titleID, btnTextID, tag)))
        return withContext(Dispatchers.IO) { process() }
    }

    private fun sendEvent(event: Event) {
        // postValue may be called from any thread; if several events are posted before the main
        // thread handles them, observers get only the last.
        _event.postValue(event)
    }

    override fun onCleared() {
        // Cancels the SupervisorJob so the coroutines started with launch stop when the view model
        // is cleared.
        coroutineContext[Job]?.cancel()
        super.onCleared()
    }

    sealed class Event {
        /**
         * IsCanUpdate answers whether a refresh may run; Starting, Success and Failed report the
         * progress of one refresh.
         */
        sealed class UpdateFromServer: Event() {
            data class IsCanUpdate(val value: Boolean): UpdateFromServer()
            object Starting: UpdateFromServer()
            object Success: UpdateFromServer()
            data class Failed(val failure: Failure): UpdateFromServer()
        }
        data class ShowWaitingDialog(val data: DialogData) : Event()
    }

    /**
     * message carries the titleID resource id and buttonText carries btnTextID from showWaiting.
     */
    data class DialogData(val title: String?, val message: Int?, val buttonText: Int?, val tag: String?)

    /**
     * LOADING lasts only while updateDeliveryTaskFromServer runs.
     */
    enum class State { IDLE, LOADING }
}
