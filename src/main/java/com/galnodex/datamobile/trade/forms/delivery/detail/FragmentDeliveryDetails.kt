/*
 * Android fragment that shows one delivery order: its header fields, its rows, and the actions for
 * editing them, scanning marking codes, cancelling rows or the whole order, taking photos,
 * printing a cheque copy and going to checkout or refund through the KKM. The order data lives on
 * ActivityDeliveryOrder (delivery, deliveryDetails, docScanMarkedItems, mode).
 * DeliveryDetailsViewModel, taken from the activity scope, holds currentDelivery, does the lookups
 * and writes, and reports server refreshes as events that handleEvent turns into UI. updateContent
 * reloads the rows on Dispatchers.IO, then setContent passes the scan items to
 * AdapterDeliveryItems. Dialog results run in coroutines of the fragment's own scope, which
 * onDestroy cancels.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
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
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryItems
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocPhones
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.BaseKKM
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.DMSwitchView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMCancelRowInDelivery
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputPhoneNumberDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.exception.FailureHandler
import com.galnodex.datamobile.trade.common.extensions.isBarcodeEquals
import com.galnodex.datamobile.trade.common.helpers.DMArrays
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.DMEnums.DeliveryViewMode
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ShiftState
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypeKKM
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.forms.delivery.FragmentDocPhotoGallery
import com.galnodex.datamobile.trade.forms.delivery.FragmentOrderCanceledDetails
import com.galnodex.datamobile.trade.forms.delivery.checkout.DeliveryFragmentOrderCheckout
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfilesFragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.delivery_fragment_order_items.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Delivery order details screen. It handles view-model events, refresh from the server and
 * checkout through the KKM.
 * Scanned marking codes are attached to delivery rows here, and rows can
 * be cancelled through a reason dialog. Every launch call runs in this fragment's own coroutine
 * scope.
 * Shows the order lines of the delivery held by deliveryActivity and their per-row popup actions.
 */
class FragmentDeliveryDetails : DMFiscalInteractionFragment(), CoroutineScope {

    /**
     * Every launch here starts on the main thread. Code that touches the database or the KKM has
     * to switch to Dispatchers.IO itself. Because of the SupervisorJob, a child coroutine that
     * fails does not cancel its siblings or the scope. The whole context is cancelled in
     * onDestroy, so coroutines still pending when the fragment is destroyed are stopped.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Assigned in onViewCreated by casting parentActivity. Any use before that throws
     * UninitializedPropertyAccessException. It is internal, so module code that is handed this
     * fragment can read it.
     */
    internal lateinit var deliveryActivity: ActivityDeliveryOrder
    /**
     * Obtained in initViewModel from the activity's ViewModelProviders, so every caller using the
     * same activity gets the same instance. currentDelivery is set on it in onViewCreated and
     * again after each server refresh.
     */
    internal lateinit var viewModel: DeliveryDetailsViewModel
    /**
     * Looked up in onViewCreated inside the canceled-items toolbar badge. setQtyCanceledRowsBadge
     * writes the count of canceled rows into it.
     */
    private lateinit var tvDeliveryOrderBadgeQty: TextView

    /**
     * Created once in onViewCreated with the activity as argument. setContent feeds it the
     * activity's docScanMarkedItems, not the deliveryDetails list.
     */
    private lateinit var adapterDeliveryItems: AdapterDeliveryItems
    /**
     * Set to true in onDestroy just before the scope is cancelled. changeOwner and the un-cancel
     * branch of cancelDelivery check it at the start of their coroutines and return early when it
     * is set.
     */
    internal var isCoroutineCanceled: Boolean = false
    /**
     * Starts false and becomes true in updateContent once any row's Art has isMarked greater than
     * zero. onBarcodeScanned rejects every scan while it is false. No code in this class sets it
     * back to false.
     */
    private var isCanScan: Boolean = false
    /**
     * Kept so that showDialogSelectArtChar can dismiss a still-visible selection dialog before it
     * opens a new one for the next scan.
     */
    private var dialogSelectArtChar: DMNewListDialog? = null
    /**
     * Replaced with a new adapter each time setUIPhones receives a non-empty phone list.
     */
    private var adapterDocPhones: AdapterDocPhones? = null
    /**
     * The action view of the canceled-items toolbar item. It stays null when
     * initQtyCanceledRowsBadge cannot find that item, and setQtyCanceledRowsBadge retries the
     * lookup while it is null.
     */
    private var vDeliveryOrderBadge: View? = null

    /**
     * File name without extension, built from the current time in takePhoto before the camera
     * starts. onActivityResult passes it to viewModel.addDeliveryPhoto when the camera returns
     * RESULT_OK.
     */
    private lateinit var lastPhotoName: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The view model is fetched and its event observer registered before the layout is
        // inflated. onViewCreated can then assign currentDelivery, and events posted from then on
        // reach handleEvent.
        initViewModel()
        return inflater.inflate(R.layout.delivery_fragment_order_items, container, false)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(activity).get(DeliveryDetailsViewModel::class.java)
        // Existing observers owned by this fragment are removed first. If onCreateView runs again
        // for the same fragment instance, each event still calls handleEvent once instead of once
        // per registration. The observer is tied to the fragment's lifecycle, not the view's.
        viewModel.event.removeObservers(this@FragmentDeliveryDetails)
        viewModel.event.observe(this@FragmentDeliveryDetails, Observer { handleEvent(it) })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is set before cancel, so a coroutine that reaches its isCoroutineCanceled check
        // returns instead of touching a destroyed fragment.
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deliveryActivity = parentActivity as ActivityDeliveryOrder
        // Precondition: the activity must have loaded its delivery before this fragment's view is
        // created. Otherwise the non-null assertion throws here.
        val delivery: Delivery = deliveryActivity.delivery!!
        // The view model now refers to the same Delivery object as deliveryActivity.delivery. A
        // change made to its fields through either one is seen by both, until
        // onDeliveryOrderUpdated replaces the reference.
        viewModel.currentDelivery = delivery

        // The toolbar title is the delivery number, or an empty title when the number is null. The
        // close icon set here is wired to toolbarNavigationOnClickListener just below.
        parentActivity.initToolbar(viewModel.currentDelivery.number ?: "", null,
                R.menu.delivery_toolbar_order,
                R.mipmap.ic_close_white)
        // The close button finishes the whole ActivityDeliveryOrder instead of popping this
        // fragment.
        toolbarNavigationOnClickListener = View.OnClickListener {
            parentActivity.finish()
        }

        // Must run after initToolbar, because it looks for the canceled-items item in the toolbar
        // menu that initToolbar inflated.
        initQtyCanceledRowsBadge()
        // Only the drawer item is handled here; it toggles the side drawer through
        // checkDrawerAction. Every other menu item returns false and is left to other handlers.
        setToolbarOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.delivery_toolbar_order_menu -> {
                    checkDrawerAction()
                    return@setToolbarOnMenuItemClickListener true
                }
            }
            return@setToolbarOnMenuItemClickListener false
        }
        // When Utils.isTabletLandsape() is true, the drawer toggle button is removed from the
        // toolbar.
        if (Utils.isTabletLandsape()) {
            parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_order_menu, false)
        }
        // Checkout validates the KKM, notification data and marking codes before it goes on. See
        // checkout for the button's enable and disable rules.
        btnDeliveryOrderItemsCheckout.setOnClickListener { checkout() }
        /*** Сайдовое меню  */
        dlDeliveryOrder!!.drawerElevation = 0f
        dlDeliveryOrder!!.setScrimColor(Color.TRANSPARENT)
        dlDeliveryOrder!!.setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(arg0: Int) {}
            override fun onDrawerSlide(arg0: View, slideOffset: Float) {    // устнанавливаем смещение контенту, в зависимости от процента анимации
                // DrawerLayout reports slideOffset from 0 (closed) to 1 (open). With a sidebar 300
                // px wide and the drawer half open, offsetX is 150 and the left content is moved
                // 150 px to the left.
                val offsetX = rlDeliveryOrderSidebar.width * slideOffset  // находим смещение
                rlDeliveryOrderLeftContent.translationX = -offsetX            // и устнанавливаем смещение контенту
            }

            override fun onDrawerOpened(arg0: View) {}
            override fun onDrawerClosed(arg0: View) {}
        })

        // Each header row opens its own dialog. In every case the chosen or typed value is applied
        // inside a coroutine launched from the dialog callback.
        dmsbvDeliveryOrderTypePay.setOnClickListener { showDialogSelectTypePay() }

        /**
         * Адрес
         */
        dmsbvDeliveryOrderAddress.setOnClickListener { showDialogEnterAddress() }

        // false means the dialog was not opened from checkout, so entering a phone here does not
        // continue the checkout flow.
        dmsbvDeliveryOrderPhoneNumber.setOnClickListener { showDialogEnterPhone(false) }

        //Открыть карту
        imgbtnDeliveryOrderOpenMaps.setOnClickListener { openMap() }

        dmsbvDeliveryOrderStatusPay.setOnClickListener { showDialogSelectPayStatus() }

        //Кнопка статус заказа
        dmsbvDeliveryOrderStatusDoc.setOnClickListener { showDialogSelectDocStatus() }

        /**
         * Email
         */
        dmsbvDeliveryOrderEmail.setOnClickListener { showDialogEnterEmail() }

        dmsbvDeliveryOrderComment.setOnClickListener { showDialogEnterComment() }

        // takeDelivery only acts in TO_TAKEN mode. In any other mode this button does nothing.
        btnDeliveryMainActionOrder.setOnClickListener { takeDelivery() }

        dmsbvDeliveryClientNotificationType.setOnClickListener { showDialogSelectNotificationType() }

        btnDeliveryOrderChangeOwner.setOnClickListener { changeOwner() }

        imgbtnDeliveryOrderTakePhoto.setOnClickListener { takePhoto() }

        imgbtnDeliveryOrderViewPhotos.setOnClickListener { viewPhotos() }

        // setUIOrderInfo sets this switch with setCheckedWithoutListener, so only a user toggle
        // reaches fixDelivery.
        dmsvDeliveryOrderIsFixed.setOnCheckChangedListener { _, isChecked ->
            fixDelivery(isChecked)
        }

        btnDeliveryPrintChequeCopy.setOnClickListener { printChequeCopy() }
        btnDeliveryOrderCancel.setOnClickListener { cancelDelivery() }

        // The header fields are filled first, because the mode-specific setUI methods that follow
        // override the enabled and visible state this call leaves.
        setUIOrderInfo()

        // Order of precedence: SHOW_UNLOADED, then TO_TAKEN, then a canceled delivery. A usual,
        // non-canceled order gets no extra call here and keeps the layout's own state.
        // onDeliveryOrderUpdated applies the same precedence.
        if (deliveryActivity.mode == DMEnums.DeliveryViewMode.SHOW_UNLOADED) {
            setUIUnloaded()
        } else if (deliveryActivity.mode == DMEnums.DeliveryViewMode.TO_TAKEN) {
            setUIToTaken()
        } else if (viewModel.currentDelivery.isCanceled) {
            setUICanceled()
        }

        /*** Настройка списка итогов  */
        val srlItems: SwipeRefreshLayout? = view.findViewById(R.id.srlDeliveryOrderItems)
        // A pull-to-refresh only asks the view model whether an update is possible. The answer
        // comes back as an IsCanUpdate event, which stops the spinner in onUpdateDeliveryOrder.
        srlItems?.setOnRefreshListener { onSwipe() }
        val layoutManager: LinearLayoutManager = LinearLayoutManager(parentActivity as Context, LinearLayoutManager.VERTICAL, false)
        this.rvDeliveryOrderItems.setLayoutManager(layoutManager)
        this.adapterDeliveryItems = AdapterDeliveryItems(deliveryActivity)
        // The adapter reports a row's menu button with the row position. showListItemMenu uses
        // that position to index the activity's deliveryDetails.
        this.adapterDeliveryItems.setOnListItemShowMenuListener { view, position ->
            showListItemMenu(view, position)
        }
        this.rvDeliveryOrderItems.setAdapter(adapterDeliveryItems)
        // The cast only succeeds if initQtyCanceledRowsBadge found the canceled-items menu item.
        // Otherwise vDeliveryOrderBadge is null and cannot be cast to TextView.
        tvDeliveryOrderBadgeQty = vDeliveryOrderBadge?.findViewById<View>(R.id.tvDeliveryOrderBadgeQty) as TextView
        // Starts the first load of the rows. onResume calls updateContent as well, so the rows are
        // reloaded every time the fragment comes back to the foreground.
        updateContent()
    }


    // -------------------------------------------------------------------------------------------------
    // ViewModel events
    // -------------------------------------------------------------------------------------------------

    private fun handleEvent(event: DeliveryDetailsViewModel.Event) {
        // Maps each view-model event to UI. A generic failure becomes an error dialog through
        // FailureHandler. The server-update steps go to their own handlers, and Starting shows a
        // spinner tagged DIALOG_UPDATE_DELIVERY. ShowWaitingDialog carries its texts as
        // DialogData. An event of any other type falls through the when and is ignored.
        when (event) {
            is DeliveryDetailsViewModel.Event.Failed -> {
                val errorMsg = FailureHandler.toMessage(requireContext(), event.failure)
                Utils.showError(getString(R.string.res_error), errorMsg)
            }
            is DeliveryDetailsViewModel.Event.UpdateFromServer.IsCanUpdate -> {
                onUpdateDeliveryOrder(event.value)
            }
            is DeliveryDetailsViewModel.Event.UpdateFromServer.Starting -> {
                showWaiting(
                    null,
                    getString(R.string.state_delivery_order_updating),
                    getString(R.string.res_cancel),
                    "DIALOG_UPDATE_DELIVERY"
                )
            }
            is DeliveryDetailsViewModel.Event.UpdateFromServer.Failed -> {
                onUpdateDeliveryOrderFailure(event.failure)
            }
            is DeliveryDetailsViewModel.Event.UpdateFromServer.Success -> {
                onDeliveryOrderUpdated()
            }
            is DeliveryDetailsViewModel.Event.ShowWaitingDialog -> {
                showWaiting(event.data)
            }
        }
    }

    // -------------------------------------------------------------------------------------------------
    // Waiting dialog
    // -------------------------------------------------------------------------------------------------

    private fun showWaiting(title: String?, message: String?, button: String?, tag: String?) {
        // Builds a spinner-style wait dialog and hands it with the tag to showWaitProgressDialog
        // from the base class. Any of the texts may be null.
        val dialog = DMWaitDialog.newInstanceSpinner(title, message,  button)
        showWaitProgressDialog(dialog, tag)
    }

    /**
     * The title is used as it is. The message and button text are string resource ids, resolved
     * with getString only when they are not null.
     */
    private fun showWaiting(data: DeliveryDetailsViewModel.DialogData) {
        showWaiting(
            title = data.title,
            message = data.message?.let { getString(it) },
            button = data.buttonText?.let { getString(it) },
            tag = data.tag
        )
    }

    private fun onSwipe() {
        viewModel.checkIsCanUpdateDelivery()
    }

    /**
     * The refresh spinner is stopped before anything else, whatever the answer. If an update is
     * possible, a yes/no dialog asks the user, and yes starts viewModel.updateDeliveryFromServer,
     * whose progress comes back as Starting, Success or Failed events. If not, a toast says the
     * order was changed on the device, except while the view model is in LOADING state.
     */
    private fun onUpdateDeliveryOrder(isCanUpdate: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlDeliveryOrderItems).isRefreshing = false
        if (isCanUpdate) {
            // Диалог подтверждения обновления документа
            val dialogYesNo = DMYesNoDialog.newInstance(
                null,
                getString(R.string.dialog_update_delivery_delivery_order)
            )
            dialogYesNo.setPositiveButtonClick { _, _ -> viewModel.updateDeliveryFromServer() }
            dialogYesNo.setNegativeButtonClick { di, _ -> di.dismiss() }
            dialogYesNo.show(this.parentActivity.supportFragmentManager, "DialogUpdateDeliveryFromServer")
        } else {
            if (viewModel.state != DeliveryDetailsViewModel.State.LOADING)
                Utils.showToastAsync(getString(R.string.error_delivery_order_was_changed_on_device))
        }
    }

    /**
     * Only the NotLoadedFromServer and NotFoundInLocal failures show a message. Any other Failure
     * passed here produces no feedback from this method.
     */
    private fun onUpdateDeliveryOrderFailure(failure: Failure) {
        if (failure == Failure.Delivery.UpdateFromServer.NotLoadedFromServer) {
            Utils.showError(
                getString(R.string.res_error),
                getString(R.string.error_remote_load_delivery_order_directly)
            )
        } else if (failure == Failure.Delivery.UpdateFromServer.NotFoundInLocal) {
            Utils.showError(
                getString(R.string.res_error),
                getString(R.string.error_local_load_delivery_order)
            )
        }
    }

    private fun onDeliveryOrderUpdated() {
        // The delivery is read again through the activity after a successful server update. If
        // getDeliveryInfo returns null, the activity's delivery becomes null while the view model
        // keeps its previous currentDelivery.
        deliveryActivity.delivery = deliveryActivity.getDeliveryInfo()
        deliveryActivity.delivery?.let { viewModel.currentDelivery = it }

        // Header, mode-specific state and rows are refreshed in the same order as in
        // onViewCreated, so the mode methods again override what setUIOrderInfo sets.
        setUIOrderInfo()

        when {
            deliveryActivity.mode == DMEnums.DeliveryViewMode.SHOW_UNLOADED -> this.setUIUnloaded()
            deliveryActivity.mode == DMEnums.DeliveryViewMode.TO_TAKEN -> this.setUIToTaken()
            viewModel.currentDelivery.isCanceled -> this.setUICanceled()
        }

        updateContent() // Обновляем данные в таблицах

        Utils.showToastAsync(Utils.getResourcesString(R.string.state_delivery_order_data_updated))
    }

    // -------------------------------------------------------------------------------------------------
    // Оплата в ККМ
    // -------------------------------------------------------------------------------------------------

    private fun checkout() {
        // Only a KKM that exists and reports isCurrentKKTSet() == false stops here. When
        // getCurrentKKM() returns null, the safe call yields null, which is not equal to false, so
        // checkout continues and the missing device is caught later in connectToKKMCoroutine or
        // showCheckout.
        if (DM_KKM.getCurrentKKM()?.isCurrentKKTSet() == false) {
            Utils.showError(getString(R.string.res_kkm_current_not_selected))
            requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = true
            return
        }
        // If notification data is required but missing, an email or SMS error is shown for those
        // two types and checkout stops. No message is shown for any other type, and the button
        // state is left as it is.
        if (viewModel.isFillNotificationDataRequired()) {
            when (viewModel.currentDelivery.clientNotificationType) {
                DMEnums.ClientNotificationType.EMAIL ->
                    Utils.showError(getString(R.string.res_dialog_title_email_not_filled), getString(R.string.res_dialog_text_email_not_filled))
                DMEnums.ClientNotificationType.SMS ->
                    Utils.showError(getString(R.string.res_dialog_title_phone_not_filled), getString(R.string.res_dialog_text_phone_not_filled))
                else -> {
                }
            }
            return
        }
        // The button is disabled for the rest of the checks, and each return path below enables it
        // again. This stops a second tap from starting a parallel checkout.
        requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = false
        // Only USUALL (sale) and SHOW_UNLOADED (refund) modes can go on to checkout.
        if (deliveryActivity.mode != DMEnums.DeliveryViewMode.USUALL && deliveryActivity.mode != DMEnums.DeliveryViewMode.SHOW_UNLOADED) {
            requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = true
            return
        }

        // Проверяем соответствие количества марок необходимому
        var docKmRequired = 0
        var docKmScanned = 0
        // Required codes are summed from getKmRequiredToScan(true) over rows whose Art has
        // isMarked greater than zero. Scanned codes are the non-empty strings in every
        // dataMatrixList. Example: two marked rows needing 3 and 2 give 5 required; lists
        // ["a","","b"] and ["c"] give 3 scanned, so checkout is blocked.
        if (deliveryActivity.deliveryDetails != null)
            for (info in deliveryActivity.deliveryDetails!!) {
                if ((viewModel.getArtByServerID(info.artChar.artServerID)?.isMarked ?: 0) > 0) {
                    docKmRequired += info.getKmRequiredToScan(true)
                }
            }
        // Both counts cover the whole document, not single rows. Extra codes on one row can
        // therefore make up for missing codes on another.
        if (deliveryActivity.docScanMarkedItems != null)
            for (info in deliveryActivity.docScanMarkedItems!!) {
                for (item in info.dataMatrixList)
                    if (item != "") docKmScanned++
            }

        // The setting DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM lets checkout go on even when fewer
        // codes were scanned than required.
        if (!Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM && docKmRequired > docKmScanned) {
            Utils.showSnackbar(getString(R.string.res_action_not_all_km_scanned))
            requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = true
            return
        }

        launch {
            // The pay-status id to compare with is loaded on the IO dispatcher through
            // deliveryPayStatusWithoutPayId. The rest of this coroutine runs back on the main
            // thread.
            val defaultPayStatus = withContext(Dispatchers.IO) { deliveryPayStatusWithoutPayId() }

            // When the order's pay status has this id, no KKM connection is made and the flow goes
            // straight to toCheckout. If payStatus is null its serverID is read as null, which
            // matches only when the loaded id is null too.
            if (viewModel.currentDelivery.payStatus?.serverID == defaultPayStatus) {
                // Статус оплаты "без оплаты": к ККМ не подключаемся
                toCheckout()
                requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = true
                return@launch
            } else {
                // Иначе подключаемся к ККМ и проверяем состояние смены
                val shiftState = connectToKKMCoroutine()

                // Closes the connecting dialog that connectToKKMCoroutine may have shown, before
                // checkKKMStatus possibly opens a dialog of its own.
                hideWaitDialog()
                checkKKMStatus(shiftState)
            }

            // Reached once checkKKMStatus returns. That may be after it only showed a confirmation
            // dialog, or started a nested coroutine, so the button can be usable again while the
            // session is still being handled.
            requireView().findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).isEnabled = true
        }
    }

    // Переход к оплате или к оформлению возврата в зависимости от режима просмотра
    private suspend fun toCheckout(){
        // USUALL mode goes to the checkout screen and SHOW_UNLOADED to refund creation. In any
        // other mode nothing happens.
        if ( deliveryActivity.mode == DeliveryViewMode.USUALL ) {
            // Обычная продажа

            showCheckout()

        } else if ( deliveryActivity.mode == DeliveryViewMode.SHOW_UNLOADED ){
            // Оформление возврата

            createDeliveryRefund()

        }
    }

    /**
     * Проверить статус смены ККМ
     *
     */
    private suspend fun checkKKMStatus(state: DMEnums.ShiftState?) {
        // A null state means connectToKKMCoroutine could not get a shift status and has already
        // shown an error, so nothing more happens. OPENED goes straight on to checkout. CLOSED and
        // EXPIRE open or close the session first. Any other state, including UNKNOWN, shows a
        // status error.
        state?.let {
            when (it) {
                // For ATOL_UNIVERSAL with a non-empty settings JSON whose "Port" value is "2", the
                // session is opened without asking. An empty settings string counts as no match,
                // so an empty string is never parsed as JSON.
                ShiftState.CLOSED -> {

                    // На кассе Атол, подключенной к порту "2", смена открывается сразу,
                    // иначе - после подтверждения пользователем
                    if (Settings.KKM == TypeKKM.ATOL_UNIVERSAL && if(Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "") {JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2"} else false) {

                        showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                        // toCheckout is not called here. It runs from onKKMSessionOpenedSuccess,
                        // which this fragment overrides.
                        FiscalPrintService.openSession()

                    } else {

                        val mMessage = getString(R.string.res_state_kkm_session_closed_open_it)
                        // The user confirms before the session is opened. The negative button is
                        // the empty onErrorDialogNegativeClick, so declining only closes the
                        // dialog.
                        showErrorDialog(mMessage) { _, _ ->

                            showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                            FiscalPrintService.openSession()
                        }
                    }
                }
                ShiftState.OPENED -> {

                    toCheckout()

                }
                // Same port test as for CLOSED. Neither branch calls toCheckout, so checkout does
                // not go on from an expired shift here.
                ShiftState.EXPIRE -> {

                    if (Settings.KKM == TypeKKM.ATOL_UNIVERSAL && if(Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "") {JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2"} else false) {

                        // A separate coroutine in the fragment scope, so checkKKMStatus returns at
                        // once without waiting for closeAndOpenKKM to finish.
                        launch {

                            showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                            FiscalPrintService.closeAndOpenKKM()

                        }

                    } else {

                        val mMessage = getString(R.string.res_state_kkm_session_expire_close_it)
                        showErrorDialog(mMessage) { _, _ ->

                            showWaitDialog(getString(R.string.res_state_kkm_closing_session))
                            // After confirmation, the wait dialog shows the closing message and
                            // FiscalPrintService.printReport is called with argument 1.
                            FiscalPrintService.printReport(1)
                        }
                    }
                }
                else -> {
                    // Also reached for UNKNOWN, which connectToKKMCoroutine returns whenever the
                    // KKM reports a null shift status.
                    Utils.showError(getString(R.string.res_state_kkm_session_get_status_error))
                }
            }
        }
    }

    /**
     * Событие происходит после открытия смены ККМ
     *
     */
    override fun onKKMSessionOpenedSuccess() {
        super.onKKMSessionOpenedSuccess()

        // The base-class callback is not a suspend function, so toCheckout, which is, has to be
        // started in a new coroutine.
        launch {
            toCheckout()
        }
    }

    /**
     * Подключиться к кассе и получить статус смены
     *
     */
    private suspend fun connectToKKMCoroutine() = withContext(Dispatchers.IO) {

        // Runs entirely on the IO dispatcher. It returns null when getting the current KKM throws,
        // when there is none, or when any later step throws (for example getShiftStatus failing
        // twice); each of these shows an error. Otherwise it returns the reported shift state,
        // with null replaced by UNKNOWN.
        var mShiftState: DMEnums.ShiftState? = null

        var currentKKM: BaseKKM?
        try{
            currentKKM = DM_KKM.getCurrentKKM()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error), e.message)
            return@withContext mShiftState
        }

        if(currentKKM == null) {
            Utils.showError(getString(R.string.res_kkm_current_not_selected))
            return@withContext mShiftState
        }

        try {

            var isConnected = false
            try {

                // An exception from isConnected is swallowed and treated as not connected, so a
                // connection attempt follows.
                isConnected = currentKKM.isConnected()

            } catch (e: Exception) {
            }

            if (!isConnected) {

                // When no KKT is set, an error is shown, but execution still goes on to ask for
                // the shift status below.
                if (currentKKM.isCurrentKKTSet()) {

                    showWaitDialog(getString(R.string.res_kkm_connecting))

                    connectToKKM(currentKKM)

                } else {
                    Utils.showError(getString(R.string.res_kkm_current_not_selected))
                }
            }

            try{
                mShiftState = currentKKM.getShiftStatus()
                if (mShiftState == null) mShiftState = DMEnums.ShiftState.UNKNOWN
            } catch (e: Exception) {
                // If the first status query throws, the KKM is initialised and connected again and
                // asked once more. A second exception goes to the outer catch, and the method
                // returns null.
                connectToKKM(currentKKM)
                mShiftState = currentKKM.getShiftStatus()
                if (mShiftState == null) mShiftState = DMEnums.ShiftState.UNKNOWN
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error), e.message)
        }

        return@withContext mShiftState
    }

    /**
     * Подключиться к кассе
     *
     */
    private fun connectToKKM(kkm: BaseKKM) {
        // Initialisation with the application context comes before connect on every connection
        // attempt, including the retry in connectToKKMCoroutine.
        kkm.initialization(Core.context)
        kkm.connect()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Any wait dialog is closed whenever the fragment's state is saved.
        hideWaitDialog()
    }

    private fun showErrorDialog (mMessage: String, yesClickListener: DialogInterface.OnClickListener?) {

        // Диалоговое окно ошибки
        val dialog = DMYesNoDialog.newInstance(null, mMessage)
        // Used for both shift prompts in checkKKMStatus. The positive button runs the given
        // action, and the negative one is the empty handler, so it only closes the dialog. Every
        // call shows the dialog with the same tag.
        dialog.setPositiveButtonClick(yesClickListener)
        dialog.setNegativeButtonClick(::onErrorDialogNegativeClick)
        dialog.show(parentActivity.supportFragmentManager, "DialogChequeCopyError")
    }

    // Закрыть возможность внесения изменении в накладную
    private fun setUILocked() {

        // Делаем Switch "Фиксированная стоимость" недоступным
        view!!.findViewById<DMSwitchView>(R.id.dmsvDeliveryOrderIsFixed).setEnabled(false)

        // Делаем все View для измения типа оплаты недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderTypePay).setEnabled(false)

        // Делаем все View для измения статуса оплаты недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusPay).setEnabled(false)

        // Делаем все View для измения статуса документа недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusDoc).setEnabled(false)

        // Делаем все View для измения номера телефона недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderPhoneNumber).setEnabled(false)

        // Делаем все View для измения адреса электронной почты недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderEmail).setEnabled(false)

        // Делаем все View для измения комментариев недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderComment).setEnabled(false)

        // Делаем все View для измения типа уведомлений клиента недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType).setEnabled(false)

        // Делаем все View для измения адреса недоступными
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderAddress).setEnabled(false)

        // Скрываем все View для фото
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryOrderTakePhoto).setVisibility(View.GONE)
        // Both photo buttons and the owner-change button are hidden in every locked mode. Among
        // the shown code, only setUIUsuall makes them visible again. The cheque-copy button is
        // shown only when the order is present and the current KKM can print a cheque copy.
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryOrderViewPhotos).setVisibility(View.GONE)

        // Скрываем кнопку смены владельца
        view!!.findViewById<Button>(R.id.btnDeliveryOrderChangeOwner).setVisibility(View.GONE)

        // Проверяем, разрешена ли печать копии чека для данной ККМ
        view!!.findViewById<Button>(R.id.btnDeliveryPrintChequeCopy).setVisibility(
            if(deliveryActivity.delivery != null && DM_KKM.getCurrentKKM()?.isCanPrintCheckCopy() == true) View.VISIBLE
            else View.GONE
        )
    }

    private var jobBackgroundDebts = Job()
    private var jobBackgroundCommission = Job()

    /**
     * Brings the editable state back after a canceled order is reopened from cancelDelivery. It
     * restores the cancel button's label, enables the header rows, shows the photo buttons, hides
     * the cancel hint and the cheque-copy button, and shows the owner button only when
     * DELIVERY_CAN_CHANGE_OWNER_DOC is set.
     */
    private fun setUIUsuall() {
        view!!.findViewById<Button>(R.id.btnDeliveryOrderCancel).text = getString(R.string.res_cancel_delivery_order)
        view!!.findViewById<DMSwitchView>(R.id.dmsvDeliveryOrderIsFixed).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderTypePay).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderPhoneNumber).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusDoc).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderEmail).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderComment).isEnabled = true
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderAddress).isEnabled = true
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryOrderTakePhoto).visibility = View.VISIBLE
        view!!.findViewById<ImageButton>(R.id.imgbtnDeliveryOrderViewPhotos).visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.btnDeliveryOrderChangeOwner).visibility =
            if (Settings.DELIVERY_CAN_CHANGE_OWNER_DOC) View.VISIBLE else View.GONE
        deliveryActivity.tvDeliveryCancelHint?.visibility = View.GONE

        // The bottom bar and checkout button are shown only when the activity holds at least one
        // row. A null or empty list hides the bar.
        if (deliveryActivity.deliveryDetails != null) {
            if (deliveryActivity.deliveryDetails?.isEmpty() != true) {
                view!!.findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar).visibility = View.VISIBLE
                view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = View.VISIBLE
            } else {
                view!!.findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar).visibility = View.GONE
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar).visibility = View.GONE
        }
        view!!.findViewById<Button>(R.id.btnDeliveryPrintChequeCopy).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Reloads the rows and badge on every resume, for example after returning from the
        // checkout, gallery or canceled-items screens.
        updateContent()
    }

    /**
     * Unloaded orders are read-only and cannot be cancelled. The activity's tvDeliveryCancelHint
     * must exist, because it is accessed with a non-null assertion.
     */
    private fun setUIUnloaded() {
        setUILocked()
        view!!.findViewById<Button>(R.id.btnDeliveryOrderCancel).visibility = View.GONE
        deliveryActivity.tvDeliveryCancelHint!!.visibility = View.GONE
        // The checkout button is reused as a create-refund button, but only while the activity
        // reports at least one article available for refund. updateUISumOfOrder follows the same
        // rule.
        if (deliveryActivity.qtyArtsForRefund > 0) {
            view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).text = getString(R.string.res_create_refund)
        } else {
            view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = View.GONE
        }
    }

    /**
     * A canceled order is read-only, its checkout and main action are hidden, and its
     * canceled-items toolbar button is turned off. The cancel button is relabelled, so tapping it
     * again goes to the reopen branch of cancelDelivery.
     */
    private fun setUICanceled() {
        setUILocked()
        view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnDeliveryMainActionOrder).visibility = View.GONE
        parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_order_open_canceled_items, false)
        // With a non-empty reasonCancel the reason is put into the with-reason text through
        // String.format; otherwise the fixed without-reason text is shown.
        val hint = if (!Utils.nullOrEmpty(deliveryActivity.delivery!!.reasonCancel)) {
            String.format(
                getString(R.string.res_delivery_row_cancel_with_reason),
                deliveryActivity.delivery!!.reasonCancel
            )
        } else {
            getString(R.string.res_delivery_row_cancel_without_reason)
        }
        view!!.findViewById<Button>(R.id.btnDeliveryOrderCancel).text = getString(R.string.res_recancel_delivery_doc)
        deliveryActivity.tvDeliveryCancelHint!!.text = hint
        deliveryActivity.tvDeliveryCancelHint!!.visibility = View.VISIBLE
    }

    /**
     * A not-yet-taken order shows only the main action button, which calls takeDelivery. Checkout,
     * the bottom bar, the cancel button and the canceled-items toolbar button are all hidden.
     */
    private fun setUIToTaken() {
        setUILocked()
        view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnDeliveryMainActionOrder).visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnDeliveryOrderCancel).visibility = View.GONE
        deliveryActivity.tvDeliveryCancelHint!!.visibility = View.GONE
        parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_order_open_canceled_items, false)
    }

    private fun setUIOrderInfo() {
        // One try block covers every setter, so an exception in any of them shows one error and
        // leaves all later fields unfilled. For example, a null typePay makes setUITypePay throw,
        // and the client name, manager, address, received sum and notification type are then not
        // set.
        try {
            val currentDelivery = viewModel.currentDelivery
            view!!.findViewById<Button>(R.id.btnDeliveryOrderCancel).text = getString(R.string.res_cancel_delivery_order)
            view!!.findViewById<Button>(R.id.btnDeliveryOrderChangeOwner).visibility =
                if (Settings.DELIVERY_CAN_CHANGE_OWNER_DOC) View.VISIBLE else View.GONE
            // Sets the switch without firing its listener, so showing the stored value never calls
            // fixDelivery.
            view!!.findViewById<DMSwitchView>(R.id.dmsvDeliveryOrderIsFixed)
                .setCheckedWithoutListener(currentDelivery.isFixed)
            setUIComment(currentDelivery.comment)
            setUIDateFromTo(currentDelivery.dateFrom, currentDelivery.dateTo)
            // The single phoneToNotification is wrapped in a list. A null phone becomes an empty
            // string, which makes setUIPhones hide the phone row.
            setUIPhones(mutableListOf(currentDelivery.phoneToNotification ?: ""))
            setUIEmail(currentDelivery.email)
            setUIDocStatus(currentDelivery.docStatus)
            setUIPayStatus(currentDelivery.payStatus)
            setUITypePay(currentDelivery.typePay)
            setUIClientName(currentDelivery.clientName)
            setUIManager(currentDelivery.manager)
            setUIAddress(currentDelivery.address)
            setUIReceivedSum(currentDelivery.receivedSum)
            setUINotificationType(currentDelivery.clientNotificationType)
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error), "${e.message}")
        }
    }

    private fun showDialogSelectNotificationType(isCheckout: Boolean = false) {
        try {
            // Returns without a dialog when the activity has no delivery. isCheckout is passed
            // through to selectNotificationType.
            val delivery = deliveryActivity.delivery ?: return
            val items = DMArrays.getClientNotificationTypeArray()
            val value = delivery.clientNotificationType.value
            // AtolOnline lists the types without the first one, so the position shifts by one
            val position = if (DM_KKM.getCurrentKKM() is AtolOnline && delivery.clientNotificationType.value > 0)
                delivery.clientNotificationType.value - 1 else value
            val dialog = DMNewListDialog.createInstance(
                context,
                getString(R.string.res_dialog_choice_client_notification_type),
                items,
                position,
                { selected, _ ->
                    launch {
                        // The chosen text is saved on the delivery and shown; opened from
                        // checkout, checkout goes on.
                        selectNotificationType(delivery, selected, isCheckout)
                    }
                }
            )
            // The dialog is not closed by a touch outside it. Any exception while building it is
            // shown as a dialog error.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Stores the enum on the view and shows its title. A null typePay throws at the non-null
     * assertion, and setUIOrderInfo catches that.
     */
    fun setUITypePay(typePay: DMEnums.TypePay?) {
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderTypePay).setEnum(typePay)
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderTypePay).subtitle =
            typePay!!.toTitleString(context)
    }

    /**
     * A null status leaves whatever the row showed before. Otherwise the view keeps the status
     * object and shows its value as subtitle.
     */
    fun setUIDocStatus(docStatus: DocStatus?) {
        if (docStatus != null) {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusDoc).setObject(docStatus)
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusDoc).subtitle = docStatus.value
        }
    }

    /**
     * Same handling as setUIDocStatus, for the pay-status row.
     */
    fun setUIPayStatus(statusPay: PayStatus?) {
        if (statusPay != null) {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusPay).setObject(statusPay)
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderStatusPay).subtitle = statusPay.value
        }
    }

    private fun setUIReceivedSum(value: Double) {
        // The first two elements returned by Utils.getParsedCurrency are put into the sum
        // template. With fewer than two elements the subtitle is left unchanged.
        val parsed = Utils.getParsedCurrency(value)
        if (parsed.size >= 2) {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderReceivedSum).subtitle =
                getString(R.string.res_checkout_sum_to_pay_value).format(
                    parsed[0],
                    parsed[1]
                )
        }
    }

    /**
     * A null name leaves the current subtitle.
     */
    private fun setUIClientName(value: String?) {
        if (value != null)
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderClientName).subtitle = value
    }

    /**
     * A null manager leaves the current subtitle.
     */
    private fun setUIManager(mValue: String?) {
        if (mValue != null)
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderManager).subtitle = mValue
    }

    /*===================================== Helper UI elements ==========================================*/

    fun setUIPhones(values: List<String>?) {
        // A null or empty list, or an empty first entry, hides the phone row. Otherwise a new
        // layout manager and adapter are built on every call, and tapping any phone opens the
        // phone input outside the checkout flow.
        if (values.isNullOrEmpty() || values!![0] == "") {
            getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderPhoneNumber)
                    .visibility = View.GONE
        } else {
            val layoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
            getView().findViewById<RecyclerView>(R.id.rvDeliveryOrderPhoneNumbers).layoutManager = layoutManager

            adapterDocPhones = AdapterDocPhones(parentActivity, values).apply {
                setOnItemClickListener { _,
                                         _ ->
                    showDialogEnterPhone(false)
                }
            }
            getView().findViewById<RecyclerView>(R.id.rvDeliveryOrderPhoneNumbers)
                    .adapter =
                    adapterDocPhones
        }
    }

    fun setUIEmail(value: String?) {
        // A null value leaves the current subtitle; an empty string is shown as empty.
        value ?: return
        getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderEmail).setSubtitle(value)
    }

    fun setUIComment(value: String?) {
        // A null value leaves the current subtitle; an empty string is shown as empty.
        value ?: return
        getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderComment).setSubtitle(value)
    }

    private fun setUIDateFromTo(dateFrom: String?, dateTo: String?) {
        // The subtitle is set when at least one date is non-empty according to Utils.isDateEmpty.
        // A missing date goes into the format string as empty text.
        if (!Utils.isDateEmpty(dateFrom) || !Utils.isDateEmpty(dateTo)) {
            getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderDateFromTo).setSubtitle(
                    String.format(
                            getString(R.string.res_delivery_date_from_to_values),
                            dateFrom ?: "", dateTo ?: ""
                    )
            )
        }
    }

    fun setUIAddress(value: String?) {
        // Both null and empty addresses leave the previous subtitle in place.
        if (value != null && value != "")
            getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderAddress)
                    .setSubtitle(value)
    }


    /*======================================  Dialogs ====================================================*/

    private fun showDialogSelectTypePay() {
        try {
            // Установка значения способа оплаты
            val aryTypePay = DMEnums.TypePay.getValuesForSeller()
            // The dialog lists the seller pay types in the order of getValuesForSeller.
            // getByTypeSeller gives the preselected position for the current type, and the chosen
            // index is passed to applyTypePay in that same order.
            val arrayValues = aryTypePay.map { it.toTitleString(context) }.toTypedArray()

            val selectIndexValue =
                    DMEnums.TypePay.getByTypeSeller(viewModel.currentDelivery.typePay)

            val dialog = DMNewListDialog.createInstance(
                    context,
                    getString(R.string.res_dialog_choice_type_pay),
                    arrayValues,
                    selectIndexValue,
                    { _,
                      which ->
                        launch { applyTypePay(which) }
                    }
            )
            // The dialog is not closed by a touch outside it. Exceptions while building it are
            // shown as a dialog error.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectPayStatus() {
        try {
            val aryStatusesPay = deliveryActivity.listPayStatuses

            // With no pay statuses loaded on the activity, no dialog opens and nothing is shown.
            if (!aryStatusesPay.isNullOrEmpty()) {
                val aryStatusesValues = Array(aryStatusesPay.size) { "" }

                var selectedIndex = -1

                // Null status names become empty entries. The preselection is the last status
                // whose serverID equals the order's, or -1 when none matches or the order has no
                // status. Example: ids [5, 7, 9] with the order at 7 preselect index 1.
                for (i in aryStatusesPay.indices) {
                    aryStatusesValues[i] = aryStatusesPay[i].value.orEmpty()
                    if (viewModel.currentDelivery.payStatus != null
                            && aryStatusesPay[i].serverID == viewModel.currentDelivery.payStatus?.serverID
                    ) selectedIndex = i
                }

                val dialog = DMNewListDialog.createInstance(
                        context,
                        getString(R.string.res_dialog_choice_status_pay),
                        aryStatusesValues,
                        selectedIndex,
                        { _,
                          which ->
                            launch { applyPayStatus(aryStatusesPay, which) }
                        }
                )
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectDocStatus() {
        try {
            val aryStatusesDoc = deliveryActivity.listDocStatuses

            // Same handling as the pay-status dialog, using the activity's doc statuses. An empty
            // or null list opens no dialog.
            if (!aryStatusesDoc.isNullOrEmpty()) {
                val aryStatusesValues = Array(aryStatusesDoc.size) { "" }

                var selectedIndex = -1

                // Null names become empty entries. The preselection is the last status matching
                // the order's docStatus serverID, or -1.
                for (i in aryStatusesDoc.indices) {
                    aryStatusesValues[i] = aryStatusesDoc[i].value.orEmpty()
                    if (viewModel.currentDelivery.docStatus != null
                            && aryStatusesDoc[i].serverID == viewModel.currentDelivery.docStatus?.serverID
                    ) selectedIndex = i
                }

                val dialog = DMNewListDialog.createInstance(
                        context,
                        getString(R.string.res_dialog_choice_status_order),
                        aryStatusesValues,
                        selectedIndex,
                        { _,
                          which ->
                            launch { applyDocStatus(aryStatusesDoc, which) }
                        }
                )
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterEmail(isCheckout: Boolean = false) {
        try {
            // The prefilled text is the current subtitle of the email row, not the Delivery field.
            // A null result becomes an empty string before applyEmail, and isCheckout tells it
            // whether checkout should continue.
            val dialog = DMInputTextDialog.newInstance(
                    this.getString(R.string.res_dialog_enter_e_mail),
                    null,
                    getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderEmail)
                            .getSubtitle(),
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            )
            dialog.setOnDialogInputTextListener { value, _ -> launch { applyEmail(value.orEmpty(), isCheckout) } }
            dialog.show(fragmentManager, "DIALOG_EDIT_EMAIL")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterPhone(isCheckout: Boolean = false) {
        try {
            // Prefilled from the delivery's phoneToNotification, or an empty string when that is
            // null. A missing delivery throws at the non-null assertion and is reported as a
            // dialog error.
            val dialog = DMInputPhoneNumberDialog.newInstance(
                    this.getString(R.string.res_dialog_enter_telephone),
                    null,
                    deliveryActivity.delivery!!.phoneToNotification ?: "",
                    InputType.TYPE_CLASS_PHONE
            )

            dialog.setOnDialogInputTextListener { value, _ -> launch { applyPhone(value.orEmpty(), isCheckout) } }
            dialog.show(fragmentManager, "DIALOG_EDIT_PHONE")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterAddress() {
        try {
            // Prefilled from the address row's current subtitle. A null result is applied as an
            // empty string.
            val dialog = DMInputTextDialog.newInstance(
                    this.getString(R.string.res_dialog_enter_address),
                    null,
                    getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderAddress)
                            .getSubtitle()
            )
            dialog.setOnDialogInputTextListener { value, _ -> launch { applyAddress(value.orEmpty()) } }
            dialog.show(fragmentManager, "DIALOG_EDIT_ADDRESS")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }


    // Количество отмененных строк в бэйдже
    private fun initQtyCanceledRowsBadge() {
        // When the toolbar menu has no canceled-items item, the badge stays null. Tapping the
        // badge opens FragmentOrderCanceledDetails with 0, where the row menu passes the row's
        // artChar.serverID instead.
        try {
            val canceledItemsMenuItem = parentActivity.toolbar.menu
                    .findItem(R.id.delivery_toolbar_order_open_canceled_items)
            canceledItemsMenuItem ?: return

            vDeliveryOrderBadge = canceledItemsMenuItem.actionView
            vDeliveryOrderBadge?.setOnClickListener {
                FragmentOrderCanceledDetails.open(parentActivity, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setQtyCanceledRowsBadge(qty: Int) {
        try {
            // Retries the badge lookup in case the menu was not ready earlier. The toolbar item is
            // visible only when at least one row is canceled. Errors, such as the quantity text
            // view not being set yet, are only printed.
            if (vDeliveryOrderBadge == null) initQtyCanceledRowsBadge()

            // set canceled rows count
            tvDeliveryOrderBadgeQty.text = "$qty"

            parentActivity.setToolbarButtonVisibility(
                    R.id.delivery_toolbar_order_open_canceled_items,
                    qty > 0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showDialogEnterComment() {
        try {
            val dialog = DMInputTextDialog.newInstance(
                    this.getString(R.string.res_dialog_enter_comment),
                    null,
                    getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryOrderComment)
                            .getSubtitle()
            )
            // The comment dialog's input is allowed up to five lines through its bundle.
            dialog.getBundle().putInt(Core.BUNDLE_DIALOG_MAX_LINES, 5)

            dialog.setOnDialogInputTextListener { value, _ -> launch { applyComment(value.orEmpty()) } }
            dialog.show(fragmentManager, "DIALOG_EDIT_COMMENT")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }


    private fun onEnterCommentResult(requestKey: String?, bundleKey: String?) {
        launch {
            enterCommentAsync(requestKey)
        }
    }

    private fun showCancelRow(deliveryDetail: DeliveryDetail) {
        try {
            val listReasons = deliveryActivity.listDeliveryReasonsCancel
            // Cancelling a row needs at least one cancel reason loaded on the activity; without
            // one, an error is shown and no dialog opens.
            if (listReasons.isNullOrEmpty()) {
                Utils.showError(getString(R.string.res_error_reason_cancel_empty))
                return
            }

            val art = viewModel.getArtByServerID(deliveryDetail.artChar.artServerID)

            // если не маркировка
            if (art?.isMarked ?: 0 <= 0) {
                // A row whose Art is not found, or has isMarked of zero or less, is cancelled
                // through the plain dialog, and its result goes to processCancelRow.
                val dialog = DMCancelRowInDelivery.newInstance(deliveryDetail, listReasons)
                dialog.setDialogChangeCountDeliveryItemListener { selectedReason, posDetail, enteredCount, cancelComment ->
                    launch {
                        processCancelRow(posDetail, enteredCount, selectedReason, cancelComment)
                    }
                }
                dialog.show(fragmentManager, "DIALOG_CANCEL_ROW")
            } else {
                // Если маркировка
                val dialog: DMCancelRowInDelivery

                // For a marked row, the barcodes already attached to it are counted first, because
                // units that carry a code are handled apart from units that do not.
                val markedDetailItems = viewModel.getDetailBarcodesListByDetailRowId(deliveryDetail.innerID)

                // When every unit has a code (for example qty 3 with 3 codes), the marked dialog
                // gets the full quantity twice. Otherwise it gets only the code-free remainder:
                // qty 5 with 2 codes gives 3.
                if (deliveryDetail.qty == markedDetailItems.size.toDouble()) {
                    dialog = DMCancelRowInDelivery.newInstanceMarked(deliveryDetail, listReasons, deliveryDetail.qty, deliveryDetail.qty)
                } else {
                    val remainingQty = deliveryDetail.qty - markedDetailItems.size.toDouble()
                    dialog = DMCancelRowInDelivery.newInstanceMarked(deliveryDetail, listReasons, remainingQty)
                }

                // The next row id is read from TABLE_DeliveryDetails only when the user confirms,
                // not when the dialog opens. If the row's units all carry codes, the marked cancel
                // runs with the row's barcodes. Otherwise the entered count must not exceed the
                // code-free units.
                dialog.setDialogChangeCountDeliveryItemListener { selectedReason, posDetail, enteredCount, cancelComment ->
                    val newAutoInt = SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_DeliveryDetails) + 1
                    // Если пытаемся отменить все позиции
                    if (posDetail.qty - markedDetailItems.size.toDouble() == 0.0) {
                        launch {
                            processCancelMarkedRow(
                                posDetail,
                                enteredCount,
                                selectedReason,
                                cancelComment,
                                newAutoInt,
                                markedDetailItems
                            )
                        }
                    } else {
                        // Example: qty 5 with 2 codes leaves 3 code-free units. Entering 4 shows
                        // the error and nothing is cancelled; entering 3 goes to
                        // processCancelCount.
                        if (enteredCount > (posDetail.qty - markedDetailItems.size.toDouble())) {
                            Utils.showError("Количество позиций для отмены не может превышать количество позиций без КМ")
                            return@setDialogChangeCountDeliveryItemListener
                        }
                        launch {
                            processCancelCount(posDetail, enteredCount, selectedReason, cancelComment, newAutoInt)
                        }
                    }
                }
                dialog.show(fragmentManager, "DIALOG_CANCEL_MARKED_ROW")
            }
        } catch (ex: Exception) {
            ex.printStackTrace(); Utils.showError(
                getString(R.string.res_error_dialog),
                ex.message
            )
        }
    }

    override fun onBackPressed(): Boolean {
        // Back first closes the side drawer when it is open and consumes the press. Otherwise it
        // returns false and the caller handles back as usual.
        if (view!!.findViewById<DrawerLayout?>(R.id.dlDeliveryOrder) != null) {
            if (view!!.findViewById<DrawerLayout?>(R.id.dlDeliveryOrder)?.isDrawerOpen(GravityCompat.END) == true) {
                view!!.findViewById<DrawerLayout?>(R.id.dlDeliveryOrder)?.closeDrawer(GravityCompat.END)
                return true
            }
        }
        return false
    }

    private fun getDeliveryDetailsBarcodeById(
        deliveryDetailId: Int, deliveryDetailServerId: Int = 0,
        barcodeArgs: BarcodeArgs,
        kiz: Kiz,
    ): DeliveryDetailsBarcode {
        // Builds, but does not save, the record that links a scanned code to a row's innerID and
        // serverID (serverID 0 by default). It holds the raw and processed barcode, the full code
        // from the Kiz and the GS1 tags parsed from the raw text. Callers save it with
        // insertScannedBarcode.
        val barcodeRaw = barcodeArgs.barcodeRaw
        val barcode = barcodeArgs.barcode
        val barcodeKM = kiz.fullBarcode
        val keyValueCodes = viewModel.parseGs1TagsFromBarcode(barcodeArgs.barcodeRaw)
        return DeliveryDetailsBarcode(
            deliveryDetailsId = deliveryDetailId,
            deliveryDetailsServerId = deliveryDetailServerId,
            barcodeRaw = barcodeRaw,
            barcodeFull = barcode,
            barcodeKiz = barcodeKM,
            barcodeGs1 = keyValueCodes,
        )
    }

    /**
     * A scan is accepted only when the order has marked rows and the code is a marking code that
     * has not been scanned before. It then goes to the first marked ArtChar with that EAN whose
     * row still has room for codes. When no ArtChar matches the EAN, the user picks one instead.
     * Every exit hides the progress bar again.
     */
    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs?) {
        // A null scan is ignored without sound or message.
        if (barcodeArgs == null) return

        if (!isCanScan) {
            Utils.showSnackbar(getString(R.string.res_error_scan_not_need))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }
        // The progress bar stays visible while the scan is checked, and each early return below
        // hides it again.
        view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
            View.VISIBLE

        val barcode = barcodeArgs.barcode
        // A barcode that MarkingLocator does not recognise is rejected as not being a marking
        // code.
        val marking = MarkingLocator.getMarkingInstanceByBarcode(barcode)

        if (marking == null) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_not_km))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }

        // Список ранее отсканированных в ТСД КМ
        val markedItems: List<DocScanMarkedItem> = viewModel.getDocScanMarkedItems()
        // The parsed code serves two purposes: comparing with earlier scans and finding the
        // ArtChar by its EAN.
        val parsedKM = Kiz(marking.parseBarcode())

        // проверка уже отсканированности
        var isFound = false
        // Searches every scan item's dataMatrixList. The inner break only leaves the inner loop,
        // so the outer loop checks isFound to stop too.
        for (markedItem in markedItems) {
            for (dm in markedItem.dataMatrixList) {
                if (dm.isBarcodeEquals(barcodeArgs, parsedKM)) {
                    isFound = true
                    break
                }
            }
            if (isFound) {
                break
            }
        }
        // An already scanned code plays the UnknownBC sound, while the other rejections here play
        // Error.
        if (isFound) {
            Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
            SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }

        // Поиск ArtChar
        val foundsArtChars: List<ArtChar> = viewModel.getArtCharsByBarcode(parsedKM.ean)

        // When no ArtChar has this EAN, the decision moves to showDialogSelectArtChar. That method
        // picks the row itself or asks the user.
        if (foundsArtChars.isEmpty()) {
            showDialogSelectArtChar(markedItems, barcodeArgs, parsedKM)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }

        // отберем среди найденных ТОВАРОВ только маркированные
        // если это маркированные, то ok, иначе - ошибка
        val tempList = arrayListOf<ArtChar>()
        // Only ArtChars whose Art has isMarked greater than zero are kept; an Art that is not
        // found counts as not marked.
        for (foundsArtChar in foundsArtChars) {

            // Ищем в справочнике Art
            val dbArt = viewModel.getArtByServerID(foundsArtChar.artServerID)
            if (dbArt?.isMarked ?: 0 > 0) {
                tempList.add(foundsArtChar)
            }
        }
        if (tempList.isEmpty()) {
            Utils.showSnackbar(getString(R.string.res_action_artchar_not_ismarked))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }

        // поиск позиций с совпадающим артикулом и свободные места под этот артикул в документе
        // либо такой позиции вообще нет
        // либо она уже полностью заполнена КМ
        for (i in tempList.size - 1 downTo 0) {
            // Выбираем отсканированные КМ с совпадающим ArtServerId
            val filteredMarkedItems =
                markedItems.firstOrNull { it.artChar.artServerID == tempList[i].artServerID }
            // The loop runs from the end, so removeAt(i) does not shift entries not yet visited.
            // An ArtChar is dropped when no scan item has its artServerID.
            if (filteredMarkedItems == null) {
                tempList.removeAt(i)
                continue
            }

            // Выбираем позиции документа с совпадающим Artserverid
            val docItems =
                viewModel.getDeliveryDetailByArtChar(deliveryActivity.deliveryDetails, tempList[i])
            // если есть позиция с таким ArtServerID, то смотрим, есть ли свободные места под КМ
            if (filteredMarkedItems.dataMatrixList.size >= (docItems?.qty ?: 0.0)) {
                // Dropped when the list already holds at least as many entries as the row's qty;
                // empty entries count here too. Example: qty 3 with 3 entries is full. When the
                // ArtChar has no row, its qty counts as 0, so the ArtChar is always dropped.
                tempList.removeAt(i)
                continue
            }
        }

        // Если не осталось артикулов - то "В документе отсутствуют позиции, требующие сканирования данного КМ"
        if (tempList.isEmpty()) {
            Utils.showSnackbar("В документе отсутствуют позиции, требующие сканирования данного КМ")
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility =
                View.GONE
            return
        }

        // если сошлось с 1, то ok
        // если сошлось с несколькоми, то выбираем первый
        val checkedArtChar = tempList.first()
        // The first remaining ArtChar wins. Because the reverse loop keeps the original order,
        // this is the earliest match from the EAN lookup. If no row is found, the ids are stored
        // as 0.
        val docDetail =
            viewModel.getDeliveryDetailByArtChar(deliveryActivity.deliveryDetails, checkedArtChar)
        val deliveryDetailsBarcode = getDeliveryDetailsBarcodeById(
            deliveryDetailId = docDetail?.innerID ?: 0, deliveryDetailServerId = docDetail?.serverID
                ?: 0, barcodeArgs, parsedKM
        )
        // The code is saved and the rows are reloaded. The reload also refreshes the adapter and
        // isCanScan.
        viewModel.insertScannedBarcode(deliveryDetailsBarcode)
        updateContent()

        view?.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)!!.visibility = View.GONE
    }

    private fun showDialogSelectArtChar(
        docScanMarkedItems: List<DocScanMarkedItem>,
        barcodeArgs: BarcodeArgs,
        kiz: Kiz
    ) {
        try {
            // A selection dialog left open from an earlier scan is closed first, so only one is
            // shown at a time.
            if (dialogSelectArtChar?.isShowing == true) {
                dialogSelectArtChar?.dismiss()
            }

            // Берем все существующие ХК
            val markedArtCharNames =
                viewModel.getMarkedArtCharNames(deliveryActivity.deliveryDetails, docScanMarkedItems)

            // No marked ArtChar names left means no row can take another code. The scan is
            // rejected with the max-quantity message.
            if (markedArtCharNames.isEmpty()) {
                Utils.showSnackbar(getString(R.string.res_error_barcode_max_qty))
                SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)

                val pg = view!!.findViewById<ProgressBar>(R.id.pgDeliveryOrderItemsState)
                pg.visibility = View.GONE
            } else if (markedArtCharNames.size == 1) {
                // With a single candidate, no dialog appears. Every row whose artChar equals the
                // found one gets its own barcode record and triggers a reload.
                val artChar =
                    viewModel.getArtCharByName(deliveryActivity.deliveryDetails, markedArtCharNames.first())

                deliveryActivity.deliveryDetails?.forEach { deliveryDetail ->
                    if (deliveryDetail.artChar == artChar) {
                        val deliveryDetailsBarcode = getDeliveryDetailsBarcodeById(
                            deliveryDetail.innerID,
                            deliveryDetail.serverID,
                            barcodeArgs,
                            kiz,
                        )

                        // Создаем новый скан
                        viewModel.insertScannedBarcode(deliveryDetailsBarcode)

                        updateContent()
                    }
                }
            } else {
                // With several candidates, the user picks one, with the first preselected. The
                // pick is attached the same way as a single candidate.
                dialogSelectArtChar = DMNewListDialog.createInstance(
                    requireContext(),
                    getString(R.string.res_dialog_choice_artchar),
                    markedArtCharNames.toTypedArray(),
                    0,
                    { selectedArtMark, _ ->
                        val artChar =
                            viewModel.getArtCharByName(deliveryActivity.deliveryDetails, selectedArtMark)

                        deliveryActivity.deliveryDetails?.forEach { deliveryDetail ->
                            if (deliveryDetail.artChar == artChar) {
                                val deliveryDetailsBarcode = getDeliveryDetailsBarcodeById(
                                    deliveryDetail.innerID,
                                    deliveryDetail.serverID,
                                    barcodeArgs,
                                    kiz,
                                )

                                // Создаем новый скан
                                viewModel.insertScannedBarcode(deliveryDetailsBarcode)

                                updateContent()
                            }
                        }
                    },
                    false,
                )

                // Не скрывать диалог при тыке вне него
                dialogSelectArtChar?.setCanceledOnTouchOutside(false)
                // Shown without a progress update. onBarcodeScanned hides the progress bar when
                // this method returns.
                dialogSelectArtChar?.show()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

//    КОНТЕКСТНОЕ МЕНЮ

    private fun checkDrawerAction() {
        // Does nothing when the layout has no drawer. Otherwise it toggles the end drawer; it is
        // called from the toolbar menu and after opening the gallery.
        if (view!!.findViewById<DrawerLayout?>(R.id.dlDeliveryOrder) == null) return

        val dl = view!!.findViewById<DrawerLayout?>(R.id.dlDeliveryOrder)
        if (dl?.isDrawerOpen(GravityCompat.END) == true) {
            dl.closeDrawer(GravityCompat.END)
        } else {
            dl?.openDrawer(GravityCompat.END)
        }
    }

    internal fun setUINotificationType(mType: DMEnums.ClientNotificationType) {
        // When the current KKM requires a notification and the type is NOT, the view model's
        // currentDelivery is switched to EMAIL here and EMAIL is shown. This changes the in-memory
        // order only. The subtitle is the entry at type.value in
        // getClientNotificationTypeArray(false).
        val currentKKM = DM_KKM.getCurrentKKM()

        val type = when {
            currentKKM?.isNotificationRequired() == true && mType == DMEnums.ClientNotificationType.NOT -> {
                viewModel.currentDelivery.clientNotificationType = DMEnums.ClientNotificationType.EMAIL
                DMEnums.ClientNotificationType.EMAIL
            }
            else -> mType
        }

        // Устанавливаем тип уведомления
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
            .setEnum(type)
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
            .setSubtitle(DMArrays.getClientNotificationTypeArray(false)[type.value])
    }


    private fun setUINotificationType(position: Int) {
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
            .setSubtitle(DMArrays.getClientNotificationTypeArray()[position])
    }

//    РЕЗУЛЬТАТ ФОТОГРАФИРОВАНИЯ

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a camera result with this request code and RESULT_OK adds a photo. A cancelled
        // capture records nothing. The success snackbar appears only when addDeliveryPhoto returns
        // true.
        if (requestCode == Core.ACTIVITY_FOR_RESULT_DELIVERY_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            launch {
                if (viewModel.addDeliveryPhoto(lastPhotoName)) {
                    Utils.showSnackbar(getString(R.string.res_state_delivery_sending_photo_success))
                }
            }
        }
    }

//    ОБНОВЛЕНИЕ ДАННЫХ

    override fun updateContent() {
        // Shows the loading state at once: progress and loading text visible, list hidden. The
        // coroutine below replaces it when loading ends.
        view!!.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)?.visibility =
            View.VISIBLE
        view!!.findViewById<TextView?>(R.id.tvDeliveryOrderItemsState)?.visibility = View.VISIBLE
        view!!.findViewById<RecyclerView?>(R.id.rvDeliveryOrderItems)?.visibility = View.GONE
        view!!.findViewById<TextView?>(R.id.tvDeliveryOrderItemsState)?.text =
            getString(R.string.res_state_get_order_items)

        // refreshDeliveryContent runs on the IO dispatcher. Everything after it returns to the
        // main thread and may touch views.
        launch {
            withContext(Dispatchers.IO) {
                // Загружаем строки заказа
                refreshDeliveryContent()
            }

            view!!.findViewById<ProgressBar?>(R.id.pgDeliveryOrderItemsState)?.visibility = View.GONE

            if (deliveryActivity.mode != DMEnums.DeliveryViewMode.TO_TAKEN)
                // The canceled-rows badge is not updated for an order still to be taken.
                setQtyCanceledRowsBadge(viewModel.qtyCanceledArts)

            setContent()

            // Проверяем на маркированность
            deliveryActivity.deliveryDetails?.forEach {
                // A single marked row is enough to allow scanning, and the flag stays true on
                // later reloads.
                if ((viewModel.getArtByServerID(it.artChar.artServerID)?.isMarked ?: 0) > 0) isCanScan =
                    true
            }

            // The photo scanner is offered only when the order is not waiting to be taken, at
            // least one row is marked, and the order is not unloaded.
            setUsePhotoScanner(
                // Не показываем, если это новый заказ
                deliveryActivity.mode != DMEnums.DeliveryViewMode.TO_TAKEN
                        // Не показываем, если нет маркировки
                        && isCanScan &&
                        // Не показываем, если документ разгружен
                        !viewModel.currentDelivery.isUnloaded
            )
        }
    }


    override fun setContent() {
        try {
            // Установить содержимое списка заказа.
            val deliveryDetails = deliveryActivity.deliveryDetails

            // Null and empty row lists show the same empty state, and the bottom bar is hidden.
            if (deliveryDetails == null || deliveryDetails.isEmpty()) {
                // Отобразить состояние пустоты списка
                requireView().findViewById<TextView>(R.id.tvDeliveryOrderItemsState)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrderItems)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar)?.visibility = View.GONE

                requireView().findViewById<TextView?>(R.id.tvDeliveryOrderItemsState)?.text = getString(R.string.res_state_order_items_is_empty)
            } else {

                requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrderItems)?.visibility = View.VISIBLE

                if (deliveryActivity.mode != DMEnums.DeliveryViewMode.TO_TAKEN)
                    // The bottom bar is shown for loaded rows except when the order is still to be
                    // taken.
                    requireView().findViewById<LinearLayout>(R.id.llDeliveryOrderItemsBottomBar)?.visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tvDeliveryOrderItemsState)?.visibility = View.GONE

                val view = requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrderItems)
                // The adapter is fed the scan items, not deliveryDetails. When the activity has no
                // scan items, return leaves setContent entirely, and updateUISumOfOrder below is
                // skipped.
                adapterDeliveryItems.updateList(view, deliveryActivity.docScanMarkedItems ?: return)
            }

            updateUISumOfOrder()

        } catch (err: Exception) {
            err.printStackTrace()
            Utils.showError(getString(R.string.res_error_get_order_items), err.message)
        }
    }

    fun loadContent(): ArrayList<DeliveryDetail>? {
        // Returns null without loading anything when the activity has no delivery. Otherwise it
        // stores the loaded rows on the activity and returns them.
        val delivery = deliveryActivity.delivery ?: return null

        if (deliveryActivity.mode != DMEnums.DeliveryViewMode.TO_TAKEN)
            viewModel.initQtyCanceledArts()

        val deliveryDetails = viewModel.getDeliveryDetailList()

        deliveryActivity.deliveryDetails = deliveryDetails

        // sumToPay is recalculated only for the AMOUNT and PERCENT sale types. Any other
        // TYPE_OF_SALE leaves the previous sum.
        if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.AMOUNT)
            delivery.sumToPay = deliveryActivity.calculateTotalSumOfDelivery()
        else if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.PERCENT)
            delivery.sumToPay = deliveryActivity.calculateTotalSumOfDelivery_New()

        return deliveryDetails
    }

    override fun showListItemMenu(mView: View, position: Int) {
        try {

            val deliveryDetails = deliveryActivity.deliveryDetails ?: return
            // The position indexes the activity's deliveryDetails. An out-of-range position throws
            // and is reported as a menu error.
            val detail = deliveryDetails[position]

            val menu = PopupMenu(parentActivity, mView)
            menu.inflate(R.menu.popup_row_delivery_item)
            menu.gravity = Gravity.RIGHT

            val detailScanMarkedItems = mutableListOf<DocScanMarkedItem>()
            deliveryActivity.docScanMarkedItems?.map {
                if (it.docDetails_ID == detail.innerID)
                    detailScanMarkedItems.add(it)

            }
            // The show-canceled item is hidden when the row has no canceled quantity, and the
            // cancel item is hidden when the row's qty is exactly zero.
            if (detail.qtyCanceled <= 0) {
                menu.menu.findItem(R.id.popupitem_delivery_in_list_show_canceled_items).isVisible = false
            }

            if (detail.qty == 0.0) {
                menu.menu.findItem(R.id.popupitem_delivery_in_list_cancel).isVisible = false
            }

            // The scan item is looked up by the same position as the row, so the menu relies on
            // docScanMarkedItems and deliveryDetails being in the same order.
            if ((deliveryActivity.docScanMarkedItems?.getOrNull(position)?.isMarked ?: 0) > 0) {
                menu.menu.findItem(R.id.popupitem_delivery_in_list_scanned_km).isVisible = true
            }

            // Заглушка
            menu.menu.findItem(R.id.popupitem_delivery_in_list_recancel).isVisible = false

            // Returns true for the items handled below and false for any other id.
            menu.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    // Обработчики событий для удаления строки заказа
                    R.id.popupitem_delivery_in_list_cancel -> {
                        showCancelRow(detail)
                    }

                    // Обработчики событий удаления аннулирования строки заказа
                    R.id.popupitem_delivery_in_list_recancel -> {
                        if (viewModel.recancelRow(detail)) {
                            updateContent()
                        }
                    }

                    // Показать отсканированные коды маркировки строки.
                    R.id.popupitem_delivery_in_list_scanned_km -> {
                        // A missing scan item at this position opens the screen with zero ids, a
                        // zero quantity and a null artChar.
                        val currentDocScanMarkedItem = deliveryActivity.docScanMarkedItems?.getOrNull(position)

                        FragmentDeliveryScanMarkedDetails.open(
                            deliveryActivity,
                            currentDocScanMarkedItem?.docDetails_ID ?: 0,
                            currentDocScanMarkedItem?.docDetailServerID ?: 0,
                            currentDocScanMarkedItem?.docServerID ?: 0,
                            currentDocScanMarkedItem?.artChar,
                            currentDocScanMarkedItem?.qty ?: 0.0)
                    }

                    // Отображение аннулированной строки по количеству больше которой.
                    R.id.popupitem_delivery_in_list_show_canceled_items -> {
                        // Shows the canceled rows filtered by this row's artChar serverID; the
                        // toolbar badge opens the same screen with 0.
                        FragmentOrderCanceledDetails.open(parentActivity, detail.artChar.serverID)
                    }
                    else -> {
                        return@setOnMenuItemClickListener false
                    }
                }
                return@setOnMenuItemClickListener true
            }
            menu.show()
        } catch (err: Exception) {
            err.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), err.message.toString())
        }
    }


    private fun createDeliveryRefund() {
        // When the view model allows a refund, ActivityRefund is opened for this delivery's
        // serverID in USUALL refund mode, and this activity is closed. Otherwise an error is
        // shown.
        if (viewModel.checkRefundAvailable()) {
            launch {
                ActivityRefund.open(deliveryActivity,
                    viewModel.currentDelivery.serverID, 0,
                    DMEnums.DeliveryRefundViewMode.USUALL)
                deliveryActivity.finish()
            }
        } else {
            Utils.showError(getString(R.string.delivery_cant_create_refund))
        }
    }

    private fun showConfigureKKMDialog() {
        // Yes opens the Atol Online profile settings, and no only closes the dialog.
        val dialog = DMYesNoDialog.newInstance(null, getString(R.string.res_kkm__not_configured))

        dialog.setPositiveButtonClick { _: DialogInterface?, _: Int -> // Открыть настройки ККМ Атол Онлайн.
            AtolOnlineProfilesFragment.open(parentActivity)
        }
        // Обработчики событий для кнопки отмены
        dialog.setNegativeButtonClick { di: DialogInterface?, _: Int ->
            di?.dismiss()
        }

        dialog.show(parentActivity.supportFragmentManager, "DialogConfigureKKM")
    }


    /**
     * Отображение экрана оформления заказа.
     */
    internal suspend fun showCheckout() {
        // The no-payment status id is loaded on the IO dispatcher before the equipment checks.
        val deliveryPayStatusWithoutPayId = withContext(Dispatchers.IO) {
            deliveryPayStatusWithoutPayId()
        }

        //Проверки оборудования пропускаются, только если к заказу применен статус доставки без оплаты,
        // а ККМ и платежный терминал не используются
        if (viewModel.currentDelivery.payStatus == null || viewModel.currentDelivery.payStatus?.serverID != deliveryPayStatusWithoutPayId || Settings.KKM != DMEnums.TypeKKM.NONE || Settings.PAY_TERMINAL != DMEnums.TypePayTerminal.NONE) {
            // The equipment checks are skipped only when the order has the no-payment status and
            // both KKM and payment terminal are NONE. A missing KKM stops checkout. A non-cash pay
            // type without a terminal stops it. An unconfigured KKM opens the configuration
            // prompt.
            if (DM_KKM.currentKKM == null) {
                Utils.showError(getString(R.string.res_kkm_terminal_no_selected)); return
            }
            if (viewModel.currentDelivery.typePay != DMEnums.TypePay.CASH && DM_PAY_TERMINAL.getCurrentPayTerminal() == null) {
                Utils.showError(getString(R.string.res_pay_terminal_no_selected)); return
            }
            if (DM_KKM.currentKKM?.isKKMConfigured() == false) {
                showConfigureKKMDialog()
                return
            }
        }
        // With notification data filled in, a usual order goes to the checkout fragment and an
        // unloaded one to refund creation. Otherwise the user is asked for the data, in checkout
        // mode.
        if (viewModel.isNotificationDataFilled()) {
            if (deliveryActivity.mode == DMEnums.DeliveryViewMode.USUALL) {
                LogManager.writeLogIfNeed(LogTag.CHECKOUT, "Start checkout delivery.number=${viewModel.currentDelivery.number}")
                parentActivity.setFragment(DeliveryFragmentOrderCheckout(), null, null, true)
            } else if (deliveryActivity.mode == DMEnums.DeliveryViewMode.SHOW_UNLOADED) {
                createDeliveryRefund()
            }
        } else requestNotificationData()
    }

    /**
     * Запрос на заполнение данных для оповещения.
     */
    private fun requestNotificationData() {
        // SMS asks for a phone, EMAIL for an address and NOT for a notification type, each in
        // checkout mode so the flow can go on. Other types do nothing.
        when (viewModel.currentDelivery.clientNotificationType) {
            DMEnums.ClientNotificationType.SMS -> showDialogSelectTelephoneForPrint()
            DMEnums.ClientNotificationType.EMAIL -> showDialogEnterEmail(true)
            DMEnums.ClientNotificationType.NOT -> {
                showDialogSelectNotificationType(true)
            }
            else -> {}
        }
    }

    /**
     * Диалог выбора телефона для печати.
     */
    private fun showDialogSelectTelephoneForPrint() {
        try {
            val listPhones = viewModel.currentDelivery.phonesList
            // Without any stored phones, the manual phone input opens directly in checkout mode.
            if (listPhones.isNullOrEmpty()) { showDialogEnterPhone(true); return }
            val dialog = DMListDialog.newInstanceSingle(
                title = getString(R.string.res_dialog_choice_phone),
                arrayList = listPhones.toTypedArray(),
                arrayExtButtons = parentActivity.resources?.getStringArray(R.array.res_phone_dialog_buttons)
            )
            // A chosen phone is saved on the order through updatePhoneToNotification in a
            // coroutine.
            dialog.setOnDialogListItemSelectedListener { item, _ ->
                //Сохраняем телефон в данные заказа
                launch { updatePhoneToNotification(item) }
            }
            dialog.setPositiveButtonClick { _, _ -> try { dialog.dismiss() } catch (e: Exception) { e.printStackTrace() } }
            // The neutral button switches to manual phone entry in checkout mode before it closes
            // this list.
            dialog.setNeutralButtonClick { _, _ -> try { showDialogEnterPhone(true); dialog.dismiss() } catch (e: Exception) { e.printStackTrace() } }
            dialog.show(fragmentManager, "DIALOG_SELECT_STATUS_ORDER")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Обновление данных экрана.
     */
    private fun updateUISumOfOrder() {
        try {
            // The total is the order's sumToPay, formatted as currency.
            view!!.findViewById<TextView>(R.id.tvDeliveryOrderItemsTotalSum).text = String.format(
                getString(R.string.res_sum_of_order_value),
                Utils.getFormattedCurrencyString(viewModel.currentDelivery.sumToPay)
            )
            // The checkout button is visible only for an order that is not canceled and not still
            // to be taken. In SHOW_UNLOADED mode it also needs at least one article for refund.
            // Example: an unloaded order with qtyArtsForRefund 0 hides it.
            var visibilityBtnCheckout = false
            if (!viewModel.currentDelivery.isCanceled) {
                visibilityBtnCheckout = deliveryActivity.mode != DMEnums.DeliveryViewMode.TO_TAKEN
            }
            if (deliveryActivity.mode == DMEnums.DeliveryViewMode.SHOW_UNLOADED && deliveryActivity.qtyArtsForRefund <= 0) visibilityBtnCheckout = false
            view!!.findViewById<Button>(R.id.btnDeliveryOrderItemsCheckout).visibility = if (visibilityBtnCheckout) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_get_sum_of_order), e.message)
        }
    }

    /**
     * Диалог выбора пользователя для смены его в заказе.
     */
    private fun showDialogSelectUserForChange(users: ArrayList<User>) {
        try {
            // No entry is preselected. The chosen position is passed with the user list to
            // changeUser; the try block only covers starting the coroutine.
            val usersNames = Array(users.size) { "" }
            for (i in users.indices) {
                usersNames[i] = users[i].name
            }
            val dialog = DMNewListDialog.createInstance(requireContext(),
                                    getString(R.string.res_dialog_choice_user),
                                    usersNames, null, { _, position ->
                try {
                    launch { changeUser(users, position) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Відображення карти для вибраної адреси доставки.
     * Для того что бы получить адрес в формате LatLng - програма определяет его координаты.
     */
    private fun openMap() {
        val delivery = deliveryActivity.delivery!!
        // A missing delivery throws at the non-null assertion. An empty address stops with an
        // error before any lookup.
        if (Utils.nullOrEmpty(delivery.address)) {
            Utils.showError(getString(R.string.res_error_address_is_empty)); return
        }
        launch {
            try {
                // When the view model finds coordinates, map navigation opens. Otherwise its
                // message is shown, and an exception shows its cause and message in a dialog.
                val result = viewModel.loadDeliveryAddressLatLngNew(parentActivity)
                if (result.latLng != null) {
                    Utils.openDeliveryMapNavigation(parentActivity, result.latLng)
                } else {
                    Utils.showDialog(activity, result.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showDialog(activity, "${e.cause?.message ?: ""} ${e.message}")
            }
        }
    }

    private fun takeDelivery() {
        when (deliveryActivity.mode) {
            DMEnums.DeliveryViewMode.TO_TAKEN -> {
                launch {
                    // licenseState is checked before the result. ERROR_NOT_VALID_DELETE_ALL closes
                    // the activity through closeByInvalidGUID whatever takeDelivery returned.
                    // Otherwise, on success, the tracking service is initialised and the activity
                    // finishes.
                    val resultOperation = viewModel.takeDelivery()
                    when (viewModel.licenseState) {
                        DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL -> {
                            deliveryActivity.closeByInvalidGUID()
                        }
                        else -> {
                            if (resultOperation) {
                                App.getTrackService().init(context)
                                deliveryActivity.finish()
                            }
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    private fun changeOwner() {
        launch {
            // Returns when the fragment is already destroyed. A null user list from the view model
            // opens no dialog.
            if (isCoroutineCanceled) return@launch

            viewModel.getDeliveryUsers()?.let {
                showDialogSelectUserForChange(it)
            }
        }
    }

    private fun takePhoto() {
        try {
            // Photos go into a folder named after the delivery's serverID, which is created when
            // missing. viewPhotos opens the same folder.
            val folderPath = Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY + "/" + deliveryActivity.delivery!!.serverID
            File(folderPath).also {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }
            // The time-based name is stored before the camera starts, because onActivityResult
            // needs it to record the photo.
            lastPhotoName = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(Date())
            val fileImage = File(folderPath, "$lastPhotoName.png")
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(parentActivity as Context,
                        "com.galnodex.datamobile.trade.fileprovider", fileImage))
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileImage))
            }
            // Started through the activity with the delivery photo request code, which
            // onActivityResult checks.
            activity.startActivityForResult(intent, Core.ACTIVITY_FOR_RESULT_DELIVERY_TAKE_PHOTO)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error), ex.message)
        }
    }

    private fun viewPhotos() {
        try {
            val bundle = Bundle()
            val document = deliveryActivity.delivery!!
            // The gallery gets the delivery number as its title and the same folder path that
            // takePhoto writes to.
            bundle.putString(Core.BUNDLE_DELIVERY_GALLERY_TITLE, document.number)
            bundle.putString(Core.BUNDLE_DELIVERY_GALLERY_PATH, Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY + "/" + document.serverID)
            parentActivity.setFragment(FragmentDocPhotoGallery(), bundle, null, true)
            checkDrawerAction()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun fixDelivery(newFix: Boolean) {
        launch {
            // A snackbar confirms the fix or unfix only when viewModel.fixDelivery returns true.
            if (viewModel.fixDelivery(newFix)) {
                if (newFix) {
                    Utils.showSnackbar(getString(R.string.res_state_delivery_do_fix_success))
                } else {
                    Utils.showSnackbar(getString(R.string.res_state_delivery_do_unfix_success))
                }
            }
        }
    }

    private fun printChequeCopy() {
        try {
            if (deliveryActivity.delivery == null) return
            launch {
                // The wait dialog shows and the cheque-copy button stays disabled while the copy
                // is printed on the IO dispatcher. The button is enabled again when printing
                // returns.
                showWaitDialog(getString(R.string.res_checkout_printing_cheque_copy))
                view.findViewById<Button>(R.id.btnDeliveryPrintChequeCopy).isEnabled = false

                withContext(Dispatchers.IO) {
                    printChequeCopyInBackground(this@FragmentDeliveryDetails)
                }

                view.findViewById<Button>(R.id.btnDeliveryPrintChequeCopy).isEnabled = true
            }
        } catch (ex: KKMException) {
            Utils.showError(ex)
        }
    }

    private fun cancelDelivery() {
        try {
            val document = deliveryActivity.delivery!!
            // An active order asks for a cancel reason, and a null input becomes an empty string.
            // A canceled order is reopened with viewModel.cancelDelivery(false, "") and gets its
            // editable state back through setUIUsuall.
            if (!document.isCanceled) {
                DMInputTextDialog.newInstance(null, getString(R.string.res_dialog_cancel_order_enter_reason),
                                "").apply {
                            setOnDialogInputTextListener { string, _ ->
                                launch { cancelDeliveryWithReason(string.orEmpty()) }
                            }
                        }.show(deliveryActivity.supportFragmentManager,
                                "DialogCancelDoc")
            } else {
                launch {
                    if (isCoroutineCanceled) return@launch
                    viewModel.cancelDelivery(false, "")
                    Utils.showSnackbar(getString(R.string.res_update_success))
                    setUIUsuall()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Пустой обработчик отрицательной кнопки диалога ошибки
    private fun onErrorDialogNegativeClick(dialog: DialogInterface?, which: Int) {}

    /**
     * The helper is invoked through its operator invoke. Both callers run it on the IO dispatcher
     * and compare the result with the order's payStatus serverID.
     */
    private suspend fun deliveryPayStatusWithoutPayId() = CheckoutPayStatusLoader()()

    /**
     * A null comment is skipped; otherwise it is applied like a comment typed in the dialog.
     */
    private suspend fun enterCommentAsync(comment: String?) = comment?.let { applyComment(it) }

    /**
     * Cancels a row that is not marked by handing this fragment and the dialog values to
     * ShowCancelRowAutoId.
     */
    private suspend fun processCancelRow(detail: DeliveryDetail, count: Double, reason: DeliveryReasonCancel, comment: String) =
        ShowCancelRowAutoId(this, detail, count, reason, comment)()

    /**
     * newServerDetailID is the next autoincrement value of TABLE_DeliveryDetails, read when the
     * user confirmed the cancel dialog.
     */
    private suspend fun processCancelCount(detail: DeliveryDetail, count: Double, reason: DeliveryReasonCancel, comment: String, newServerDetailID: Int) =
        ShowCancelRowRefresh(this, detail, count, reason, comment, newServerDetailID)()

    /**
     * Used when every unit of the marked row carries a code. The row's attached barcodes are
     * passed along with the cancel values.
     */
    private suspend fun processCancelMarkedRow(detail: DeliveryDetail, count: Double, reason: DeliveryReasonCancel, comment: String, newServerDetailID: Int, barcodes: List<DeliveryDetailsBarcode>) =
        ShowCancelRowWithBarcodes(this, detail, count, reason, comment, newServerDetailID, barcodes)()

    /**
     * The typed reason, possibly empty, is passed with this fragment to CancelDeliveryCoroutine.
     */
    private suspend fun cancelDeliveryWithReason(reason: String) = CancelDeliveryCoroutine(this, reason)()

    /**
     * Called from printChequeCopy inside Dispatchers.IO, so the printing helper does not run on
     * the main thread.
     */
    private suspend fun printChequeCopyInBackground(fragment: FragmentDeliveryDetails) = PrintChequeCopyCoroutine(fragment)()
}
