/*
 * Shows one delivery task inside ActivityTask and lets the user change its status, comment and
 * fixed flag, take and browse photos, and take, complete, cancel or reassign it. onCreateView gets
 * the view model from the activity's scope and copies the activity's task into it. onViewCreated
 * then wires the listeners, fills the fields from that task and picks a read-only or editable
 * layout from activityTask.mode and the task's cancel flag. Button handlers launch coroutines on
 * the main thread that hand off to extension actions on this fragment. View-model events drive the
 * wait dialog and the pull-to-refresh reload, which repeats the same fill-then-layout sequence.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocPhones
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.DMSwitchView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.helpers.DMEnums.DeliveryTaskViewMode
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.forms.delivery.ActivityTask
import com.galnodex.datamobile.trade.forms.delivery.FragmentDocPhotoGallery
import com.galnodex.datamobile.trade.forms.delivery.detail.DeliveryTaskDetailsViewModel.DialogData
import com.galnodex.datamobile.trade.forms.delivery.detail.DeliveryTaskDetailsViewModel.Event
import com.galnodex.datamobile.trade.forms.delivery.detail.DeliveryTaskDetailsViewModel.State

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own coroutine scope, so every launch in the handlers below is tied to this
 * fragment's job and dispatcher.
 */
class FragmentTaskDetails : DMBaseFragment(), CoroutineScope {

    /**
     * Assigned only when setUIPhones has at least one non-empty number, and replaced by a new
     * adapter on each such call.
     */
    private lateinit var adapterDocPhones: AdapterDocPhones

    /**
     * Scoped to the host activity, so it outlives this fragment's view, and any other fragment of
     * the same activity gets the same instance and the same current task.
     */
    lateinit var viewModel: DeliveryTaskDetailsViewModel
    /**
     * Set in onCreateView by casting parentActivity, so hosting this fragment in any other
     * activity type throws ClassCastException there.
     */
    lateinit var activityTask: ActivityTask
    /**
     * Timestamp base name of the photo file the camera was last asked to write, without the .png
     * extension. It must be set by the take-photo handler before onActivityResult reads it,
     * because reading a lateinit property that was never set throws.
     */
    lateinit var lastPhotoName: String

    /**
     * Main dispatcher so launched actions can touch views directly; SupervisorJob so one failing
     * action does not cancel the others that are running.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onDestroy() {
        // Cancels in-flight actions so they stop before they reach the destroyed views, but leaves
        // the parent job active.
        coroutineContext.cancelChildren()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Must run before the next two lines, because the task is written into viewModel, which
        // only exists after this call.
        initViewModel()
        activityTask = parentActivity as ActivityTask
        // Throws if the activity has not loaded its task yet; every setUI method later reads the
        // task from the view model rather than from the activity.
        viewModel.currentDeliveryTask = activityTask.deliveryTask!!

        return inflater!!.inflate(R.layout.delivery_fragment_task_details, container, false)
    }

    private fun initViewModel() {
        // Uses the activity as the provider scope, so the view model is not reset when this
        // fragment is re-created.
        viewModel = ViewModelProviders.of(activity).get(DeliveryTaskDetailsViewModel::class.java)
        // Handle events from view model
        viewModel.event.removeObservers(this)
        // removeObservers(this) just above drops handlers this fragment registered before, so
        // after a view re-creation each event reaches handleEvent once and not once per
        // registration.
        viewModel.event.observe(this) { event -> handleEvent(event) }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The task number becomes the toolbar title, or an empty title when it is null.
        parentActivity.initToolbar(viewModel.currentDeliveryTask.number ?: "", null, R.menu.delivery_toolbar_task, R.mipmap.ic_close_white)
        setToolbarNavigationOnClickListener { parentActivity.finish() }
        setToolbarOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                // Only the task menu item toggles the side drawer; any other item falls through,
                // and the listener returns false in every case.
                R.id.delivery_toolbar_task_menu -> checkDrawerAction()
            }
            false
        }
        // На планшете в альбомной ориентации кнопка меню скрывается
        if (Utils.isTabletLandsape()) {
            parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_task_menu, false)
        }

        // No elevation and a transparent scrim keep the main content undimmed while the sidebar is
        // open; the listener below slides that content instead.
        view!!.findViewById<DrawerLayout>(R.id.dlDeliveryTask).setDrawerElevation(0.0f)
        view!!.findViewById<DrawerLayout>(R.id.dlDeliveryTask).setScrimColor(Color.TRANSPARENT)
        view!!.findViewById<DrawerLayout>(R.id.dlDeliveryTask).setDrawerListener(
            object : DrawerLayout.DrawerListener {
                override fun onDrawerStateChanged(newState: Int) {}
                override fun onDrawerClosed(drawerView: View) {}
                override fun onDrawerOpened(drawerView: View) {}
                // slideOffset runs from 0 when closed to 1 when fully open. With a 300 px sidebar
                // at offset 0.5 the left content moves by -150 px, so it shifts left in step with
                // the drawer opening from the END edge.
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    val sidbarWidth = view!!.findViewById<RelativeLayout>(R.id.rlDeliveryTaskSidebar).width
                    view!!.findViewById<RelativeLayout>(R.id.rlDeliveryTaskLeftContent)
                        .translationX = -sidbarWidth * slideOffset
                }
            }
        )

        // A null or empty address is rejected here with an error message before the map action is
        // launched at all.
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryTaskOpenMaps).setOnClickListener {
            // Адрес не указан — показываем ошибку
            if (Utils.nullOrEmpty(viewModel.currentDeliveryTask.address)) {
                Utils.showError(getString(R.string.res_error_address_is_empty))
                return@setOnClickListener
            }
            // The action runs in a coroutine because it is a suspend function; the fragment is
            // passed in explicitly as the receiver.
            launch { openMapsForTask(this@FragmentTaskDetails) }
        }

        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskStatusDoc).setOnClickListener {
            showDialogSelectDocStatus()
        }

        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskComment).setOnClickListener {
            showDialogEnterComment()
        }

        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryTaskTakePhoto).setOnClickListener {
            try {
                // Создаем папку для хранения фото
                val folderPicture = File(Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_TASK, viewModel.currentDeliveryTask.innerID.toString())
                if (!folderPicture.exists()) {
                    folderPicture.mkdirs()
                }
                // Создаем уникальное имя фотографии
                val simpleDateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
                // The pattern gives year_month_day_hour_minute_second, so the name is the capture
                // time to the second. It is kept in lastPhotoName so onActivityResult can report
                // the same name to the view model.
                lastPhotoName = simpleDateFormat.format(Date())
                val fileName = "${lastPhotoName}.png"
                val photoFile = File(folderPicture, fileName)
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Для Android 7.0 необходимо использовать FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        parentActivity,
                        "com.galnodex.datamobile.trade.fileprovider",
                        photoFile))
                } else {
                    // Below Android 7.0 a plain file Uri is still accepted by the camera app.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                }
                // Запускаем активити для получения фото
                activity.startActivityForResult(intent, Core.ACTIVITY_FOR_RESULT_DELIVERY_TASK_TAKE_PHOTO)
            } catch (ex: Exception) {
                // Any failure while creating the folder or starting the camera is logged and shown
                // as an error dialog with the exception message.
                ex.printStackTrace()
                Utils.showError(getString(R.string.res_error), ex.message)
            }
        }

        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryTaskViewPhotos).setOnClickListener {
            try {
                val bundle = Bundle()
                // The gallery receives the task number as its title and the same per-task folder
                // that the take-photo handler writes into.
                bundle.putString(Core.BUNDLE_DELIVERY_GALLERY_TITLE, viewModel.currentDeliveryTask.number)
                bundle.putString(
                    Core.BUNDLE_DELIVERY_GALLERY_PATH,
                    "${Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_TASK}/${viewModel.currentDeliveryTask.innerID}")
                parentActivity.setFragment(FragmentDocPhotoGallery(), bundle, null, true)
                // After the gallery fragment is pushed, the side drawer is toggled, which closes
                // it when it is open.
                checkDrawerAction()
            } catch (ex: Exception) {
                // Gallery failures are only logged; no message is shown to the user.
                ex.printStackTrace()
            }
        }

        view!!.findViewById<Button>(R.id.btnDeliveryTaskMainAction).setOnClickListener {
            // The one button serves two modes: in TO_TAKEN it assigns the task to the user, and in
            // USUALL it completes the task. In any other mode a tap does nothing, and setUILocked
            // hides the button in those modes.
            when {
                activityTask.mode == DeliveryTaskViewMode.TO_TAKEN -> launch { takeOrderTask(this@FragmentTaskDetails) }
                activityTask.mode == DeliveryTaskViewMode.USUALL -> launch { completeDeliveryTask(this@FragmentTaskDetails) }
            }
        }

        // Fires on user toggles; setUITaskInfo sets the initial value with
        // setCheckedWithoutListener, so filling the form does not send a change.
        view!!.findViewById<DMSwitchView>(R.id.dmsvDeliveryTaskIsFixed).setOnCheckChangedListener { switch, checked ->
            launch { changeFixedFlag(this@FragmentTaskDetails, checked) }
        }

        view!!.findViewById<Button>(R.id.btnDeliveryTaskChangeOwner).setOnClickListener {
            // Starts an action that loads the candidate users; the choice is then made in
            // showDialogSelectUserForChange.
            launch { changeOwnerTask(this@FragmentTaskDetails) }
        }

        view!!.findViewById<Button>(R.id.btnDeliveryTaskCancel).setOnClickListener {
            // The same button cancels a live task or undoes the cancel of a cancelled one;
            // cancelTask checks which case applies.
            cancelTask()
        }

        // Заполнение содержимого фрагмента
        setUITaskInfo()

        // Расстановка визуального состояния
        if (activityTask.mode == DeliveryTaskViewMode.SHOW_UNLOADED) { // Не выгружен
            // This runs after the fields are filled, and its order matters: the lock and cancel
            // layouts override the cancel-button text and the change-owner visibility that
            // setUITaskInfo has just set.
            setUIUnloaded()
        }
        else if (activityTask.mode == DeliveryTaskViewMode.TO_TAKEN) { // В работу
            setUIToTaken()
        } else { // Обычный режим
            // Если заказ ранее был отменен, нужно показать причину отказа, установить попапдающие состояния
            if (viewModel.currentDeliveryTask.isCanceled) {
                setUICanceled()
            }
            else { // Нормальный, не отменен
                setUIUsuall()
            }
        }

        // Обновление данных заказа при оттягивании вниз
        view!!.findViewById<SwipeRefreshLayout>(R.id.srlDeliveryTask).setOnRefreshListener { onSwipe() }

        // Fills the description, which the setUI methods above leave untouched.
        updateContent()
    }

    private fun handleEvent(event: Event) {
        // ShowWaitingDialog carries its own text. An update-from-server event goes through a step
        // chain: the can-update answer, then the start of the spinner, then a failure or a
        // success.
        when(event){
            is Event.ShowWaitingDialog -> showWaiting(event.data)
            is Event.UpdateFromServer -> when(event){
                is Event.UpdateFromServer.IsCanUpdate -> onUpdateDeliveryTask(event.value)
                is Event.UpdateFromServer.Starting -> showWaiting(null, getString(R.string.state_delivery_order_updating), getString(R.string.res_cancel), "DIALOG_UPDATE_DELIVERY")
                is Event.UpdateFromServer.Failed -> onUpdateDeliveryTaskFailure(event.failure)
                is Event.UpdateFromServer.Success -> onDeliveryTaskUpdated()
            }
        }
    }

    private fun showWaiting(title: String?, message: String?, button: String?, tag: String?) {
        // The tag identifies the dialog; the update flow uses DIALOG_UPDATE_DELIVERY.
        showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(title, message, button), tag)
    }

    /**
     * In DialogData, the message and button text are string resource ids that are resolved here,
     * while the title is passed on as given; a null id stays null.
     */
    private fun showWaiting(data: DialogData) =
        showWaiting(
            data.title,
            data.message?.let { getString(it) },
            data.buttonText?.let { getString(it) },
            data.tag)

    /**
     * Pull-to-refresh only asks the view model whether an update is allowed; its answer comes back
     * later as an IsCanUpdate event.
     */
    private fun onSwipe() = viewModel.checkIsCanUpdateDeliveryTask()

    private fun onUpdateDeliveryTask(isCanUpdate: Boolean){
        // The refresh spinner is stopped first, whatever the answer, so it never keeps spinning
        // after the check.
        view!!.findViewById<SwipeRefreshLayout>(R.id.srlDeliveryTask).isRefreshing = false
        // When an update is allowed, the reload runs only if the user confirms in this dialog; the
        // negative button just closes it.
        if (isCanUpdate) {
            val dialog = DMYesNoDialog.newInstance(
                null, getString(R.string.dialog_update_delivery_delivery_task))
            dialog.setPositiveButtonClick { _, _ -> viewModel.updateDeliveryTaskFromServer() }
            dialog.setNegativeButtonClick { _, _ -> }
            dialog.show(parentActivity.supportFragmentManager, "DialogUpdateDeliveryFromServer")
        } else if (viewModel.state != State.LOADING) {
            // This toast, saying the task was changed on the device, is skipped while the view
            // model's state is LOADING.
            Utils.showToastAsync(getString(R.string.error_delivery_task_was_changed_on_device))
        }
    }

    private fun onUpdateDeliveryTaskFailure(failure: Failure){
        // Only the two known failures get a message; any other failure value is ignored without a
        // sign to the user.
        if (failure == Failure.Delivery.UpdateFromServer.NotLoadedFromServer) {
            Utils.showError(getString(R.string.res_error), getString(R.string.error_remote_load_delivery_task_directly))
        } else if (failure == Failure.Delivery.UpdateFromServer.NotFoundInLocal) {
            Utils.showError(getString(R.string.res_error), getString(R.string.error_local_load_delivery_task))
        }
    }

    private fun onDeliveryTaskUpdated() {
        launch {
            // The task is re-read through the activity before the form is filled again, and the
            // rest repeats the fill-then-layout sequence of onViewCreated.
            activityTask.deliveryTask = activityTask.getDeliveryTaskInfo()
            // Нужно обновить содержимое
            setUITaskInfo()
            // Расстановка визуального состояния
            if (activityTask.mode == DeliveryTaskViewMode.SHOW_UNLOADED) { setUIUnloaded() } // Не выгружен
            else if (activityTask.mode == DeliveryTaskViewMode.TO_TAKEN) { setUIToTaken() }  // В работу
            else {                                                                                       // Обычный режим
                // Если заказ был отменен, нужно показать причину отказа, установить попапдающие состояния
                if (viewModel.currentDeliveryTask.isCanceled) { setUICanceled() }
                else setUIUsuall()
            }
            updateContent()
            // The confirmation toast is shown only after the whole form has been refilled.
            Utils.showToastAsync(getString(R.string.state_delivery_task_data_updated))
        }
    }

    /**
     * Установит состояние фрагмента только для чтения
     */
    private fun setUILocked() {
        // Disables every editable field and hides the photo, main action and change-owner buttons;
        // callers turn back on only what their mode needs.
        view!!.findViewById<DMSwitchView>(R.id.dmsvDeliveryTaskIsFixed).isEnabled = false
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskStatusDoc).isEnabled = false
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskPhoneNumber).isEnabled = false
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskComment).isEnabled = false
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskAddress).isEnabled = false
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryTaskTakePhoto).visibility = View.GONE
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryTaskViewPhotos).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnDeliveryTaskMainAction).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnDeliveryTaskChangeOwner).visibility = View.GONE
    }

    /**
     * Отрисует состояние фрагмента для обычного режима работы
     */
    private fun setUIUsuall() {
        // The cancel hint is looked up through the activity rather than through this fragment's
        // view.
        activityTask.findViewById<TextView>(R.id.tvDeliveryTaskCancelHint).visibility = View.GONE
        // Resets the cancel button text, which setUICanceled may have changed before a task is
        // restored from the cancelled state.
        view!!.findViewById<Button>(R.id.btnDeliveryTaskCancel).text = getString(R.string.res_cancel_delivery_task)
        view!!.findViewById<DMSwitchView>(R.id.dmsvDeliveryTaskIsFixed).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskStatusDoc).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskPhoneNumber).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskComment).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskAddress).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryTaskTakePhoto).visibility = View.VISIBLE
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryTaskViewPhotos).visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.btnDeliveryTaskMainAction).text = getString(R.string.res_state_delivery_task_set_is_completed)
        view!!.findViewById<Button>(R.id.btnDeliveryTaskMainAction).visibility = View.VISIBLE
        // The change-owner button appears only when the global setting allows it.
        view!!.findViewById<Button>(R.id.btnDeliveryTaskChangeOwner).visibility =
            if (Settings.DELIVERY_CAN_CHANGE_OWNER_DOC) View.VISIBLE else View.GONE
    }

    /**
     * Установка состояния фрагмента для невыгруженных документов
     */
    private fun setUIUnloaded() {
        setUILocked()
        // Also hides a toolbar button owned by the activity's menu, so an unloaded document offers
        // no refund entry.
        parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_refund_add, false)
        activityTask.findViewById<TextView>(R.id.tvDeliveryTaskCancelHint).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnDeliveryTaskCancel).visibility = View.GONE
    }

    /**
     * Отрисует состояние фрагмента для документов, с целью назначения себе на выполнение
     */
    private fun setUIToTaken() {
        // Starts from the full lock and then brings back only the main button, relabelled as take
        // order; the handler at the main button routes the tap by mode.
        setUILocked()
        activityTask.findViewById<TextView>(R.id.tvDeliveryTaskCancelHint).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnDeliveryTaskCancel).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnDeliveryTaskMainAction).visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.btnDeliveryTaskMainAction).text = getString(R.string.delivery_take_order)
    }

    private fun setUITaskInfo(){
        try {
            // Starts from the default cancel label; the cancelled layout replaces it later, after
            // this fill.
            view!!.findViewById<Button>(R.id.btnDeliveryTaskCancel).text = getString(R.string.res_cancel_delivery_task)
            // Можно ли показывать кнопку "Сменить автора выполнения"
            view!!.findViewById<Button>(R.id.btnDeliveryTaskChangeOwner).visibility =
                if (Settings.DELIVERY_CAN_CHANGE_OWNER_DOC) View.VISIBLE else View.GONE

            // Проинициализировать данными заказа
            val currentDeliveryTask = viewModel.currentDeliveryTask
            view!!.findViewById<DMSwitchView>(R.id.dmsvDeliveryTaskIsFixed).setCheckedWithoutListener(currentDeliveryTask.isFixed)
            setUIComment(currentDeliveryTask.comment)
            setUIDateFromTo(currentDeliveryTask.dateFrom, currentDeliveryTask.dateTo)
            // The single notification phone is wrapped in a one-item list; a null phone becomes ""
            // and setUIPhones then hides the field.
            setUIPhones(mutableListOf(currentDeliveryTask.phoneToNotification ?: ""))
            setUIDocStatus(currentDeliveryTask.docStatus)
            setUIManager(currentDeliveryTask.manager)
            setUIClientName(currentDeliveryTask.clientName)
            setUIAddress(currentDeliveryTask.address)
        } catch (ex: Exception) {
            // An exception from any field setter stops the fields that follow it and shows the
            // message in an error dialog.
            Utils.showError(getString(R.string.res_error), "${ex.message}")
        }
    }

    /**
     * Отрисует состояние фрагмента для документов, которые в данный момент отменены
     */
    private fun setUICanceled() {
        // Reuses the lock, hides the main action, and keeps the cancel button visible with a
        // re-cancel label so the cancel can be undone.
        setUILocked()
        view!!.findViewById<Button>(R.id.btnDeliveryTaskMainAction).visibility = View.GONE
        // A null or empty reason gives the generic text; otherwise the reason is formatted into
        // the with-reason string.
        val msg = if (Utils.nullOrEmpty(viewModel.currentDeliveryTask.reasonCancel))
            getString(R.string.res_delivery_row_cancel_without_reason)
        else
            String.format(getString(R.string.res_delivery_row_cancel_with_reason), viewModel.currentDeliveryTask.reasonCancel)
        view!!.findViewById<Button>(R.id.btnDeliveryTaskCancel).text = getString(R.string.res_recancel_delivery_doc)
        activityTask.findViewById<TextView>(R.id.tvDeliveryTaskCancelHint).text = msg
        activityTask.findViewById<TextView>(R.id.tvDeliveryTaskCancelHint).visibility = View.VISIBLE
    }

    /**
     * Отрисовка состояния заказа
     * @param docStatus Статус или null, если тот же не нужно изменять
     */
    fun setUIDocStatus(docStatus: DocStatus?) {
        if (docStatus != null) {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskStatusDoc).setObject(docStatus)
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskStatusDoc).setSubtitle(docStatus.value)
        }
    }

    private fun setUIClientName(value: String?) {
        // A null name leaves whatever subtitle the field already had.
        if (value != null) view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskClientName).setSubtitle(value)
    }

    private fun setUIManager(value: String?) {
        // A null manager leaves whatever subtitle the field already had.
        if (value != null) view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskManager).setSubtitle(value)
    }

    private fun setUIPhones(values: List<String>?) {
        // Only the first entry decides: a null list, an empty list or an empty first string hides
        // the phone field, and the method returns without touching the list view.
        if (values == null || values.isEmpty() || values[0] == "") {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskPhoneNumber).visibility = View.GONE
            return
        }
        val mContext = parentActivity
        // A new vertical layout manager and a new adapter are installed on every call, so a
        // refresh replaces the whole phone list.
        val mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rvDeliveryTaskPhoneNumbers).layoutManager = mLayoutManager
        adapterDocPhones = AdapterDocPhones(mContext, values)
        view!!.findViewById<RecyclerView>(R.id.rvDeliveryTaskPhoneNumbers).adapter = adapterDocPhones
    }

    /**
     * Отрисовывает искомые даты выполнения
     */
    private fun setUIDateFromTo(from: String?, to: String?) {
        // Shown when at least one date is set; a missing one is formatted into the text as empty
        // text.
        if (!Utils.isDateEmpty(from) || !Utils.isDateEmpty(to)) {
            // Example: a from-date with a null to-date still fills the text, with an empty string
            // in the to slot.
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskDateFromTo).setSubtitle(String.format(
                getString(R.string.res_delivery_date_from_to_values), from ?: "", to ?: ""))
        }
    }

    /**
     * Public, and a null value is passed straight to setSubtitle; showDialogEnterComment reads
     * this subtitle back as the starting text.
     */
    fun setUIComment(value: String?) {
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskComment).setSubtitle(value)
    }

    private fun setUIAddress(value: String?) {
        // The address is shown as given, null included; the map button checks the task's address,
        // not this subtitle.
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskAddress).setSubtitle(value)
    }

    override fun onBackPressed(): Boolean {
        // Returning true tells the caller that back was handled by closing the sidebar; otherwise
        // it falls through to the default back behaviour.
        val deliveryUsualNavMenu = view!!.findViewById<DrawerLayout>(R.id.dlDeliveryTask) ?: return false
        if (deliveryUsualNavMenu.isDrawerOpen(GravityCompat.END)) {
            deliveryUsualNavMenu.closeDrawer(GravityCompat.END)
            return true
        }
        return false
    }

    private fun checkDrawerAction() {
        // Opens the END drawer when it is closed and closes it when it is open; it does nothing if
        // the layout cannot be found.
        val drawerLayout = view!!.findViewById<DrawerLayout>(R.id.dlDeliveryTask) ?: return

        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END)
        } else {
            drawerLayout.openDrawer(GravityCompat.END)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful capture for the take-photo request is processed. A cancelled capture
        // adds nothing, even though the folder was already created.
        if (requestCode == Core.ACTIVITY_FOR_RESULT_DELIVERY_TASK_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // addPhoto receives the base name saved when the camera was started, and the snackbar
            // appears only when it returns true.
            launch { if (viewModel.addPhoto(lastPhotoName)) Utils.showSnackbar(getString(R.string.res_state_delivery_sending_photo_success)) }
        }
    }

    override fun updateContent() {
        // Content refresh only rebuilds the description.
        setContent()
    }

    override fun setContent() {
        try {
            // A null or empty description shows the placeholder text instead.
            if (!Utils.nullOrEmpty(viewModel.currentDeliveryTask.description)) {
                view!!.findViewById<TextView>(R.id.tvDeliveryTaskDescription).text = viewModel.currentDeliveryTask.description
            } else {
                view!!.findViewById<TextView>(R.id.tvDeliveryTaskDescription).text = getString(R.string.res_state_delivery_task_empty)
            }
        } catch (ex: Exception) {
            // Errors here are only logged, and the previous text stays on screen.
            ex.printStackTrace()
        }

    }

    /**
     * Public so the owner-change action can show the picker once it has loaded the user list. The
     * chosen position indexes into the same users list it was built from.
     */
    fun showDialogSelectUserForChange(users: ArrayList<User>) {
        try {
            val listUserNames = Array(users.size) { users[it].name }
            // No item is preselected; the pick starts the reassignment for users[position].
            DMNewListDialog.createInstance(context, getString(R.string.res_dialog_choice_user),
                listUserNames, null, { _, position ->
                launch { changeUserForTask(this@FragmentTaskDetails, users, position) }
            }).show()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    private fun showDialogSelectDocStatus() {
        try {
            // The choices come from the activity's status list, and the dialog positions map one
            // to one onto it.
            val choices = activityTask.listDocStatuses
            // The list index is returned as the position, and changeDocStatusTask uses that
            // position to pick the new status.
            val listNamesChoices = Array(choices.size) { choices[it].value.orEmpty() }
            // Stays -1 when no status matches, so nothing is preselected; if several entries share
            // the server id, the last one wins.
            var currentSelected = -1
            for (i in choices.indices) {
                // A null current status throws here; the catch below turns that into an error
                // dialog.
                if (choices[i].serverID == viewModel.currentDeliveryTask.docStatus!!.serverID) {
                    currentSelected = i
                }
            }
            // The current status is highlighted in the list, and tapping a row launches the status
            // change for that position.
            DMNewListDialog.createInstance(context, getString(R.string.res_dialog_choice_status_order),
                listNamesChoices, currentSelected, { _, position ->
                launch { changeDocStatusTask(this@FragmentTaskDetails, position) }
            }).show()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    private fun showDialogEnterComment() {
        try {
            // The dialog starts with the comment currently shown in the field.
            val dialog = DMInputTextDialog.newInstance(getString(R.string.res_dialog_enter_comment),
                null, view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryTaskComment).subtitle)
            // Limits the input to five lines through the dialog's argument bundle.
            dialog.bundle.putInt(Core.BUNDLE_DIALOG_MAX_LINES, 5)
            // A null input is changed to an empty string before the comment action runs.
            dialog.setOnDialogInputTextListener { input, _ -> launch { changeCommentTask(this@FragmentTaskDetails, input) } }
            dialog.show(fragmentManager, "DIALOG_EDIT_COMMENT")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    private fun cancelTask() {
        try {
            // A live task asks for a reason before cancelling. An already cancelled one is
            // restored straight away through cancelDeliveryTask(false, ""), and the usual layout
            // is drawn only when that call returns true.
            if (!viewModel.currentDeliveryTask.isCanceled) {
                val dialog = DMInputTextDialog.newInstance(
                    null, getString(R.string.res_dialog_cancel_order_enter_reason), "")
                // The typed reason, or an empty string when it is null, is passed to the cancel
                // action.
                dialog.setOnDialogInputTextListener { input, _ -> launch { cancelDeliveryDocTask(this@FragmentTaskDetails, input) } }
                dialog.show(activityTask.supportFragmentManager, "DialogCancelDoc")
            } else {
                launch { if (viewModel.cancelDeliveryTask(false, "")) setUIUsuall() }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // The task actions live in the *TaskAction.kt files as extensions; these are the names the
    // handlers above call them by.
    private suspend fun openMapsForTask(fragment: FragmentTaskDetails) = fragment.openDeliveryMapAction()
    /**
     * Each wrapper forwards to an extension action with this fragment as receiver, so every action
     * can reach the view model and the views.
     */
    private suspend fun takeOrderTask(fragment: FragmentTaskDetails) = fragment.takeTaskAction()
    private suspend fun completeDeliveryTask(fragment: FragmentTaskDetails) = fragment.finishTaskAction()
    private suspend fun changeFixedFlag(fragment: FragmentTaskDetails, isChecked: Boolean) = fragment.fixTaskAction(isChecked)
    private suspend fun changeOwnerTask(fragment: FragmentTaskDetails) = fragment.loadDeliveryUsersAction()
    /**
     * Unlike the others, the owner change is called as a plain function that takes the fragment
     * and the picked index, not as an extension.
     */
    private suspend fun changeUserForTask(fragment: FragmentTaskDetails, users: ArrayList<User>, position: Int) =
        changeOwnerOfSelectedUser(fragment, users, position)
    private suspend fun changeDocStatusTask(fragment: FragmentTaskDetails, position: Int) = fragment.updateDocStatusAction(position)
    private suspend fun changeCommentTask(fragment: FragmentTaskDetails, text: String?) = fragment.updateCommentAction(text.orEmpty())
    /**
     * A null reason is sent as an empty string.
     */
    private suspend fun cancelDeliveryDocTask(fragment: FragmentTaskDetails, text: String?) = fragment.cancelTaskAction(text.orEmpty())
}
