/*
 * Drives the screen for one delivery refund: a sidebar of editable refund fields, a list of refund
 * rows with data-matrix marks, photos, cancel/fix/owner actions, and the path to fiscal checkout.
 * Data enters from ActivityRefund (refund, rows, scan items, barcodes) and an activity-scoped
 * DeliveryRefundDetailsViewModel that holds currentDeliveryRefund and does persistence.
 * updateContent loads rows on the IO dispatcher, then setContent redraws them. Scans fill
 * scannedMarks and deliveryRefundDetailBarcodes, which toRefundCheckout writes to storage before
 * checking the cash register shift. showCheckout opens the checkout fragment once the register,
 * pay terminal and notification data pass their checks; otherwise dialogs gather the missing data
 * and call showCheckout again.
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
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryRefundItems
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
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputPhoneNumberDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.extensions.isBarcodeEquals
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumberUi
import com.galnodex.datamobile.trade.common.helpers.DMArrays
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.instruments.AlertInstruments
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.common.objects.DocScanMarkedItem
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.DocActivityChoiceArtForRefund
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import com.galnodex.datamobile.trade.forms.delivery.FragmentDocPhotoGallery
import com.galnodex.datamobile.trade.forms.delivery.checkoutRefund.DeliveryFragmentRefundCheckout
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfilesFragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fragment that shows delivery refund details.
 *
 * Screen to work with return detail
 *
 * [deliveryRefundActivity] - ActivityRefund activity
 * [viewModel] - DeliveryRefundDetailsViewModel
 *
 * Coroutines launched here run on the main dispatcher, so dialog callbacks may update views
 * directly.
 */
class FragmentDeliveryRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {
    /**
     * Coroutines from launch run on the main thread, so the code after a
     * withContext(Dispatchers.IO) block can touch views directly; the SupervisorJob keeps one
     * failed child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    /**
     * Taken from the activity's ViewModelProvider in initViewModel, so other fragments of the same
     * activity share this instance and its currentDeliveryRefund.
     */
    internal lateinit var viewModel: DeliveryRefundDetailsViewModel
    /**
     * Set in onCreateView and read almost everywhere, because rows, scan items, barcodes, photo
     * folder and view mode all live on the activity.
     */
    internal lateinit var deliveryRefundActivity: ActivityRefund
    private lateinit var adapterDeliveryRefundItems: AdapterDeliveryRefundItems
    private lateinit var adapterDocPhones: AdapterDocPhones
    /**
     * Number of marks the refund needs. loadContent resets it to 0 and adds to it only for refunds
     * with no base delivery and only for marked articles, so a delivery-based refund keeps 0.
     */
    private var kmQtyRequired: Int = 0

    /**
     * Timestamp names, without extension, of photos started from takePhoto. They are handed to
     * storage and cleared either in handleTakePhoto (refund already saved) or in toRefundCheckout.
     */
    private val lastPhotoNames = mutableListOf<String>()
    /**
     * Maps each accepted full mark code to the article characteristic it was bound to; its size is
     * the limit check in onBarcodeScanned, and showDialogSelectArtChar counts its values per
     * characteristic.
     */
    private var scannedMarks: MutableMap<String, ArtChar> = mutableMapOf()
    /**
     * Barcode records for marks scanned on this screen, written to storage by toRefundCheckout;
     * their count is the first number in the scanned-marks counter.
     */
    private var deliveryRefundDetailBarcodes: MutableList<DeliveryRefundDetailsBarcode> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model must exist before currentDeliveryRefund is set on it below, so
        // initViewModel runs before the refund is copied from the activity.
        super.onCreateView(inflater, container, savedInstanceState)

        initViewModel()
        deliveryRefundActivity = getParentActivity() as ActivityRefund
        // The activity must already hold a refund; a null refund makes the non-null assertion
        // throw here.
        viewModel.currentDeliveryRefund = deliveryRefundActivity.deliveryRefund!!
        return inflater!!.inflate(R.layout.delivery_fragment_refund_items, container, false)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(activity).get(DeliveryRefundDetailsViewModel::class.java)
        // Removing observers first keeps handleEvent from being registered twice when the view is
        // created again for the same fragment.
        viewModel.event.removeObservers(this)
        viewModel.event.observe(this, Observer { handleEvent(it) })
    }

    override fun onDestroy() {
        coroutineContext.cancelChildren()
        super.onDestroy()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A refund without a number yet gets a generic title instead of an empty toolbar.
        val title = if (Utils.nullOrEmpty(viewModel.currentDeliveryRefund.number))
            getString(R.string.delivery_refund_formalization)
        else viewModel.currentDeliveryRefund.number
        getParentActivity().initToolbar(title, null,
            R.menu.delivery_toolbar_refund,
            R.mipmap.ic_close_white)

        // Photo scanning stays off for refunds that are already unloaded.
        usePhotoScanner = !viewModel.currentDeliveryRefund.isUnloaded

        setToolbarNavigationOnClickListener { getParentActivity().finish() }
        setToolbarOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.delivery_toolbar_refund_menu -> { checkDrawerAction() }
                R.id.delivery_toolbar_refund_add -> { choiceArtsForDeliveryRefund() }
            }
            // Returning false leaves the menu event unconsumed after the action has been started.
            false
        }
        // On tablets in landscape the drawer toggle is hidden from the toolbar.
        if (Utils.isTabletLandsape()) getParentActivity().setToolbarButtonVisibility(
            R.id.delivery_toolbar_refund_menu, false)

        getView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).setOnClickListener{ checkout() }

        getView().findViewById<DrawerLayout>(R.id.dlDeliveryRefund).drawerElevation = 0F
        getView().findViewById<DrawerLayout>(R.id.dlDeliveryRefund).setScrimColor(Color.TRANSPARENT)
        getView().findViewById<DrawerLayout>(R.id.dlDeliveryRefund).setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // Slides the main content left in step with the drawer: a 300 px sidebar at slide
                // offset 0.5 moves the content by -150 px.
                val transition = getView().findViewById<RelativeLayout>(R.id.rlDeliveryRefundSidebar).width * (slideOffset)
                getView().findViewById<RelativeLayout>(R.id.rlDeliveryRefundLeftContent).translationX = -transition
            }
            override fun onDrawerClosed(drawerView: View) {}
            override fun onDrawerOpened(drawerView: View) {}
        })

        // SideBar subtitleViews events
        getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundTypePay)
            .setOnClickListener { showDialogSelectTypePay() }
        getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundAddress)
            .setOnClickListener { showDialogEnterAddress() }
        getView().findViewById<ImageButton>(R.id.imgbtnDeliveryRefundOpenMaps).setOnClickListener { openMaps() }
        getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusPay).setOnClickListener { showDialogSelectPayStatus() }
        getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusDoc).setOnClickListener { showDialogSelectDocStatus() }
        getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundEmail).setOnClickListener { showDialogEnterEmail() }
        getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundComment).setOnClickListener { showDialogEnterComment() }
        getView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
            .setOnClickListener { showDialogSelectNotificationType(false) }
        getView().findViewById<ImageButton>(R.id.imgbtnDeliveryRefundTakePhoto).setOnClickListener { takePhoto() }
        getView().findViewById<ImageButton>(R.id.imgbtnDeliveryRefundViewPhotos).setOnClickListener { viewPhotos() }
        getView().findViewById<Button>(R.id.btnDeliveryRefundMainAction).setOnClickListener { takeRefund() }
        getView().findViewById<DMSwitchView>(R.id.dmsvDeliveryRefundIsFixed).setOnCheckChangedListener({ _, isChecked ->
            setIsRefundFixed(isChecked)
        })
        getView().findViewById<Button>(R.id.btnDeliveryRefundChangeOwner).setOnClickListener { changeOwner() }
        getView().findViewById<Button>(R.id.btnDeliveryRefundCancel).setOnClickListener { cancelRefund() }
        getView().findViewById<Button>(R.id.btnDeliveryRefundPrintChequeCopy).setOnClickListener { printChequeCopy() }

        // Sidebar values are filled before the state methods below enable, disable or hide the
        // same views.
        setUIRefundInfo()

        // Pick the screen state from the view mode and the refund state
        if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.SHOW_UNLOADED) {
            setUIUnloaded()
        } else if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.DEFAULT) {
            try {
                if (viewModel.currentDeliveryRefund.isCheckPrinted) {
                    if (viewModel.currentDeliveryRefund.delivery != null) {
                        setUIUnloaded()
                    } else {
                        setUIUsuall()
                        getView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility = View.VISIBLE
                    }
                } else {
                    setUIUsuall()
                    getView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.TO_TAKEN) {
            setUIToTaken()
        } else if (viewModel.currentDeliveryRefund.isCanceled) {
            setUICanceled()
        }

        // Обработчики для работы основных табличных элементов
        val swipeLayout = getView().findViewById<SwipeRefreshLayout>(R.id.srlDeliveryRefundItems)
        swipeLayout?.setOnRefreshListener { onSwipe() }
        val layoutManager = LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false)
        getView().findViewById<RecyclerView>(R.id.rvDeliveryRefundItems)
            .layoutManager = layoutManager
        // Row menu taps are routed back to showListItemMenu with the adapter position, which
        // indexes deliveryRefundDetails.
        adapterDeliveryRefundItems = AdapterDeliveryRefundItems(deliveryRefundActivity)
        adapterDeliveryRefundItems.setOnListItemShowMenuListener(
            { itemView, position ->
                // The row menu (delete a refund row) is the one showListItemMenu builds.
                showListItemMenu(itemView, position)
            }
        )
        getView().findViewById<RecyclerView>(R.id.rvDeliveryRefundItems).adapter = adapterDeliveryRefundItems
        // Scan items already held by the activity are shown at once, before the fresh load started
        // by updateContent finishes.
        deliveryRefundActivity.docScanMarkedItems?.let {
            adapterDeliveryRefundItems.updateList(
                getView().findViewById<RecyclerView>(R.id.rvDeliveryRefundItems)!!, it)
        }

        updateContent()
    }

    /**
     * Maps view model events to UI actions; events outside these branches are ignored.
     */
    private fun handleEvent(event: DeliveryRefundDetailsViewModel.Event) {
        when (event) {
            is DeliveryRefundDetailsViewModel.Event.ShowWaitingDialog -> {
                showWaiting(event.data)
            }
            is DeliveryRefundDetailsViewModel.Event.UpdateFromServer -> {
                // The UpdateFromServer events run in this order: IsCanUpdate answers the swipe
                // check, Starting shows a cancellable spinner, and Failed or Success ends the
                // reload.
                when (event) {
                    is DeliveryRefundDetailsViewModel.Event.UpdateFromServer.IsCanUpdate -> {
                        onUpdateDeliveryRefund(event.value)
                    }
                    is DeliveryRefundDetailsViewModel.Event.UpdateFromServer.Starting -> {
                        showWaiting(
                            null,
                            getString(R.string.state_delivery_order_updating),
                            getString(R.string.res_cancel),
                            "DIALOG_UPDATE_DELIVERY"
                        )
                    }
                    is DeliveryRefundDetailsViewModel.Event.UpdateFromServer.Failed -> {
                        onUpdateDeliveryRefundFailure(event.failure)
                    }
                    is DeliveryRefundDetailsViewModel.Event.UpdateFromServer.Success -> {
                        onDeliveryRefundUpdated()
                    }
                }
            }
            else -> {}
        }
    }

    private fun showWaiting(title: String?, message: String?, button: String?, tag: String?) {
        showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(title, message, button), tag)
    }

    /**
     * Message and button fields are string resource ids, resolved here; null ids stay null in the
     * dialog.
     */
    private fun showWaiting(data: DeliveryRefundDetailsViewModel.DialogData) {
        showWaiting(
            data.title, data.message?.let{ getString(it)}, data.buttonText?.let { getString(it) },
            data.tag
        )
    }

    private fun onSwipe() {
        viewModel.checkIsCanUpdateDeliveryRefund()
    }

    private fun choiceArtsForDeliveryRefund() {
        // New rows can be picked only for a refund based on a delivery; otherwise the toolbar
        // action does nothing. This matches setUIRefundInfo hiding the add button when there is no
        // base delivery.
        if (viewModel.currentDeliveryRefund.delivery != null) {
            // Missing delivery ids are passed as 0. The current rows and barcodes go along so the
            // picker can show what is already in the refund.
            val intent = DocActivityChoiceArtForRefund.newIntentForDelivery(
                activity!!,
                viewModel.currentDeliveryRefund.delivery?.serverID ?: 0,
                viewModel.currentDeliveryRefund.delivery?.innerID ?: 0,
                DocRefundChoicedItem.deliveryDetailsToDoc(deliveryRefundActivity.deliveryRefundDetails),
                deliveryRefundActivity.refundDetailBarcodesList
            )

            // Started from the activity with the request code that onActivityResult here sends to
            // handleChooseArt.
            deliveryRefundActivity.startActivityForResult(
                intent,
                Core.ACTIVITY_FOR_RESULT_OPEN_DOC_REFUND_CHOICE_ART
            )
        }
    }

    private fun onUpdateDeliveryRefund(isCanUpdate: Boolean) {
        // The refresh spinner is stopped first, whatever the answer.
        view!!.findViewById<SwipeRefreshLayout>(R.id.srlDeliveryRefundItems)?.apply {
            isRefreshing = false
        }

        // When a reload is allowed the user must confirm it, because the server copy replaces
        // local data; when it is refused, the toast is skipped while the view model is still in
        // its LOADING state.
        if (isCanUpdate) {
            // Запрашиваем обновить документ с сервера.
            val dialog = DMYesNoDialog.newInstance(
                null,
                getString(R.string.dialog_update_delivery_delivery_refund)
            )

            dialog.setPositiveButtonClick { _, _ ->
                viewModel.updateDeliveryRefundFromServer()
            }
            dialog.setNegativeButtonClick { di, _ -> di.dismiss() }
            dialog.show(parentActivity.supportFragmentManager, "DialogUpdateDeliveryFromServer")
        } else {
            if (viewModel.state != DeliveryRefundDetailsViewModel.State.LOADING) {
                Utils.showToastAsync(getString(R.string.error_delivery_refund_was_changed_on_device))
            }
        }
    }

    private fun onUpdateDeliveryRefundFailure(failure: Failure) {
        // Only these two failure kinds produce a message; any other failure is dropped without
        // feedback.
        if (failure == Failure.Delivery.UpdateFromServer.NotLoadedFromServer) {
            Utils.showError(
                getString(R.string.res_error),
                getString(R.string.error_remote_load_delivery_refund_directly)
            )
        } else if (failure == Failure.Delivery.UpdateFromServer.NotFoundInLocal) {
            Utils.showError(
                getString(R.string.res_error),
                getString(R.string.error_local_load_delivery_refund)
            )
        }
    }

    private fun onDeliveryRefundUpdated() {
        launch {
            // Takes the refund again from the activity after the server reload, then reapplies the
            // same state choice as onViewCreated before reloading the rows.
            deliveryRefundActivity.deliveryRefund = deliveryRefundActivity.getDeliveryRefundInfo()
            setUIRefundInfo()
            if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.SHOW_UNLOADED) {
                setUIUnloaded()
            } else if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.DEFAULT) {
                try {
                    if (viewModel.currentDeliveryRefund.isCheckPrinted) {
                        if (viewModel.currentDeliveryRefund.delivery != null) setUIUnloaded()
                        else {
                            setUIUsuall()
                            view!!.findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility = View.VISIBLE
                        }
                    } else {
                        setUIUsuall()
                        view!!.findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.TO_TAKEN) {
                setUIToTaken()
            } else {
                if (viewModel.currentDeliveryRefund.isCanceled) {
                    setUICanceled()
                }
            }
            // Rows and sums are reloaded after the state is set, so setContent sees the reloaded
            // refund.
            updateContent()
            Utils.showToastAsync(getString(R.string.state_delivery_refund_data_updated))
        }
    }

    private fun takeRefund() {
        // Taking a refund is only possible in TO_TAKEN mode; elsewhere the button does nothing.
        if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.TO_TAKEN) {
            launch {
                // A license state of ERROR_NOT_VALID_DELETE_ALL closes the activity before any
                // work is done.
                if (viewModel.licenseState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                    deliveryRefundActivity.closeByInvalidGUID()
                    return@launch
                }

                // The take operation runs on the IO dispatcher; only a true result starts the
                // tracking service again and closes the screen.
                if (withContext(Dispatchers.IO) { takeRefundResult() }) {
                    App.getTrackService().init(context)
                    deliveryRefundActivity.finish()
                }
            }
        }
    }

    private fun takePhoto() {
        try {
            // Photos go into a per-refund folder under the refund photo root; viewPhotos opens the
            // gallery on the same path.
            val dir =
                File("${Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND}/${deliveryRefundActivity.imageFolder}")
            if (!dir.exists()) {
                dir.mkdirs()
            }

            // The name is a local-time stamp down to seconds, so two photos in the same second get
            // the same file name.
            val photoName =
                SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
                    .format(Date())
            val imageName = "$photoName.png"

            val file = File(dir, imageName)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(
                        parentActivity as Context,
                        "com.galnodex.datamobile.trade.fileprovider",
                        file
                    )
                )
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
            }

            activity!!.startActivityForResult(
                intent,
                Core.ACTIVITY_FOR_RESULT_DELIVERY_REFUND_TAKE_PHOTO
            )
            // The name is recorded only after the camera intent starts; a failure above skips it
            // and shows the exception message instead.
            lastPhotoNames.add(photoName)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error), ex.message)
        }
    }

    /**
     * Переход на фрагмент просмотра фото
     */
    private fun viewPhotos() {
        try {
            val args = Bundle().apply {
                putString(
                    Core.BUNDLE_DELIVERY_GALLERY_PATH,
                    "${Core.FOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND}/${deliveryRefundActivity.imageFolder}"
                )
            }
            // Opens the gallery on the back stack, then toggles the sidebar drawer, which closes
            // it if it is open.
            parentActivity.setFragment(FragmentDocPhotoGallery(), args, null, true)

            checkDrawerAction()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    //region PrintChequeCopy ========================================================================

    private fun printChequeCopy() {
        try {
            launch {
                // The button stays disabled while the copy prints on the IO dispatcher, so it
                // cannot be pressed twice during the print.
                showWaitDialog(getString(R.string.res_checkout_printing_cheque_copy))
                view!!.findViewById<Button>(R.id.btnDeliveryRefundPrintChequeCopy).isEnabled = false
                withContext(Dispatchers.IO) {
                    printChequeCopyWorker(this@FragmentDeliveryRefundDetails)
                }
                view!!.findViewById<Button>(R.id.btnDeliveryRefundPrintChequeCopy).isEnabled = true
            }
        } catch (ex: KKMException) {
            Utils.showError(ex)
        }
    }

    //endregion PrintChqCopy ========================================================================

    //region Fix refund ==============================================================================

    /**
     * Установка признака завершения выдачи
     */
    private fun setIsRefundFixed(isFixed: Boolean) {
        launch {
            // fixRefund reports success as a boolean; on false no message is shown and the switch
            // keeps its new position.
            if (viewModel.fixRefund(isFixed)) {
                if (isFixed)
                    Utils.showSnackbar(getString(R.string.res_state_delivery_do_fix_success))
                else
                    Utils.showSnackbar(getString(R.string.res_state_delivery_do_unfix_success))
            }
        }
    }

    //endregion Fix refund ===========================================================================

    //region Cancel order ============================================================================

    private fun cancelRefund() {
        try {
            // An active refund can only be cancelled with a reason typed by the user.
            if (!viewModel.currentDeliveryRefund.isCanceled) {// Отмена с указанием причины

                val dialogCancel = DMInputTextDialog.newInstance(
                    null,
                    getString(R.string.res_dialog_cancel_order_enter_reason),
                    ""
                )
                dialogCancel.setOnDialogInputTextListener { reason, _ ->
                    launch {
                        // The reason goes through cancelRefundWithReason, which passes an empty
                        // string for a null reason.
                        cancelRefundWithReason(this@FragmentDeliveryRefundDetails, reason)
                    }
                }
                dialogCancel.show(deliveryRefundActivity.supportFragmentManager, "DialogCancelDoc")
            } else { // Снятие флага отмены, причина не требуется
                launch {
                    // Lifting the cancellation sends false with an empty reason; the view is
                    // unlocked only when the call returns true, so a null result leaves it locked.
                    if (viewModel.cancelDeliveryRefund(false, "") == true) {
                        setUIUsuall()
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    //endregion Cancel order =========================================================================

    // region OpenMaps ===============================================================================

    private fun openMaps() {
        // An empty address is refused before geocoding starts.
        if (Utils.nullOrEmpty(viewModel.currentDeliveryRefund.address)) {
            Utils.showError(getString(R.string.res_error_address_is_empty))
            return
        }

        launch {
            // A null location from the view model means geocoding failed, and an error is shown
            // instead of opening navigation.
            viewModel.loadDeliveryAddressLatLng(parentActivity)?.let { latLng ->
                Utils.openDeliveryMapNavigation(parentActivity, latLng)
            } ?: run {
                Utils.showError(getString(R.string.res_error_get_lat_lng))
            }
        }
    }

    // endregion OpenMaps ============================================================================

    // region ChangeOwner ============================================================================

    private fun changeOwner() {
        launch {
            // A null user list means nothing to choose from, so no dialog appears.
            viewModel.getDeliveryUsers()?.let { usersList ->
                showDialogSelectUserForChange(usersList)
            }
        }
    }

    // endregion ChangeOwner =========================================================================


    private fun checkAllKmScanned(): Boolean {
        // Compares the marks held on all scan items with kmQtyRequired: items with 1 and 2 marks
        // against a requirement of 3 give true, while 2 against 3 gives false. A null item list
        // counts as 0 marks.
        return (deliveryRefundActivity.docScanMarkedItems?.sumOf { item -> item.dataMatrixList.size }
            ?: 0) == kmQtyRequired
    }

    private fun checkout() {
        // A selected register without a chosen device blocks checkout. With no register at all,
        // checkout goes on, and getKKMShiftStatus shows the error later.
        val currentKKM = DM_KKM.getCurrentKKM()
        if (currentKKM != null && !currentKKM.isCurrentKKTSet) {
            Utils.showError(getString(R.string.res_kkm_current_not_selected))
            return
        }

        // The early return above comes before this line, so the button is never left disabled by
        // that branch. It is re-enabled when checkout finishes, or at once when the warning is shown.
        view!!.findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).isEnabled = false

        // Checkout goes ahead when every mark is scanned or the
        // DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM setting allows missing marks; otherwise the user
        // is asked.
        if (checkAllKmScanned()) {
            toRefundCheckout()
        } else if (Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM) {
            toRefundCheckout()
        } else {
            showNotAllKmScanned()
            view!!.findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).isEnabled = true
        }
    }


    /**
     * Непосредственный переход к оформлению
     */
    private fun toRefundCheckout(){
        // Order matters here. Scanned barcodes are saved first, then the shift state is read, then
        // the refund with its rows, barcodes and photos is saved, and only then is the shift state
        // acted on.
        launch {
            viewModel.insertDeliveryRefundDetailsBarcode(deliveryRefundDetailBarcodes)

            // Запрашиваем статус смены в ККМ
            val resultChecShift = getKKMShiftStatus()
            val rdActivity = deliveryRefundActivity

            viewModel.insertDeliveryRefundAndDetails(
                rdActivity.refundDetailList,
                rdActivity.refundDetailBarcodesList,
                rdActivity.refundTempPhotoDirectory,
                lastPhotoNames
            )
            // Names are cleared after the insert so handleTakePhoto cannot register them a second
            // time.
            lastPhotoNames.clear()

            // Closes the connecting dialog that getKKMShiftStatus may have opened.
            hideWaitDialog()
            checkKKMStatus(resultChecShift)
            // The checkout button is enabled again even when checkKKMStatus only showed a question
            // or an error.
            view.findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).isEnabled = true
        }
    }

    /**
     * Диалог с вопросом о незаполненных товарах
     */
    private fun showNotAllKmScanned() {
        val mNotAllKmScannedDialog = DMYesNoDialog.newInstance(
            null,
            getString(R.string.res_action_not_all_km_scanned_warning),
            getString(R.string.res_yes),
            getString(R.string.res_no)
        )
        // Confirming goes to checkout even though marks are missing; the checkout button was
        // already enabled again by checkout before this answer.
        mNotAllKmScannedDialog.setPositiveButtonClick { _, _ ->
            toRefundCheckout()
            mNotAllKmScannedDialog.dismiss()
        }
        mNotAllKmScannedDialog.setNegativeButtonClick { _, _ ->
            mNotAllKmScannedDialog.dismiss()
        }
        // The user must choose yes or no; back or an outside tap cannot close the dialog.
        mNotAllKmScannedDialog.isCancelable = false
        mNotAllKmScannedDialog.show(fragmentManager, "DIALOG_NOT_ALL_KM_SCANNED")
    }

    /**
     * Диалог выбора артикула для сканированного КМ
     */
    private fun showDialogSelectArtChar(barcodeArgs: BarcodeArgs, kiz: Kiz) {
        try {

            val scannedArtKM = kiz.fullBarcode
            val filterDeliveryRefundDetails = mutableListOf<String>()

            // A row is offered when its article is marked and its quantity is still larger than
            // the marks bound to its characteristic. With qty 3 and 2 marks held, 3 - 1 >= 2 keeps
            // the row; with 3 marks held, it drops out.
            deliveryRefundActivity.deliveryRefundDetails?.forEach {
                val existsArt = viewModel.getArtByServerId(it.artChar.artServerID)
                if (existsArt?.isMarked()?: 0 > 0 &&
                    it.qty -1 >= scannedMarks.filter { el -> el.value == it.artChar }.entries.size
                ) {
                    filterDeliveryRefundDetails.add(it.artChar.name ?: "")
                }
            }

            val arrDialogChoice = filterDeliveryRefundDetails.toTypedArray()

            // One candidate is bound at once, several open a choice list, and none gives a "not
            // found by mark" message.
            if (filterDeliveryRefundDetails.size == 1) {
                // Rows are found again by name, so when two rows share a characteristic name the
                // first one always wins.
                val selectedArtCharacteristic = getArtCharByName(filterDeliveryRefundDetails[0])
                val needDetail = deliveryRefundActivity.deliveryRefundDetails!!
                    .firstOrNull { it.artChar == selectedArtCharacteristic } ?: return

                addDeliveryRefundDetailBarcode(barcodeArgs, kiz, scannedArtKM, needDetail)

            } else if (filterDeliveryRefundDetails.size > 1) {
                // The list starts on the first entry and cannot be closed by a tap outside; the
                // chosen name picks the first row with that characteristic.
                val dlgBuilder = DMNewListDialog.createInstance(
                    context,
                    getString(R.string.res_dialog_choice_artchar),
                    arrDialogChoice,
                    0,
                    { selectedValue, _ ->
                        val selectedArtCharacteristic = getArtCharByName(selectedValue)

                        for (detail in deliveryRefundActivity.deliveryRefundDetails!!) {
                            if (detail.artChar == selectedArtCharacteristic) {
                                addDeliveryRefundDetailBarcode(barcodeArgs, kiz, scannedArtKM, detail)
                                break
                            }
                        }
                    },
                    false)
                dlgBuilder.setCanceledOnTouchOutside(false)
                dlgBuilder.show()
            } else {
                Utils.showSnackbar(getString(R.string.res_action_art_not_found_by_km))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(
                getString(R.string.res_error_dialog),
                ex.message
            )
        }
    }

    private fun addDeliveryRefundDetailBarcode(
        barcodeArgs: BarcodeArgs,
        kiz: Kiz,
        scannedArtKM: String,
        detail: DeliveryRefundDetail
    ) {
        // The record ties the scan to the row's inner id and its characteristic's server id.
        val deliveryRefundDetailsBarcode = getDeliveryDetailsBarcode(
            detail.innerID, detail.artChar.serverID, barcodeArgs, kiz
        )
        deliveryRefundDetailBarcodes.add(deliveryRefundDetailsBarcode)
        // The full mark is added to every scan item of this row, which is what setContent and
        // checkAllKmScanned count.
        deliveryRefundActivity.docScanMarkedItems?.forEach { el ->
            if (el.docDetails_ID == detail.innerID) {
                el.dataMatrixList.add(scannedArtKM)
            }
        }
        // Recording the mark makes later scans of it count as duplicates and adds it to the
        // per-characteristic count in showDialogSelectArtChar.
        scannedMarks[scannedArtKM] = detail.artChar

        view.findViewById<TextView>(R.id.tvScannedRefundBarcodesCount)?.run {
            // The counter shows saved-to-be barcode records against kmQtyRequired, for example "2"
            // of "5".
            this.text = String.format(getString(R.string.res_marked_barcode_refund_scanned_count), deliveryRefundDetailBarcodes.size, kmQtyRequired)
        }
    }

    private fun getArtCharByName(name: String): ArtChar? {
        // Returns the characteristic of the first row whose name matches, or null when nothing
        // matches or no rows are loaded.
        return deliveryRefundActivity.deliveryRefundDetails?.firstOrNull { it.artChar.name == name }?.artChar
    }

    /** Переход к оформлению */
    private fun toCheckout(){
        showCheckout()
    }

    private fun checkKKMStatus(kkmState: DMEnums.ShiftState?){
        // EXPIRE and CLOSED depend on the register type. For ATOL_UNIVERSAL with non-empty JSON
        // settings whose Port field is "2", the session is handled automatically. Any other setup
        // asks the user first. OPENED goes straight on, and a null state means the status was not
        // read, so nothing happens.
        when (kkmState){
            DMEnums.ShiftState.EXPIRE -> {
                if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL &&
                        if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "")
                            JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2"
                        else false){
                    launch {
                        showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                        // Closes and reopens the session; moving on to checkout is then left to
                        // the session callbacks.
                        FiscalPrintService.closeAndOpenKKM()
                    }
                }
                else{
                    // Here confirming only goes on to checkout; the expired session is not closed
                    // by this branch.
                    showErrorDialog(getString(R.string.res_state_kkm_session_expire_close_it))
                    { _, _ ->
                        toCheckout()
                    }
                }
            }
            DMEnums.ShiftState.OPENED ->  toCheckout()
            DMEnums.ShiftState.CLOSED -> {
                if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL &&
                        if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "")
                            JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2"
                        else false){
                    showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                    // Opening succeeds through onKKMSessionOpenedSuccess, which calls toCheckout.
                    FiscalPrintService.openSession()
                }
                else {
                    showErrorDialog(getString(R.string.res_state_kkm_session_closed_open_it))
                    { _, _ ->
                        showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                        FiscalPrintService.openSession()
                    }
                }
            }
            // Статус не получен - ничего не делаем
            null -> {}
            else ->
                Utils.showError(getString(R.string.res_state_kkm_session_get_status_error))
        }
    }


    /**
     * Runs on the IO dispatcher because connecting and reading the shift talk to the device; any
     * error gives null, which checkKKMStatus ignores.
     */
    private suspend fun getKKMShiftStatus(): DMEnums.ShiftState? = withContext(Dispatchers.IO) {
        try {
            val kkm = DM_KKM.getCurrentKKM() ?: run {
                Utils.showError(getString(R.string.res_kkm_current_not_selected))
                return@withContext null
            }

            // An error while checking the connection is treated as "not connected"
            val isConnected = try {
                kkm.isConnected
            } catch (ex: Exception) {
                false
            }
            if (!isConnected) {
                showWaitDialog(getString(R.string.res_kkm_connecting))
                connectToKKM(kkm)
            }

            // A failed shift read gets one reconnect and one retry; a second failure falls to the
            // outer catch, which shows the error and returns null.
            try {
                return@withContext kkm.shiftStatus
            } catch (ex: Exception) {
                connectToKKM(kkm)
                return@withContext kkm.shiftStatus
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error), ex.message)
        }
        return@withContext null
    }

    private fun connectToKKM(kkm: BaseKKM) {
        // Initialization with the app context must come before connect.
        kkm.initialization(Core.context)
        kkm.connect()
    }

    /**
     * The parent handles the opened session first, then this screen moves on to checkout.
     */
    override fun onKKMSessionOpenedSuccess() {
        super.onKKMSessionOpenedSuccess()
        toCheckout()
    }

    private fun showErrorDialog(
        mMessage: String,
        yesClickListener: DialogInterface.OnClickListener
    ) {
        // Any message uses the same confirm dialog; the negative button has no action of its own.
        val dialog = DMYesNoDialog.newInstance(null, mMessage)
        dialog.setPositiveButtonClick(yesClickListener)
        dialog.setNegativeButtonClick { _, _ -> }
        dialog.show(parentActivity.supportFragmentManager, "DialogChequeCopyError")
    }

    /**
     * Shared base of the read-only states: editable sidebar fields are disabled and the photo and
     * owner buttons are hidden. The cheque copy button appears only when the current register can
     * print copies.
     */
    private fun setUILocked() {
        /**
         * Фиксированная отгрузка
         */
        requireView().findViewById<DMSwitchView>(R.id.dmsvDeliveryRefundIsFixed).isEnabled = false

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundTypePay).isEnabled = false
        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusPay).isEnabled =
            false
        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusDoc).isEnabled =
            false

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundPhoneNumber).isEnabled =
            false


        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundEmail).isEnabled = false

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundComment).isEnabled = false


        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType).isEnabled =
            false


        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundAddress).isEnabled = false

        requireView().findViewById<ImageButton>(R.id.imgbtnDeliveryRefundTakePhoto).visibility =
            View.GONE

        requireView().findViewById<ImageButton>(R.id.imgbtnDeliveryRefundViewPhotos).visibility =
            View.GONE

        requireView().findViewById<Button>(R.id.btnDeliveryRefundChangeOwner).visibility =
            View.GONE

        requireView().findViewById<Button>(R.id.btnDeliveryRefundPrintChequeCopy).visibility =
            if (DM_KKM.getCurrentKKM()?.isCanPrintCheckCopy == true) View.VISIBLE else View.GONE
    }

    /**
     * Editable state: the cancel button reads as "cancel refund", fields are enabled again and the
     * cancel hint is hidden.
     */
    private fun setUIUsuall() {
        /**
         * Текст кнопки отмены меняется на отмену возврата
         */
        requireView().findViewById<Button>(R.id.btnDeliveryRefundCancel).text =
            getString(R.string.res_cancel_delivery_refund)

        /**
         * Фиксированная отгрузка
         */
        requireView().findViewById<DMSwitchView>(R.id.dmsvDeliveryRefundIsFixed).isEnabled = true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundPhoneNumber).isEnabled =
            true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundEmail).isEnabled = true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType).isEnabled =
            true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundComment).isEnabled = true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundAddress).isEnabled = true

        requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusDoc).isEnabled =
            true

        requireView().findViewById<ImageButton>(R.id.imgbtnDeliveryRefundTakePhoto).visibility =
            View.VISIBLE

        requireView().findViewById<ImageButton>(R.id.imgbtnDeliveryRefundViewPhotos).visibility =
            View.VISIBLE

        requireView().findViewById<Button>(R.id.btnDeliveryRefundChangeOwner).visibility =
            View.VISIBLE

        deliveryRefundActivity.tvDeliveryRefundCancelHint.visibility = View.GONE


        // Without rows the bottom bar and its checkout button are hidden and the method stops, so
        // checkout cannot start on an empty refund.
        if (deliveryRefundActivity.deliveryRefundDetails == null || deliveryRefundActivity.deliveryRefundDetails!!.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility =
                View.GONE
            return
        }

        requireView().findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility =
            View.VISIBLE

        requireView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility =
            View.VISIBLE
    }

    private fun setUICanceled() {
        // Locks the screen, hides checkout and take actions, then shows why the refund was
        // cancelled.
        setUILocked()
        requireView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility =
            View.GONE

        requireView().findViewById<Button>(R.id.btnDeliveryRefundMainAction).visibility =
            View.GONE

        // A stored reason is put into the hint text; with none, a fixed "no reason" text is used.
        val hint = if (!Utils.nullOrEmpty(viewModel.currentDeliveryRefund.reasonCancel)) {
            String.format(
                getString(R.string.res_delivery_row_cancel_with_reason),
                viewModel.currentDeliveryRefund.reasonCancel
            )
        } else {
            getString(R.string.res_delivery_row_cancel_without_reason)
        }


        // The cancel button now lifts the cancellation, matching the second branch of
        // cancelRefund.
        requireView().findViewById<Button>(R.id.btnDeliveryRefundCancel).text =
            getString(R.string.res_recancel_delivery_doc)

        deliveryRefundActivity.tvDeliveryRefundCancelHint.text = hint
        deliveryRefundActivity.tvDeliveryRefundCancelHint.visibility = View.VISIBLE
    }

    /**
     * Read-only state for unloaded or printed delivery-based refunds: besides locking, the cancel
     * button and the toolbar add action are hidden.
     */
    private fun setUIUnloaded() {
        setUILocked()
        requireView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility =
            View.GONE
        requireView().findViewById<Button>(R.id.btnDeliveryRefundCancel).visibility = View.GONE
        deliveryRefundActivity.tvDeliveryRefundCancelHint.visibility = View.GONE
        parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_refund_add, false)
    }

    /**
     * State for taking the refund: locked, with only the main take action visible.
     */
    private fun setUIToTaken() {
        setUILocked()
        requireView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).visibility =
            View.GONE
        requireView().findViewById<Button>(R.id.btnDeliveryRefundCancel).visibility = View.GONE

        requireView().findViewById<Button>(R.id.btnDeliveryRefundMainAction).visibility =
            View.VISIBLE

        requireView().findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility =
            View.GONE

        deliveryRefundActivity.tvDeliveryRefundCancelHint.visibility = View.GONE
    }

    /**
     * Copies every field of currentDeliveryRefund into the sidebar; any exception stops filling at
     * that point and is shown as an error.
     */
    private fun setUIRefundInfo() {
        try {
            requireView().findViewById<Button>(R.id.btnDeliveryRefundChangeOwner).visibility =
                if (Settings.DELIVERY_CAN_CHANGE_OWNER_DOC) View.VISIBLE else View.GONE

            val currentDeliveryRefund = viewModel.currentDeliveryRefund

            // The switch is set without firing its listener, so filling the screen does not call
            // fixRefund.
            requireView().findViewById<DMSwitchView>(R.id.dmsvDeliveryRefundIsFixed)
                .setCheckedWithoutListener(currentDeliveryRefund.isFixed)

            setUIComment(currentDeliveryRefund.comment ?: "")

            setUIPhones(
                currentDeliveryRefund.phonesList,
                currentDeliveryRefund.phoneToNotification?.toPhoneNumber()?.toPhoneNumberUi()
            )

            setUIEmail(currentDeliveryRefund.email)

            setUIDocStatus(currentDeliveryRefund.docStatus)

            setUIPayStatus(currentDeliveryRefund.payStatus)

            setUIManager(currentDeliveryRefund.manager)

            setUITypePay(currentDeliveryRefund.typePay)

            setUIClientName(currentDeliveryRefund.clientName)

            setUIAddress(currentDeliveryRefund.address)

            setUIRefundSum(currentDeliveryRefund.refundedSum)

            setUINotificationType(currentDeliveryRefund.clientNotificationType)

            setUIBaseDelivery(currentDeliveryRefund.delivery)

            // Refunds without a base delivery cannot add rows, so the add action is hidden.
            if (currentDeliveryRefund.delivery == null) {
                parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_refund_add, false)
            }
        } catch (ex: Exception) {
            Utils.showError(getString(R.string.res_error), "" + ex.message)
        }
    }

    fun setUITypePay(typePay: DMEnums.TypePay?) {
        try {
            // The enum is stored on the view and its localized title is shown as the subtitle;
            // errors are only logged.
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundTypePay)
                .setEnum(typePay)
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundTypePay).subtitle =
                typePay?.toTitleString(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setUIPayStatus(statusPay: PayStatus?) {
        // A null status leaves the previous value on screen.
        statusPay?.let {
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusPay).`object` =
                it
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusPay).subtitle =
                it.value
        }
    }

    private fun setUIManager(value: String?) {
        if (value != null) {
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundManager).subtitle =
                value
        }
    }

    fun setUIDocStatus(docStatus: DocStatus?) {
        if (docStatus != null) {
            // The status object is kept on the view as well as its text; a null status changes
            // nothing.
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusDoc).`object` =
                docStatus
            requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundStatusDoc).subtitle =
                docStatus.value
        }
    }

    override fun onBackPressed(): Boolean {
        // Back closes an open sidebar and is consumed; otherwise false lets the host handle it.
        if (view!!.findViewById<DrawerLayout>(R.id.dlDeliveryRefund) != null) {
            if (view!!.findViewById<DrawerLayout>(R.id.dlDeliveryRefund)
                    .isDrawerOpen(android.view.Gravity.END)
            ) {
                view!!.findViewById<DrawerLayout>(R.id.dlDeliveryRefund)
                    .closeDrawer(android.view.Gravity.END)
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            Core.ACTIVITY_FOR_RESULT_OPEN_DOC_REFUND_CHOICE_ART -> {
                handleChooseArt(data)
            }
            Core.ACTIVITY_FOR_RESULT_DELIVERY_REFUND_TAKE_PHOTO -> {
                handleTakePhoto()
            }
            Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE -> {
                // A photo scan enters the same path as a hardware scan; a missing extra makes the
                // non-null assertion throw.
                val barcode = data!!.getStringExtra(Core.INTENT_PHOTOSCANNER_BARCODE)
                onBarcodeScanned(BarcodeArgs(barcode!!))
            }
        }
    }

    private fun handleChooseArt(data: Intent?) {
        // Processing of the chosen rows runs in a main-thread coroutine through chooseArtFromData.
        launch {
            chooseArtFromData(
                data,
                this@FragmentDeliveryRefundDetails
            )
        }
    }


    private fun handleTakePhoto() {
        // An id above 0 means the refund is already stored, so photos are attached now and names
        // cleared; otherwise the names wait for toRefundCheckout. The success message appears in
        // both cases.
        if (viewModel.currentDeliveryRefund.innerID > 0) {
            viewModel.addDeliveryRefundPhotos(
                deliveryRefundActivity.refundTempPhotoDirectory,
                lastPhotoNames
            )

            lastPhotoNames.clear()
        }

        Utils.showSnackbar(getString(R.string.res_state_delivery_sending_photo_success))
    }

    private fun setUIRefundSum(sum: Double) {
        // The parsed currency must have at least two parts, which fill the two slots of the sum
        // format; with fewer the subtitle is left unchanged.
        val str = Utils.getParsedCurrency(sum)
        if (str.size >= 2) {
            val v = view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundRefundSum)
            v.setSubtitle(
                java.lang.String.format(
                    getString(R.string.res_checkout_sum_to_pay_value),
                    str[0],
                    str[1]
                )
            )
        }
    }

    private fun setUIClientName(clientName: String?) {
        if (clientName != null) {
            val v =
                view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundClientName)
            v.setSubtitle(clientName)
        }
    }

    private fun setUIPhones(phones: List<String>?, phoneToNotification: String?) {
        // A phone list gets its own adapter. Otherwise a single notification phone is shown, and
        // with neither the phone row is hidden.
        if (phones != null && phones.isNotEmpty()) {
            val lm = LinearLayoutManager(getParentActivity(), LinearLayout.VERTICAL, false)
            view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundPhoneNumbers).layoutManager = lm
            adapterDocPhones = AdapterDocPhones(getParentActivity(), phones)
            view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundPhoneNumbers).adapter = adapterDocPhones
        } else if (phoneToNotification != null && phoneToNotification != "") {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundPhoneNumber)
                .setSubtitle(phoneToNotification)
        } else {
            view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundPhoneNumber).visibility = View.GONE
        }
    }

    private fun setUIEmail(email: String?) {
        if (email != null) {
            val v = view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundEmail)
            v.setSubtitle(email)
        }
    }

    private fun setUIBaseDelivery(baseDelivery: Delivery?) {
        // The base delivery number is shown only when present and non-empty.
        if (baseDelivery != null && !Utils.nullOrEmpty(baseDelivery.number)) {
            val v = view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundBaseDelivery)
            v.setSubtitle(baseDelivery.number)
        }
    }

    private fun setUIComment(comment: String?) {
        val v = view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundComment)
        v.setSubtitle(comment)
    }

    private fun setUIAddress(address: String?) {
        val v = view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundAddress)
        v.setSubtitle(address)
    }

    private fun showDialogSelectUserForChange(users: ArrayList<User>) {
        try {
            // Names follow the order of users, so the chosen index picks the same user in
            // selectUserForChangeDialog.
            val usersName = Array(users.size) { "" }

            for (i in users.indices) {
                usersName[i] = users[i].name
            }

            val selectUserDialog = DMNewListDialog.createInstance(
                context!!,
                getString(R.string.res_dialog_choice_user),
                usersName, null,
                { _, item: Int ->
                    try {
                        launch {
                            selectUserForChangeDialog(
                                this@FragmentDeliveryRefundDetails,
                                users,
                                item
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            )
            selectUserDialog.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(
                getString(R.string.res_error_dialog),
                e.message
            )
        }
    }

    private fun getDeliveryDetailsBarcode(
        deliveryDetailRowId: Int,
        artCharId: Int,
        barcodeArgs: BarcodeArgs,
        kiz: Kiz
    ): DeliveryRefundDetailsBarcode {
        // The raw and parsed barcode and the full mark are stored together, along with GS1 tags
        // parsed from the raw scan.
        val barcodeRaw = barcodeArgs.barcodeRaw
        val barcode = barcodeArgs.barcode
        val kizFull = kiz.fullBarcode
        val gs1Tags = viewModel.parseGs1TagsFromBarcode(barcodeArgs.barcodeRaw)

        // The first two ids are 0 for a record not yet stored.
        return DeliveryRefundDetailsBarcode(
            0, 0, deliveryDetailRowId, artCharId, barcodeRaw, barcode, kizFull, gs1Tags
        )
    }

    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs?) {
        if (barcodeArgs == null) return

        // Scans are refused once the number of held marks reaches kmQtyRequired. With
        // kmQtyRequired = 2, a scan arriving while two marks are held is refused.
        if (this.scannedMarks.size >= kmQtyRequired) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_max_qty))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            return
        }

        // Barcodes that no marking type recognizes are refused before any lookup.
        val marking = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
        if (marking == null) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_not_km))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            return
        }

        val kiz = Kiz(marking.parseBarcode())
        val fullBarcode = kiz.fullBarcode

        // Duplicates are found by isBarcodeEquals against every held mark key, not only by exact
        // string match.
        val alreadyExistsMarks =
            scannedMarks.asIterable().filter { isBarcodeEquals(it.key, barcodeArgs, kiz) }
        if (alreadyExistsMarks.isNotEmpty()) {
            Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            return
        }

        // With no rows there is nothing to bind a mark to, so an error alert is shown.
        if (deliveryRefundActivity.deliveryRefundDetails == null || deliveryRefundActivity.deliveryRefundDetails!!.isEmpty()) {
            AlertInstruments.getInstance().showError(
                getString(R.string.res_state_refund_items_is_empty),
                "",
                context,
                throwable = Exception(getString(R.string.res_state_refund_items_is_empty))
            )
            return
        }

        if (deliveryRefundActivity.deliveryRefundDetails != null) {
            deliveryRefundActivity.deliveryRefundDetails!!.forEach { item ->
                val artChar = viewModel.getArtCharByBarcode(kiz.ean)
                if (artChar != null) {
                    val barcode =
                        getDeliveryDetailsBarcode(item.innerID, artChar.serverID, barcodeArgs, kiz)
                    deliveryRefundDetailBarcodes.add(barcode)

                    if (deliveryRefundActivity.docScanMarkedItems != null) {
                        deliveryRefundActivity.docScanMarkedItems!!.forEach { itemMarked ->
                            if (itemMarked.docDetails_ID == item.innerID) {
                                itemMarked.dataMatrixList.add(fullBarcode)
                            }
                        }
                    }

                    this.scannedMarks[fullBarcode] = artChar

                    view!!.findViewById<TextView>(R.id.tvScannedRefundBarcodesCount)?.let { tv ->
                        tv.text =
                            getString(R.string.res_marked_barcode_refund_scanned_count).format(
                                deliveryRefundDetailBarcodes.size,
                                kmQtyRequired
                            )
                    }
                } else {
                    // When the EAN matches no characteristic, the user chooses among marked rows
                    // that still have room, then the list is redrawn from the activity's scan
                    // items.
                    showDialogSelectArtChar(barcodeArgs, kiz)

                    val docScanMarkedItems = deliveryRefundActivity.docScanMarkedItems ?: return
                    adapterDeliveryRefundItems.updateList(view!!.findViewById(R.id.rvDeliveryRefundItems), docScanMarkedItems)
                }
            }
        }

    }

    private fun checkDrawerAction() {
        val dl: DrawerLayout? = view!!.findViewById(R.id.dlDeliveryRefund)

        // Layouts without the drawer ignore the toggle.
        if (dl == null) return
        if (dl.isDrawerOpen(android.view.Gravity.END)) dl.closeDrawer(android.view.Gravity.END)
        else dl.openDrawer(android.view.Gravity.END)
    }

    internal fun setUINotificationType(type: DMEnums.ClientNotificationType) {
        var clientNotificationType = type

        // A register that requires notification does not allow NOT, so the type becomes EMAIL and
        // is written back to the refund.
        val kkm = DM_KKM.getCurrentKKM()
        val isNotificationRequired = kkm?.isNotificationRequired == true

        if (isNotificationRequired && clientNotificationType == DMEnums.ClientNotificationType.NOT) {
            clientNotificationType = DMEnums.ClientNotificationType.EMAIL
            viewModel.currentDeliveryRefund.clientNotificationType = clientNotificationType
        }

        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
            .setEnum(clientNotificationType)

        // The subtitle is read from the notification array at the enum's value index.
        view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryClientNotificationType)
            .setSubtitle(
                DMArrays.getClientNotificationTypeArray(false)[clientNotificationType.value]
            )
    }

    override fun updateContent() {
      // Shows the loading state before the coroutine starts, so old rows are hidden while the load
      // runs.
      view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.VISIBLE
      view!!.findViewById<TextView>(R.id.tvDeliveryRefundItemsState).visibility = View.VISIBLE
      view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundItems).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tvDeliveryRefundItemsState).text =
            getString(R.string.res_state_get_refund_items)
        launch {
            loadContent()

            // Scan items are rebuilt off the main thread in every mode except USUALL.
            if (deliveryRefundActivity.mode != DMEnums.DeliveryRefundViewMode.USUALL) {
                deliveryRefundActivity.docScanMarkedItems =
                    withContext(Dispatchers.IO) { buildDocScanMarkedItems() }
            }
            // Пустой список заполняю из позиций возврата.
            if (deliveryRefundActivity.docScanMarkedItems?.isEmpty() == true) {
                // An empty scan list is seeded from the refund rows, so each row gets an item
                // before marks are added.
                deliveryRefundActivity.docScanMarkedItems?.addAll(
                    DocScanMarkedItem.deliveryRefundDetailsToDoc(deliveryRefundActivity.refundDetailList)
                )
            }
            view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.GONE
            setContent()
        }
    }

    override fun setContent() {
        try {
            // Empty state only when both the loaded rows and the activity's row list are empty.
            if (deliveryRefundActivity.deliveryRefundDetails.isNullOrEmpty()
                && deliveryRefundActivity.refundDetailList.isEmpty()
            ) {
              view!!.findViewById<TextView>(R.id.tvDeliveryRefundItemsState).visibility = View.VISIBLE
              view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundItems).visibility = View.GONE
              view!!.findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tvDeliveryRefundItemsState).text =
                    getString(R.string.res_state_refund_items_is_empty)
            } else {
              view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundItems).visibility = View.VISIBLE
              view!!.findViewById<TextView>(R.id.tvDeliveryRefundItemsState).visibility = View.GONE
                // In TO_TAKEN mode the bottom bar stays hidden even with rows.
                if (deliveryRefundActivity.mode != DMEnums.DeliveryRefundViewMode.TO_TAKEN) {
                  view!!.findViewById<LinearLayout>(R.id.llDeliveryRefundItemsBottomBar).visibility = View.VISIBLE
                }
                adapterDeliveryRefundItems.updateList(
                  view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundItems),
                    deliveryRefundActivity.docScanMarkedItems ?: return
                )
            }

            // The counter appears only when marks are required, in DEFAULT mode, and before a
            // cheque is printed. Items with 2 and 1 marks and kmQtyRequired 4 give the values 3
            // and 4.
            if (kmQtyRequired > 0) {
                if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.DEFAULT && !viewModel.currentDeliveryRefund.isCheckPrinted) {
                  view!!.findViewById<TextView>(R.id.tvScannedRefundBarcodesCount)?.visibility = View.VISIBLE
                    var count = 0
                    deliveryRefundActivity.docScanMarkedItems?.forEach {
                        count += it.dataMatrixList.size
                    }
                    view!!.findViewById<TextView>(R.id.tvScannedRefundBarcodesCount)?.text =
                        getString(R.string.res_marked_barcode_refund_scanned_count).format(
                            count,
                            kmQtyRequired
                        )
                }
            }

            updateUISumOfRefund()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_get_refund_items), ex.message)
        }
    }

    private suspend fun loadContent() {
        // Reads rows on the IO dispatcher, and kmQtyRequired is rebuilt from zero on each load.
        withContext(Dispatchers.IO) {
            if (viewModel.currentDeliveryRefund != null) {
                val refundDetailList =
                    viewModel.getDeliveryRefundDetailList(deliveryRefundActivity.mode)
                kmQtyRequired = 0

                if (viewModel.currentDeliveryRefund.delivery == null) {
                    refundDetailList.forEach {
                        val art = viewModel.getArtByServerId(it.artChar.artServerID)
                        if ((art?.isMarked ?: 0) > 0) {
                            // Each marked row adds the count returned by
                            // getKmRequiredToScan(true).
                            kmQtyRequired += it.getKmRequiredToScan(true)
                        }
                    }
                }

                // Rows loaded from the view model win; an empty load falls back to a copy of the
                // activity's row list.
                if (refundDetailList.size > 0)
                    deliveryRefundActivity.deliveryRefundDetails =
                        ArrayList(refundDetailList)
                else
                    deliveryRefundActivity.deliveryRefundDetails =
                        ArrayList(deliveryRefundActivity.refundDetailList)
            } else {
                deliveryRefundActivity.deliveryRefundDetails =
                    ArrayList(deliveryRefundActivity.refundDetailList)
            }

            // The refund sum depends on the sale type: AMOUNT uses the activity's total, PERCENT
            // uses the refund's own calculation from the rows, and any other type leaves
            // sumToRefund unchanged.
            if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.AMOUNT) {
                viewModel.currentDeliveryRefund.sumToRefund =
                    deliveryRefundActivity.calculateTotalSumOfDeliveryRefund()
            } else if (Settings.TYPE_OF_SALE == Enums.TypeOfSale.PERCENT) {
                viewModel.currentDeliveryRefund.sumToRefund =
                    viewModel.currentDeliveryRefund.calculateDeliveryRefundSum(
                        deliveryRefundActivity.refundDetailList
                    )
            }
        }
    }

    /**
     * Show menu row on the list
     *
     * [mView] - View to show under
     * [position] - Position in the list
     */
    override fun showListItemMenu(mView: View, position: Int) {
        try {
            val details = deliveryRefundActivity.deliveryRefundDetails
            if (details != null) {
                // The adapter position indexes deliveryRefundDetails; an index outside it throws
                // and is shown as a menu error.
                val currentItem = details[position]
                val popupMenu = PopupMenu(parentActivity, mView)
                popupMenu.inflate(R.menu.popup_row_doc_refund_item)
                popupMenu.gravity = Gravity.RIGHT
                popupMenu.setOnMenuItemClickListener { item ->
                    var result = false
                    if (item.itemId == R.id.popupitem_doc_refund_item_delete) {
                        // The row is removed with its scan items and barcodes, then everything is
                        // reloaded so sums and counters match.
                        deleteDeliveryRefundDetail(currentItem)
                        updateContent()
                        result = true
                    }
                    result
                }
                popupMenu.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), "${e.message}")
        }
    }

    private fun showConfigureKKMDialog() {
        val dialog = DMYesNoDialog.newInstance(null, getString(R.string.res_kkm__not_configured))
        // Confirming opens the online register profile settings.
        dialog.setPositiveButtonClick { _, _->
            AtolOnlineProfilesFragment.open(parentActivity)
        }
        dialog.setNegativeButtonClick { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        dialog.show(parentActivity.supportFragmentManager, "DialogConfigureKKM")
    }

    /**
     * Switch to the form Checkout
     */
    fun showCheckout() {

        // Checks run in order: a register must be selected, non-cash payment needs a pay terminal,
        // and the register must be configured. The first failing check stops checkout.
        if (DM_KKM.getCurrentKKM() == null) {
            Utils.showError(getString(R.string.res_kkm_terminal_no_selected))
            return
        }

        if (viewModel.currentDeliveryRefund.typePay != DMEnums.TypePay.CASH &&
            DM_PAY_TERMINAL.getCurrentPayTerminal() == null) {
            Utils.showError(getString(R.string.res_pay_terminal_no_selected))
            return
        }

        DM_KKM.getCurrentKKM()?.let {
            if (it.isKKMConfigured().not()) {
                showConfigureKKMDialog()
                return
            }
        }

        // Missing notification data starts a dialog chain that ends by calling showCheckout again.
        if (viewModel.isNotificationDataFilled()) {

            LogManager.writeLogIfNeed(
                LogTag.CHECKOUT,
                "Start checkout deliveryRefund.number=${viewModel.currentDeliveryRefund.number}"
            )

            parentActivity
                .setFragment(
                    DeliveryFragmentRefundCheckout(),
                    null,
                    null,
                    true
                )
        } else {
            requestNotificationData()
        }

    }

    /**
     * Requests data for notification
     */
    private fun requestNotificationData() {
        // Each notification type asks for its own missing data, and these dialogs call
        // showCheckout again on success; other types do nothing.
        when(viewModel.currentDeliveryRefund.clientNotificationType) {
            DMEnums.ClientNotificationType.NOT -> showDialogSelectNotificationType(isCheckout = true)
            DMEnums.ClientNotificationType.EMAIL -> showDialogSelectEmailForPrint(isCheckout = true)
            DMEnums.ClientNotificationType.SMS -> showDialogSelectTelephoneForPrint()
            else -> {}
        }
    }

    /**
     * Show email edit dialog
     */
    private fun showDialogSelectEmailForPrint(isCheckout: Boolean = false) {

        try {
            val title = getString(R.string.res_dialog_enter_e_mail)
            // Prefilled with the email now on screen; the true flag passed to updateDeliveryEmail
            // separates this checkout path from the sidebar edit.
            val dialog = DMInputTextDialog.newInstance(
                title,
                getString(R.string.res_dialog_enter_e_mail_before_checkout),
                view!!.findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundEmail).subtitle,
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            )
            dialog.setOnDialogInputTextListener { newValue, _ ->
                viewModel.updateDeliveryEmail(newValue, true)
                setUIEmail(newValue)
                if (isCheckout) {
                    showCheckout()
                } else {
                    Utils.showSnackbar(getString(R.string.res_update_success))
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_EMAIL")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Show telephone edit dialog
     */
    private fun showDialogEnterPhone(isCheckout: Boolean = false) {

        try {
            val title = getString(R.string.res_dialog_enter_telephone)
            // Starts empty; the typed value is normalized with toPhoneNumber before it is saved.
            val dialog = DMInputPhoneNumberDialog.newInstance(title, null, "", InputType.TYPE_CLASS_NUMBER)
            dialog.setOnDialogInputTextListener { newValue, _ ->
                viewModel.updateDeliveryPhoneNumber(newValue.orEmpty().toPhoneNumber())

                if (isCheckout) {
                    showCheckout()
                } else {
                    Utils.showSnackbar(getString(R.string.res_update_success))
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_PHONE")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Displays a dialog to select a phone number via SMS
     */
    private fun showDialogSelectTelephoneForPrint() {

        try {

            val phonesArray = viewModel.currentDeliveryRefund.getPhonesList()

            // With no stored phones the user is sent straight to typing one in.
            if (phonesArray.isNullOrEmpty()) {
                showDialogEnterPhone(isCheckout = true)
                return
            }

            val list = phonesArray.toTypedArray()
            val neutralButtonText = Core.currentActivity?.resources?.getStringArray(R.array.res_phone_dialog_buttons)
            val title = getString(R.string.res_dialog_choice_phone)
            val dialog = DMListDialog.newInstanceSingle(title, list, neutralButtonText)
            dialog.setOnDialogListItemSelectedListener { phoneNumber, _ ->
                // Store the selected phone in the refund
                viewModel.currentDeliveryRefund.phoneToNotification = phoneNumber
                showCheckout()
            }
            dialog.setPositiveButtonClick { _, _ ->
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The neutral button opens manual phone entry for checkout and closes the list.
            dialog.setNeutralButtonClick { _, _ ->
                try {
                    showDialogEnterPhone(isCheckout = true)
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            dialog.show(fragmentManager, "DIALOG_SELECT_STATUS_Refund")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Show payment type dialog
     */
    private fun showDialogSelectTypePay() {

        try {
            val currentRefund = viewModel.currentDeliveryRefund
            // Labels and indexes both come from getValuesForSeller, so the chosen index maps back
            // to the same payment type.
            val list = DMEnums.TypePay.getValuesForSeller().map { it.toTitleString(context) }.toTypedArray()
            val dialog =  DMNewListDialog.createInstance(
                context,
                getString(R.string.res_dialog_choice_type_pay),
                list,
                DMEnums.TypePay.getByTypeSeller(currentRefund.typePay)
            ) { _, which ->
                launch {
                    currentRefund.typePay = DMEnums.TypePay.getValuesForSeller()[which]
                    // Reloading recalculates the refund sum for the new payment type.
                    updateContent()
                }
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception){
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * Show payment status dialog
     */
    private fun showDialogSelectPayStatus() {
        try {
            val currentRefund = viewModel.currentDeliveryRefund
            val statuses = deliveryRefundActivity.listPayStatuses
            // An empty status list shows nothing; a null list also shows nothing, since the dialog
            // is built only inside the non-null check.
            if (statuses?.size == 0) return
            val list = Array(statuses?.size ?: 0) { "" }
            if (statuses != null) {
                var selected = -1
                statuses.forEachIndexed { index, payStatus ->
                    list[index] = payStatus.value.orEmpty()
                    // Preselects by server id; when no status matches, the selection stays -1.
                    if (currentRefund.payStatus?.serverID == payStatus.serverID) selected = index
                }
                val dialog = DMNewListDialog.createInstance(
                    context,
                    getString(R.string.res_dialog_choice_status_pay),
                    list,
                    selected
                ) { _, which ->
                    launch {
                        currentRefund.payStatus = statuses[which]
                        updateContent()
                    }
                }
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }


    /**
     * Диалог для выбора статуса документа.
     */
    private fun showDialogSelectDocStatus() {
        try {
            val currentRefund = viewModel.currentDeliveryRefund
            val listStatuses = this.deliveryRefundActivity.mListDocStatuses

            // Список статусов пуст, выходим
            if (listStatuses?.size == 0)
                return

            val statusTextList = Array(listStatuses?.size ?: 0) { "" }
            if (listStatuses != null) {
                val listSize = listStatuses.size
                var selection = -1
                for (index in 0 until listSize) {
                    val status = listStatuses[index]
                    statusTextList[index] = status.value.orEmpty()
                    val docStatus = currentRefund.docStatus
                    if (docStatus != null && status.serverID == docStatus.serverID)
                        selection = index
                }
                // When the current status is not in the list, the first entry is preselected.
                if (selection == -1) selection = 0
                val dialog = DMNewListDialog.createInstance(this.context!!, getString(R.string.res_dialog_choice_status_order), statusTextList, selection) { _, which ->
                    launch {
                        // Applying the choice is left to applyDocStatus through
                        // selectDocStatusDialog.
                        selectDocStatusDialog(this@FragmentDeliveryRefundDetails, listStatuses, which, currentRefund)
                    }
                }
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (ex: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Диалог редактирования email получателя.
     */
    private fun showDialogEnterEmail() {
        try {
            val dialog = DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_e_mail),
                    null, requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundEmail).subtitle,
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            dialog.setOnDialogInputTextListener { value, _ ->
                viewModel.updateDeliveryEmail(value, false)
                setUIEmail(value)
                Utils.showSnackbar(getString(R.string.res_update_success))
            }
            dialog.show(this.fragmentManager, "DIALOG_EDIT_EMAIL")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Диалог редактирования Адреса получателя.
     */
    private fun showDialogEnterAddress() {
        try {
            val dialog = DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_address),
                    null, requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundAddress).subtitle)
            dialog.setOnDialogInputTextListener { value, _ ->
                viewModel.updateDeliveryAddress(value)
                setUIAddress(value)
                Utils.showSnackbar(getString(R.string.res_update_success))
            }
            dialog.show(this.fragmentManager, "DIALOG_EDIT_ADDRESS")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Диалог для выбора метода напоминания клиенту.
     */
    private fun showDialogSelectNotificationType(isCheckout: Boolean = false) {
        try {
            val currentRefund = viewModel.currentDeliveryRefund
            val dataList = DMArrays.getClientNotificationTypeArray()

            var selection = currentRefund.clientNotificationType.value
            // For an AtolOnline register the preselected index is the enum value minus one; value
            // 2 preselects entry 1.
            if (DM_KKM.currentKKM is AtolOnline && currentRefund.clientNotificationType.value > 0)
                selection = currentRefund.clientNotificationType.value - 1
            val dialog = DMNewListDialog.createInstance(this.context!!, getString(R.string.res_dialog_choice_client_notification_type), dataList, selection) { value, _ ->
                launch {
                    // The chosen label and the checkout flag go to applyNotificationType, so a
                    // choice made during checkout can continue to showCheckout.
                    selectNotificationTypeDialog(currentRefund, value, this@FragmentDeliveryRefundDetails, isCheckout)
                }
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (ex: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Диалог редактирования комментария.
     */
    private fun showDialogEnterComment() {
        try {
            val dialog = DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_comment),
                    null, requireView().findViewById<DMSubtitleView>(R.id.dmsbvDeliveryRefundComment).subtitle)
            // The comment input is limited to 5 lines through the dialog bundle.
            dialog.bundle.putInt(Core.BUNDLE_DIALOG_MAX_LINES, 5)
            dialog.setOnDialogInputTextListener { value, _ ->
                viewModel.updateDeliveryComment(value)
                setUIComment(value)
                Utils.showSnackbar(getString(R.string.res_update_success))
            }
            dialog.show(this.fragmentManager, "DIALOG_EDIT_COMMENT")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), ex.message)
        }
    }

    /**
     * Обновляет UI с обновленной суммой возврата.
     */
    private fun updateUISumOfRefund() {
        try {
            val deliveryRefund = viewModel.currentDeliveryRefund
            val tvTotalSum = requireView().findViewById<TextView>(R.id.tvDeliveryRefundItemsTotalSum)
            val mask = getString(R.string.res_sum_of_delivery_refund_value)
            // Shows sumToRefund as set by loadContent for the current sale type.
            val result = String.format(mask, Utils.getFormattedCurrencyString(deliveryRefund.sumToRefund))
            tvTotalSum.text = result
        } catch (ex: Exception) {
            Utils.showError(getString(R.string.res_error), ex.message)
        }
    }

    /**
     * Удаляет строку возврата из дока.
     */
    private fun deleteDeliveryRefundDetail(deliveryRefundDetail: DeliveryRefundDetail) {
        // Removes the row from all three activity collections: rows, scan items and barcode
        // records tied to its inner id.
        this.deliveryRefundActivity.refundDetailList.remove(deliveryRefundDetail)
        // removeIf exists only from API 24; older devices remove an item equal to the row
        // converted with deliveryRefundDetailsToDoc.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            this.deliveryRefundActivity.docScanMarkedItems?.removeIf { DocScanMarkedItem.compareWithDeliveryRefundDetail(it, deliveryRefundDetail) }
        else
            this.deliveryRefundActivity.docScanMarkedItems?.remove(DocScanMarkedItem.deliveryRefundDetailsToDoc(deliveryRefundDetail))
        this.deliveryRefundActivity.refundDetailBarcodesList.removeAll { it.deliveryRefundDetailsId == deliveryRefundDetail.innerID }
        // Lets the view model record the start of editing when it needs to.
        viewModel.setStartedAtIfNeeded()
    }

    /**
     * Forwards the chosen user index to applyUserForChange on the given fragment.
     */
    private fun selectUserForChangeDialog(fragment: FragmentDeliveryRefundDetails, users: ArrayList<User>, position: Int) =
        fragment.applyUserForChange(users, position)

    private fun selectDocStatusDialog(fragment: FragmentDeliveryRefundDetails, statuses: ArrayList<DocStatus>, position: Int, refund: DeliveryRefund) =
        fragment.applyDocStatus(statuses, position, refund)

    /**
     * Suspends until applyNotificationType finishes with the chosen label.
     */
    private suspend fun selectNotificationTypeDialog(refund: DeliveryRefund, value: String, fragment: FragmentDeliveryRefundDetails, isCheckout: Boolean) =
        fragment.applyNotificationType(refund, value, isCheckout)

    /**
     * A null reason becomes an empty string before the cancellation is applied.
     */
    private suspend fun cancelRefundWithReason(fragment: FragmentDeliveryRefundDetails, reason: String?) = fragment.cancelRefund(reason.orEmpty())
}
