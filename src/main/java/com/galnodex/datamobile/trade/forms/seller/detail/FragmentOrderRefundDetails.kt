/*
 * Drives the seller's refund-document screen. onCreateView and onActivityCreated build the views,
 * then updateContent loads the refund rows through the interactor into
 * orderActivity.orderRefundDetails, and setContent redraws the list, the mode-dependent controls
 * and the total. Sidebar editors open dialogs whose callbacks launch coroutines that write through
 * the interactor and, outside the demo database, queue sync-stack entries. Barcode scans and
 * article selection both lead into one add-or-update path for refund rows, where marked goods need
 * a marking code or a separate scan screen. Checkout first reads the fiscal device's shift state,
 * and reaches the checkout fragment only once the shift is open and the required notification and
 * comment data are present.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.widget.DrawerLayout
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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterOrderRefundItems
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.BaseKKM
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputPhoneNumberDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.exception.FailureHandler
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumber
import com.galnodex.datamobile.trade.common.extensions.toPhoneNumberUi
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.DMArrays
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.Utils.getResourcesString
import com.galnodex.datamobile.trade.common.helpers.Utils.nullOrEmpty
import com.galnodex.datamobile.trade.common.helpers.Utils.showError
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.ActivityChoicePartner
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner
import com.galnodex.datamobile.trade.forms.common.DocActivityChoiceArtForRefund
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.forms.seller.checkoutRefund.SellerFragmentRefundCheckout
import com.galnodex.datamobile.trade.interactors.ParseGs1AiTagsUseCase
import com.galnodex.datamobile.trade.interactors.ParseGs1TagsToStringUseCase
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundDetailsInteractor
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfilesFragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fragment that shows a refund order's items and its sidebar details. It is its own coroutine
 * scope, so coroutines it starts run on the main thread by default, and every job launched here
 * is cancelled in onDestroy.
 *
 * It lists the items of the current refund, shows its total, adds or updates refund rows on a
 * background thread, and gates the refund checkout behind fiscal-device, payment-terminal,
 * notification and comment checks. Edits to the refund (document status, payment status, payment
 * type, address, email, comment, partner, phone) show a waiting dialog and run on the IO
 * dispatcher; payment type, address, email, comment, partner and phone changes also record a
 * sync entry.
 */
class FragmentOrderRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {
    // Фрагмент управления создания и обработки возвратом заказа покупателя

    companion object {
        /**
         * Spinner tag shared by setRefundDetails and addRefundDetail, so both background saves
         * show their wait dialog under the same tag.
         */
        private const val TAG_DIALOG_PROCESS_WAITING = "AddRefundDetailsDialog"

        /**
         * Tag of the spinner shown while a cheque copy prints.
         */
        private const val TAG_WAIT_CHEQUE = "WaitChequeDialog"
    }

    /**
     * Coroutines started with launch run on the main thread unless they switch with withContext.
     * The SupervisorJob keeps one failed child from cancelling its siblings, and onDestroy cancels
     * this job and every child with it.
     */
    override val coroutineContext: CoroutineContext =
        Dispatchers.Main + SupervisorJob()

    /**
     * Assigned in onCreateView by casting parentActivity. It holds the state this fragment reads
     * and mutates: the refund, its detail list, the view mode and the status lists, so that state
     * must exist before any handler runs.
     */
    lateinit var orderActivity: ActivityOrderRefund

    /***********************************************************************************************
     * Область интерфейса и его обработки.
     **********************************************************************************************/

    /**
     * UI Items
     */
    internal lateinit var rlOrderRefundLeftContent: RelativeLayout
    /**
     * Nullable unlike the other views. onBackPressed and checkDrawerAction test it before touching
     * the drawer.
     */
    private var dlOrderRefund: DrawerLayout? = null
    /**
     * Bottom bar holding the total and the checkout button. setUIUsuall shows it only while the
     * detail list has rows, and the unloaded and taken states always hide it.
     */
    private lateinit var llOrderRefundItemsBottomBar: LinearLayout
    private lateinit var rlOrderRefundItemsContent: RelativeLayout
    /**
     * Internal rather than private, so other code of this screen in the same module can reach
     * these views.
     */
    internal lateinit var rvOrderRefundItems: RecyclerView
    internal lateinit var tvOrderRefundItemsState: TextView
    internal lateinit var pgOrderRefundItemsState: ProgressBar
    /**
     * Disabled while a checkout attempt reads the shift state. usualCheckoutBlock enables it again
     * afterwards.
     */
    internal lateinit var btnOrderRefundItemsCheckout: Button
    private lateinit var tvOrderRefundItemsTotalSum: TextView

    /**
     * Sidebar Items
     */
    private lateinit var dmsbvOrderRefundStatusPay: DMSubtitleView
    /**
     * Editors in the right-hand drawer. setUILocked disables most of them, and the click listeners
     * set in onCreateView open the matching edit dialogs.
     */
    private lateinit var dmsbvOrderRefundStatusDoc: DMSubtitleView
    private lateinit var dmsbvOrderRefundTypePay: DMSubtitleView
    private lateinit var dmsbvOrderRefundPhoneNumber: DMSubtitleView
    private lateinit var dmsbvOrderRefundEmail: DMSubtitleView
    private lateinit var dmsbvOrderRefundComment: DMSubtitleView
    private lateinit var dmsbvOrderRefundPartnerName: DMSubtitleView
    private lateinit var dmsbvOrderRefundAddress: DMSubtitleView
    private lateinit var dmsbvOrderRefundRefundSum: DMSubtitleView
    private lateinit var dmsbvOrderClientNotificationType: DMSubtitleView
    private lateinit var dmsbvOrderRefundBaseOrder: DMSubtitleView
    /**
     * Visible only in the locked states, and only when a refund exists and the current fiscal
     * device reports that it can print a cheque copy.
     */
    internal lateinit var btnSellerRefundPrintChequeCopy: Button

    /**
     * Interactor
     */
    internal val interactor = SellerOrderRefundDetailsInteractor()

    /**
     * Turns the GS1 tags of a raw barcode into the string stored in barcodeGs1.
     * parseGs1TagsFromBarcode turns its failure branch into a shown error and a null.
     */
    private val parseGs1TagsToStringUseCase = ParseGs1TagsToStringUseCase(ParseGs1AiTagsUseCase())

    /**
     * Items adapter.
     */
    private lateinit var mAdapterOrderRefundItems: AdapterOrderRefundItems

    /**
     * Flag for checking cancellation
     */
    internal var isCoroutineCanceled: Boolean = false

    /**
     * Views are looked up and listeners set before setUIRefundInfo and the mode-specific UI run,
     * because those calls write into the views found here.
     */
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflater is force-unwrapped below, so a null inflater throws.
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView =
            inflater!!.inflate(R.layout.order_fragment_refund_items, container, false)

        // Throws ClassCastException if the host activity is not ActivityOrderRefund. Every later
        // use of orderActivity relies on this cast.
        orderActivity = parentActivity as ActivityOrderRefund

        val rlOrderRefundSidebar = rootView.findViewById(R.id.rlOrderRefundSidebar) as RelativeLayout
        dlOrderRefund = rootView.findViewById(R.id.dlOrderRefund) as DrawerLayout
        rlOrderRefundLeftContent = rootView.findViewById(R.id.rlOrderRefundLeftContent) as RelativeLayout
        llOrderRefundItemsBottomBar = rootView.findViewById(R.id.llOrderRefundItemsBottomBar) as LinearLayout

        // An empty or missing refund number gives an empty toolbar title.
        parentActivity.initToolbar(
            if (Utils.nullOrEmpty(orderActivity.orderRefund?.number)) "" else orderActivity.orderRefund?.number,
            null,
            R.menu.order_toolbar_refund,
            R.mipmap.ic_close_white
        )
        setToolbarNavigationOnClickListener { view ->
            onBackClick(this, view)
        }
        // Lets the base fragment offer the photo scanner. Scanned codes come back through
        // onBarcodeScanned.
        usePhotoScanner = true

        setToolbarOnMenuItemClickListener { item ->
            onToolbarItemSelected(this, item)
        }

        // On a landscape tablet the drawer-toggle menu item is hidden.
        if (Utils.isTabletLandsape()) parentActivity.setToolbarButtonVisibility(
            R.id.order_toolbar_refund_menu,
            false
        )

        rlOrderRefundItemsContent = rootView.findViewById(R.id.rlOrderRefundItemsContent) as RelativeLayout
        rvOrderRefundItems = rootView.findViewById(R.id.rvOrderRefundItems) as RecyclerView
        tvOrderRefundItemsState = rootView.findViewById(R.id.tvOrderRefundItemsState) as TextView
        pgOrderRefundItemsState = rootView.findViewById(R.id.pgOrderRefundItemsState) as ProgressBar
        btnOrderRefundItemsCheckout = rootView.findViewById(R.id.btnOrderRefundItemsCheckout) as Button
        tvOrderRefundItemsTotalSum = rootView.findViewById(R.id.tvOrderRefundItemsTotalSum) as TextView
        btnOrderRefundItemsCheckout.setOnClickListener {
            onCheckoutClick(this, it)
        }

        // No elevation and a transparent scrim make the drawer open beside the list without
        // dimming it.
        dlOrderRefund!!.drawerElevation = 0.0f
        dlOrderRefund!!.setScrimColor(Color.TRANSPARENT)
        dlOrderRefund!!.setDrawerListener(SidebarDrawerListener(rlOrderRefundSidebar, this))

        dmsbvOrderRefundStatusPay = rootView.findViewById(R.id.dmsbvOrderRefundStatusPay) as DMSubtitleView
        dmsbvOrderRefundStatusDoc = rootView.findViewById(R.id.dmsbvOrderRefundStatusDoc) as DMSubtitleView
        dmsbvOrderRefundTypePay = rootView.findViewById(R.id.dmsbvOrderRefundTypePay) as DMSubtitleView
        dmsbvOrderRefundPhoneNumber = rootView.findViewById(R.id.dmsbvOrderRefundPhoneNumber) as DMSubtitleView
        dmsbvOrderRefundEmail = rootView.findViewById(R.id.dmsbvOrderRefundEmail) as DMSubtitleView
        dmsbvOrderRefundComment = rootView.findViewById(R.id.dmsbvOrderRefundComment) as DMSubtitleView
        dmsbvOrderRefundPartnerName = rootView.findViewById(R.id.dmsbvOrderRefundPartnerName) as DMSubtitleView
        dmsbvOrderRefundAddress = rootView.findViewById(R.id.dmsbvOrderRefundAddress) as DMSubtitleView
        dmsbvOrderRefundRefundSum = rootView.findViewById(R.id.dmsbvOrderRefundRefundSum) as DMSubtitleView
        dmsbvOrderClientNotificationType =
            rootView.findViewById(R.id.dmsbvOrderClientNotificationType) as DMSubtitleView
        dmsbvOrderRefundBaseOrder = rootView.findViewById(R.id.dmsbvOrderRefundBaseOrder) as DMSubtitleView
        btnSellerRefundPrintChequeCopy = rootView.findViewById(R.id.btnSellerRefundPrintChequeCopy) as Button

        dmsbvOrderRefundTypePay.setOnClickListener {
            onTypePayClick(this, it)
        }

        dmsbvOrderRefundAddress.setOnClickListener {
            onAddressClick(this, it)
        }

        dmsbvOrderRefundStatusPay.setOnClickListener {
            onPayStatusClick(this, it)
        }

        dmsbvOrderRefundStatusDoc.setOnClickListener {
            onDocStatusClick(this, it)
        }

        dmsbvOrderRefundEmail.setOnClickListener {
            onEmailClick(this, it)
        }

        dmsbvOrderRefundComment.setOnClickListener {
            onCommentClick(this, it)
        }

        dmsbvOrderClientNotificationType.setOnClickListener {
            onNotificationTypeClick(this, it)
        }

        dmsbvOrderRefundPartnerName.setOnClickListener {
            onPartnerClick(this, it)
        }

        dmsbvOrderRefundPhoneNumber.setOnClickListener {
            onPhoneClick(this, it)
        }

        btnSellerRefundPrintChequeCopy.setOnClickListener {
            onPrintChequeCopyClick(this, it)
        }

        // Fills the sidebar from the refund before the mode decides which editors stay enabled.
        setUIRefundInfo()

        // SHOW_UNLOADED locks the screen and hides the add and checkout controls. Every other mode
        // gets the editable layout.
        if (orderActivity.mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED) setUIUnloaded()
        else setUIUsuall()

        return rootView
    }


    /**
     * A current device whose KKT is not set stops the checkout with an error. When no current
     * device exists, the apply block is skipped and the flow carries on, and getKKMShiftState
     * reports the missing device later.
     */
    private fun onCheckoutClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        DM_KKM.getCurrentKKM()?.apply {
            if (!isCurrentKKTSet()) {
                com.galnodex.datamobile.trade.common.helpers.Utils.showError(
                    com.galnodex.datamobile.trade.common.helpers.Utils.getResourcesString(
                        com.galnodex.datamobile.trade.R.string.res_kkm_current_not_selected
                    )
                )
                return
            }
        }
        // Disabling first blocks a double tap while the shift state is read. In USUALL mode
        // usualCheckoutBlock re-enables the button after the check. In other modes it is
        // re-enabled at once because nothing runs.
        fragmentOrderRefundDetails.btnOrderRefundItemsCheckout.isEnabled = false
        if (fragmentOrderRefundDetails.orderActivity.mode == DMEnums.SellerOrderViewMode.USUALL) {
            fragmentOrderRefundDetails.launch { usualCheckoutBlock(fragmentOrderRefundDetails) }
        } else {
            fragmentOrderRefundDetails.btnOrderRefundItemsCheckout.isEnabled = true
        }
    }

    private fun onBackClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.parentActivity.finish()
    }

    /**
     * Returns false for every item, so the click is not reported as consumed even when it was
     * handled here.
     */
    private fun onToolbarItemSelected(fragmentOrderRefundDetails: FragmentOrderRefundDetails, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.order_toolbar_refund_menu -> {
                fragmentOrderRefundDetails.checkDrawerAction()
            }
            R.id.order_toolbar_refund_add -> {
                fragmentOrderRefundDetails.chooseArtsForOrderRefund()
            }
        }
        return false
    }


    private fun onEmailClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogEnterEmail()
    }

    private fun onDocStatusClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogSelectDocStatus()
    }

    private fun onTypePayClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogSelectTypePay()
    }

    private fun onPayStatusClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogSelectPayStatus()
    }

    /**
     * Starts the partner picker from the host activity. The chosen partner arrives in
     * onActivityResult under ACTIVITY_FOR_RESULT_CHOICE_PARTNER.
     */
    private fun onPartnerClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.parentActivity.startActivityForResult(
            Intent(fragmentOrderRefundDetails.activity, ActivityChoicePartner::class.java),
            Core.ACTIVITY_FOR_RESULT_CHOICE_PARTNER
        )
    }

    private fun onPhoneClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogEnterPhoneNumber()
    }

    private fun onNotificationTypeClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogSelectNotificationType()
    }

    private fun onCommentClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogEnterComment()
    }

    private fun onAddressClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        fragmentOrderRefundDetails.showDialogEnterAddress()
    }

    /**
     * Does nothing when no refund is loaded. Otherwise the print runs in a coroutine on this
     * fragment's scope.
     */
    private fun onPrintChequeCopyClick(fragmentOrderRefundDetails: FragmentOrderRefundDetails, v: View) {
        try {
            if (fragmentOrderRefundDetails.orderActivity.orderRefund != null) {
                fragmentOrderRefundDetails.launch {
                    printChequeCopyBlock(fragmentOrderRefundDetails)
                }
            }
        } catch (e: KKMException) {
            Utils.showError(e)
        }

    }

    /**
     * The flag is set before the job is cancelled. Coroutines that resume or land in catch or
     * finally blocks afterwards check it and skip UI work on the destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }


    /**
     * Runs on the IO dispatcher and returns null when no device is selected or any step fails; in
     * both cases an error is shown. A disconnected device, or one whose connection check throws,
     * gets a wait dialog and a connect attempt. If reading the status throws, the device is
     * reconnected once and read again, and a second failure goes to the outer catch.
     */
    suspend fun getKKMShiftState(): DMEnums.ShiftState? = withContext(Dispatchers.IO){
        var result: DMEnums.ShiftState? = null
        try {
            val currentKKM = DM_KKM.getCurrentKKM()
            if (currentKKM == null){
                Utils.showError(Utils.getResourcesString(R.string.res_kkm_current_not_selected))
            } else {
                var isConnected = true
                try {
                    isConnected = currentKKM.isConnected()
                } catch (e: Exception){
                    isConnected = false
                }

                if (!isConnected) {
                    showWaitDialog(Utils.getResourcesString(R.string.res_kkm_connecting))
                    connectToKKM(currentKKM)
                }

                try {
                    result = currentKKM.getShiftStatus()
                } catch (e: java.lang.Exception){
                    connectToKKM(currentKKM)
                    result = currentKKM.getShiftStatus()
                }
            }

        } catch (e: Exception){
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
        }

        result
    }

    /**
     * Reaches checkout only in USUALL mode. It is called both after an OPENED status and from
     * onKKMSessionOpenedSuccess.
     */
    private fun toCheckout(){
        if (orderActivity.mode == DMEnums.SellerOrderViewMode.USUALL) {
            showCheckout()
        }
    }

    /**
     * A null state, as getKKMShiftState returns on failure, does nothing. CLOSED opens the shift,
     * either at once or after a confirmation dialog, and the checkout continues through
     * onKKMSessionOpenedSuccess. OPENED goes straight to checkout. EXPIRE closes and reopens the
     * shift, or asks before printing a report. Any other state shows an error.
     */
    fun checkKKMStatus(result: DMEnums.ShiftState?){
        if (result != null) {
            when (result){
                DMEnums.ShiftState.CLOSED -> {
                    // Спросить и Открыть смену
                    // Для универсального драйвера АТОЛ с портом "2" смена открывается сразу, без вопроса
                    var needAutoOpenSession = false
                    // Auto-open applies only to the ATOL_UNIVERSAL driver with a non-empty
                    // settings JSON whose "Port" equals "2". For example {"Port":"2"} opens
                    // without asking, while {"Port":"1"} or empty settings show the dialog.
                    // optString returns an empty string for a missing key, so that case also shows
                    // the dialog.
                    if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL){
                        needAutoOpenSession = if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "") {
                            val settings = JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                            val port = settings.optString("Port")
                            port == "2"
                        } else false
                    }
                    if (needAutoOpenSession){
                        showWaitDialog(Utils.getResourcesString(R.string.res_state_kkm_opening_session))
                        FiscalPrintService.openSession()
                    } else {
                        // The dialog's positive button starts the opening. The negative button
                        // only dismisses it, which leaves the checkout stopped.
                        showErrorDialog(Utils.getResourcesString(R.string.res_state_kkm_session_closed_open_it), DialogInterface.OnClickListener { dialogInterface, i ->
                            showWaitDialog(Utils.getResourcesString(R.string.res_state_kkm_opening_session))
                            FiscalPrintService.openSession()
                        })
                    }
                }
                DMEnums.ShiftState.OPENED -> {
                    toCheckout()
                }
                DMEnums.ShiftState.EXPIRE -> {
                    // если смена больше 24 часов, тогда надо выполнить z-отчет и сделать выход из функции
                    var needAutoOpenSession = false
                    // Uses the same ATOL_UNIVERSAL and "Port" check as the CLOSED branch, here to
                    // decide between an automatic close-and-reopen and a prompt.
                    if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL){
                        needAutoOpenSession = if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "") {
                            val settings = JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS)
                            val port = settings.optString("Port")
                            port == "2"
                        } else false
                    }

                    if (needAutoOpenSession) {

                        // The close-and-reopen runs in a new coroutine on the main-thread scope,
                        // so checkKKMStatus returns before it finishes.
                        launch {
                            showWaitDialog(Utils.getResourcesString(R.string.res_state_kkm_opening_session))
                            FiscalPrintService.closeAndOpenKKM()
                        }

                    } else {
                        showErrorDialog(Utils.getResourcesString(R.string.res_state_kkm_session_expire_close_it),  DialogInterface.OnClickListener{ dialogInterface, i ->
                            showWaitDialog(Utils.getResourcesString(R.string.res_state_kkm_closing_session))
                            // Printing the report is the closing step for an expired shift. The
                            // checkout does not go on from here, so the user has to press checkout
                            // again afterwards.
                            FiscalPrintService.printReport(1)
                        })
                    }
                }
                else -> {
                    Utils.showError(Utils.getResourcesString(R.string.res_state_kkm_session_get_status_error))
                }
            }
        }
    }

    /**
     * Called by the base fragment when a shift was opened, or found already open, which resumes
     * the checkout that checkKKMStatus paused.
     */
    override fun onKKMSessionOpenedSuccess() {
        super.onKKMSessionOpenedSuccess()
        // открыта смена или получен статус что смена уже открыта
        toCheckout()
    }

    /**
     * Shows the cheque spinner, runs printChequeCopyWork on IO, and reports failures. Once the
     * fragment is destroyed the cancellation exception lands in the catch, and the flag then
     * suppresses both the error and the dismiss.
     */
    private suspend fun printChequeCopyBlock(fragmentOrderRefundDetails: FragmentOrderRefundDetails){
        try {
            fragmentOrderRefundDetails.showWaitProgressDialog(
                DMWaitDialog.newInstanceSpinner(
                    Utils.getResourcesString(R.string.res_state_kkm_printing_check),
                ),
                TAG_WAIT_CHEQUE
            )

            withContext(Dispatchers.IO) {
                printChequeCopyWork()
            }

        } catch (e: Exception){
            if (!isCoroutineCanceled) {
                Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
            }
        } finally {
            if (!isCoroutineCanceled) {
                killPreviousWaitDialog()
            }
        }
    }

    /**
     * Dismisses the spinner left under TAG_WAIT_CHEQUE, if any. Nothing happens when no dialog
     * carries that tag.
     */
    private fun killPreviousWaitDialog() {
        // Finds the spinner in this fragment's fragmentManager. A null manager or a missing tag
        // does nothing, and a dismiss failure is only logged.
        val frag = fragmentManager?.findFragmentByTag(TAG_WAIT_CHEQUE)
        frag?.let {
            try {
                if (it is DialogFragment) {
                    it.dismiss()
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * The button is re-enabled only when the fragment is still alive after the suspend. After
     * destruction neither the status handling nor the button is touched.
     */
    private suspend fun usualCheckoutBlock(fragmentOrderRefundDetails: FragmentOrderRefundDetails){
        // Получаем состояние смены и по нему решаем, можно ли переходить к оплате
        val shiftState = fragmentOrderRefundDetails.getKKMShiftState()
        if (!isCoroutineCanceled) {
            fragmentOrderRefundDetails.checkKKMStatus(shiftState)
            fragmentOrderRefundDetails.btnOrderRefundItemsCheckout.isEnabled = true
        }
    }

    // Widened from protected: the extension helpers of this screen (PrintChequeCopyFlow, ShiftStateCheck) use them too.
    public override fun showWaitDialog(message: String?) {
        super.showWaitDialog(message)
    }

    public override fun hideWaitDialog() {
        super.hideWaitDialog()
    }

    /**
     * Spinner dialog with a title, subtitle and text. The tag lets it be found in the fragment
     * manager later.
     */
    private fun showWaiting(title:String?, subtitle: String, text: String, tag:String){
        val waitDialog = DMWaitDialog.newInstanceSpinner(title, subtitle, text)
        showWaitProgressDialog(waitDialog, tag)
    }

    /**
     * Initialises the driver with the application context before connecting. Any KKMException
     * reaches the caller, and in getKKMShiftState that means the outer catch, an error message and
     * a null result.
     */
    @Throws(KKMException::class)
    private fun connectToKKM(kkm: BaseKKM){
        // Первым делом выполним инициализацию драйвера
        kkm.initialization(Core.context)
        // А потом подключение
        kkm.connect()
    }

    /**
     * Yes runs the given listener and No only dismisses. Every shift prompt shares the tag
     * "DialogChequeCopyError".
     */
    private fun showErrorDialog(message: String, yesClickListener: DialogInterface.OnClickListener){
        val errorDialog = DMYesNoDialog.newInstance(null, message)
        errorDialog.positiveButtonClick = yesClickListener::onClick
        errorDialog.negativeButtonClick = { dialogInterface, _ -> dialogInterface.dismiss() }
        errorDialog.show(parentActivity.supportFragmentManager, "DialogChequeCopyError")
    }

    /**
     * Disables the status, contact, notification, address and partner editors. The pay-type and
     * pay-status editors are left as they are.
     */
    private fun setUILocked(){
        dmsbvOrderRefundStatusDoc.isEnabled = false
        dmsbvOrderRefundPhoneNumber.isEnabled = false
        dmsbvOrderRefundEmail.isEnabled = false
        dmsbvOrderRefundComment.isEnabled = false
        dmsbvOrderClientNotificationType.isEnabled = false
        dmsbvOrderRefundAddress.isEnabled = false
        dmsbvOrderRefundPartnerName.isEnabled = false

        if (orderActivity.orderRefund != null) {
            btnSellerRefundPrintChequeCopy.visibility = if (DM_KKM.getCurrentKKM()?.isCanPrintCheckCopy() == true) View.VISIBLE else View.GONE
        } else {
            btnSellerRefundPrintChequeCopy.visibility = View.GONE
        }

    }


    /**
     * Enables the contact, notification, comment, address and document-status editors. The partner
     * editor's state is not changed here. setContent calls updateUISumOfRefund after this, so a
     * zero total still hides the checkout button that is made visible below.
     */
    private fun setUIUsuall() {
        dmsbvOrderRefundPhoneNumber.setEnabled(true)
        dmsbvOrderRefundEmail.setEnabled(true)
        dmsbvOrderClientNotificationType.setEnabled(true)
        dmsbvOrderRefundComment.setEnabled(true)
        dmsbvOrderRefundAddress.setEnabled(true)
        dmsbvOrderRefundStatusDoc.setEnabled(true)
        orderActivity.tvOrderRefundCancelHint.visibility = View.GONE
        if (orderActivity.orderRefundDetails != null && orderActivity.orderRefundDetails!!.isNotEmpty()) {
            llOrderRefundItemsBottomBar.visibility = View.VISIBLE
            btnOrderRefundItemsCheckout.visibility = View.VISIBLE
        } else llOrderRefundItemsBottomBar.visibility = View.GONE
    }

    /**
     * Used for SHOW_UNLOADED: the locked editors plus a hidden add button, so no rows can be
     * added.
     */
    private fun setUIUnloaded() {
        setUILocked()
        btnOrderRefundItemsCheckout.visibility = View.GONE
        llOrderRefundItemsBottomBar.visibility = View.GONE
        orderActivity.tvOrderRefundCancelHint.visibility = View.GONE
        parentActivity.setToolbarButtonVisibility(R.id.order_toolbar_refund_add, false)
    }

    /**
     * Same locking as the unloaded state but the add button keeps its visibility. It is public so
     * callers outside this class can switch the screen to that state.
     */
    fun setUIToTaken() {
        setUILocked()
        btnOrderRefundItemsCheckout.visibility = View.GONE
        llOrderRefundItemsBottomBar.visibility = View.GONE
        orderActivity.tvOrderRefundCancelHint.visibility = View.GONE
    }

    /**
     * Each setter handles its own null case. A missing notification type shows as NOT, and a
     * missing refunded sum shows as 0.0. Without a base order the add button is hidden, because
     * chooseArtsForOrderRefund needs that order's innerID.
     */
    private fun setUIRefundInfo() {
        try {
            setUIComment(orderActivity.orderRefund?.comment)
            setUIPhoneNumber(orderActivity.orderRefund?.phoneToNotification?.toPhoneNumber()?.toPhoneNumberUi())
            setUIEmail(orderActivity.orderRefund?.email)
            setUIDocStatus(orderActivity.orderRefund?.docStatus)
            setUIPayStatus(orderActivity.orderRefund?.payStatus)
            setUITypePay(orderActivity.orderRefund?.typePay)
            setUIClientName(orderActivity.orderRefund?.partner)
            setUIAddress(orderActivity.orderRefund?.address)
            setUIRefundSum(orderActivity.orderRefund?.refundedSum ?: 0.0)
            setUINotificationType(
                orderActivity.orderRefund?.clientNotificationType
                    ?: DMEnums.ClientNotificationType.NOT
            )
            setUIBaseOrder(orderActivity.orderRefund?.order)
            if (orderActivity.orderRefund?.order == null)
                parentActivity.setToolbarButtonVisibility(R.id.order_toolbar_refund_add, false)
        } catch (e: Exception) {
            Utils.showError(Utils.getResourcesString(R.string.res_error), "" + e.message)
        }
    }

    internal fun setUITypePay(mTypePay: DMEnums.TypePay?) {
        dmsbvOrderRefundTypePay.setEnum(mTypePay)
        dmsbvOrderRefundTypePay.subtitle = DMEnums.TypePay.toTypeSeller(mTypePay).toTitleString(context)
    }

    /**
     * A null status leaves the editor's previous value and subtitle unchanged. setUIDocStatus
     * below follows the same rule.
     */
    internal fun setUIPayStatus(mStatusPay: PayStatus?) {
        if (mStatusPay != null) {
            dmsbvOrderRefundStatusPay.setObject(mStatusPay)
            dmsbvOrderRefundStatusPay.subtitle = mStatusPay.value
        }
    }

    internal fun setUIDocStatus(mDocStatus: DocStatus?) {
        if (mDocStatus != null) {
            dmsbvOrderRefundStatusDoc.setObject(mDocStatus)
            dmsbvOrderRefundStatusDoc.subtitle = mDocStatus.value
        }
    }

    /**
     * Parts 0 and 1 from getParsedCurrency fill the two placeholders of the to-pay format. With
     * fewer than two parts the subtitle keeps its old text.
     */
    private fun setUIRefundSum(mValue: Double) {
        val parsed = Utils.getParsedCurrency(mValue)
        if (parsed.size >= 2) {
            val to_pay = String.format(
                Utils.getResourcesString(R.string.res_checkout_sum_to_pay_value),
                parsed[0], parsed[1]
            )
            dmsbvOrderRefundRefundSum.subtitle = to_pay
        }
    }

    /**
     * Only a non-empty name replaces the subtitle. A null partner or blank name leaves the
     * previous text in place.
     */
    private fun setUIClientName(mPartner: Partner?) {
        if (mPartner != null) {
            if (Utils.nullOrEmpty(mPartner.name)) {} else dmsbvOrderRefundPartnerName.subtitle =
                (mPartner.name)
        }
    }

    internal fun setUIEmail(mValue: String?) {
        if (mValue != null) dmsbvOrderRefundEmail.subtitle = mValue
    }

    /**
     * Uses the non-short-circuit and, so every operand is evaluated. The name and information show
     * on two lines only for a non-null partner with a non-empty name and a serverID other than 0.
     * For example a Partner with serverID 0 clears the subtitle.
     */
    private fun setUIPartner(mPartner: Partner?) {
        if ((mPartner != null) and !Utils.nullOrEmpty(mPartner?.name) and (mPartner?.serverID != 0)) {
            dmsbvOrderRefundPartnerName.subtitle =
                (mPartner?.name + "\n" + mPartner?.information)
        } else dmsbvOrderRefundPartnerName.subtitle = ("")
    }

    /**
     * Null or empty input clears the subtitle rather than leaving the old number.
     */
    internal fun setUIPhoneNumber(mValue: String?) {
        if (!Utils.nullOrEmpty(mValue)) {
            dmsbvOrderRefundPhoneNumber.subtitle = (mValue)
        } else {
            dmsbvOrderRefundPhoneNumber.subtitle = ("")
        }
    }

    private fun setUIBaseOrder(mOrder: Order?) {
        if (mOrder != null && !Utils.nullOrEmpty(mOrder.number)) {
            dmsbvOrderRefundBaseOrder.subtitle = (mOrder.number)
        }
    }

    internal fun setUIComment(mValue: String?) {
        dmsbvOrderRefundComment.subtitle = (mValue)
    }

    internal fun setUIAddress(mValue: String?) {
        dmsbvOrderRefundAddress.subtitle = (mValue)
    }

    /**
     * The fallback to EMAIL is written into the in-memory refund only, not to the database. The
     * subtitle takes the entry of the notification-type array at index type.value, so that array
     * must hold the types in value order.
     */
    internal fun setUINotificationType(mType: DMEnums.ClientNotificationType) {
        var type = mType
        val isKKMSendCheckRequireds = DM_KKM.getCurrentKKM()?.isNotificationRequired() ?: false
        // A KKM that requires notification falls back to e-mail instead of none
        if (isKKMSendCheckRequireds && type == DMEnums.ClientNotificationType.NOT) {
            type = DMEnums.ClientNotificationType.EMAIL
            orderActivity.orderRefund?.clientNotificationType = (type)
        }
        dmsbvOrderClientNotificationType.setEnum(type)
        dmsbvOrderClientNotificationType.subtitle = (DMArrays.getClientNotificationTypeArray(false)[type.value])
    }

    /**
     * Returns true when it closed the open drawer, which consumes the back press. It returns false
     * otherwise, so the host handles it.
     */
    override fun onBackPressed(): Boolean {
        if (dlOrderRefund != null && dlOrderRefund!!.isDrawerOpen(Gravity.END)) {
            dlOrderRefund!!.closeDrawer(Gravity.END)
            return true
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Rows chosen in the article picker are saved, then the list is reloaded. A missing result
        // extra does nothing.
        if (requestCode == Core.ACTIVITY_FOR_RESULT_OPEN_DOC_REFUND_CHOICE_ART) {
            if (resultCode == Activity.RESULT_OK) {
                launch {
                    if (!isCoroutineCanceled) {
                        data
                            ?.getParcelableArrayListExtra<DocRefundChoicedItem>(
                                Core.INTENT_DOC_REFUND_CHOICES_ART
                            )
                            ?.let {
                                setRefundDetails(it)
                                updateContent()
                            }
                    }
                }
            }
        } else if (requestCode == Core.ACTIVITY_FOR_RESULT_CHOICE_PARTNER && resultCode == Activity.RESULT_OK) {
            // A missing partner extra falls back to a new empty Partner. Memory, UI and snackbar
            // are updated only after updateOrderRefundPartner succeeds. A failed update shows
            // nothing further here.
            val mPartner = data?.getParcelableExtra<Partner>(
                Core.INTENT_PARTNER_OBJECT
            ) ?: Partner()

            launch {
                if (!isCoroutineCanceled) {
                    if (updateOrderRefundPartner(mPartner)) {
                        orderActivity.orderRefund?.partner = mPartner
                        setUIPartner(mPartner)
                        Utils.showSnackbar(
                            Utils.getResourcesString(
                                R.string.res_update_success
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * A marking code must match a row of the base order's refund by data matrix. Then the article
     * is found by the EAN taken from the code. A plain barcode is looked up directly. Every miss
     * shows a not-found snackbar with the code and plays the unknown-barcode sound. Hits add qty
     * equal to the article's coef, or 1.0 when coef is null.
     */
    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs?) {
        if (barcodeArgs == null) return

        val marking = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
        if (marking != null) {
            // The base order's innerID, or 0 without a base order, is paired with the scanned code
            // to find the refundable row.
            val orderRefundItem = interactor.getByOrderRefundIDAndDataMatrix(
                orderActivity.orderRefund?.order?.innerID ?: 0, barcodeArgs.barcode
            )
            if (orderRefundItem != null) {
                val artChar =
                    getArtCharByBarcode(Kiz(marking.parseBarcode()).ean)

                if (artChar != null) {
                    onSelectedToAddOrderPosition(artChar, artChar.coef ?: 1.0, barcodeArgs)
                } else {
                    Utils.showSnackbarWithDetails(
                        parentActivity as Context,
                        Utils.getResourcesString(R.string.res_error_barcode_not_found),
                        String.format(
                            Utils.getResourcesString(R.string.res_art_char_not_found_by_barcode),
                            barcodeArgs.barcode
                        )
                    )
                    SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
                }
            } else {
                Utils.showSnackbarWithDetails(
                    parentActivity as Context,
                    Utils.getResourcesString(R.string.res_error_barcode_not_found),
                    String.format(
                        Utils.getResourcesString(R.string.res_art_char_not_found_by_barcode),
                        barcodeArgs.barcode
                    )
                )
                SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
            }
        } else {
            val artChar = getArtCharByBarcode(barcodeArgs.barcode)

            if (artChar != null) {
                onSelectedToAddOrderPosition(artChar, artChar.coef ?: 1.0, barcodeArgs)
            } else {
                Utils.showSnackbarWithDetails(
                    parentActivity as Context,
                    Utils.getResourcesString(R.string.res_error_barcode_not_found),
                    String.format(
                        Utils.getResourcesString(R.string.res_art_char_not_found_by_barcode),
                        barcodeArgs.barcode
                    )
                )
                SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
            }
        }
    }

    /**
     * Shows a search spinner, then looks up the article on the calling thread. A lookup exception
     * is printed and the result is null, so callers treat it as not found.
     */
    private fun getArtCharByBarcode(barcode: String): ArtChar? {
        var artChar: ArtChar? = null
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_search_art),
            Utils.getResourcesString(R.string.res_cancel),
            "SearchArtByBarcodeDialog"
        )

        try {
            artChar = interactor.getArtCharByBarcode(barcode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return artChar
    }

    /**
     * The row is added in a coroutine. The list is reloaded only when addRefundDetail returns
     * true.
     */
    fun onSelectedToAddOrderPosition(
        artChar: ArtChar, qty: Double
        ,
        barcode: BarcodeArgs?
    ) {
        val price = if (Utils.isPriceSale(artChar.price))
            artChar.price?.priceSaleValue
        else
            artChar.price?.priceValue

        price?.toDouble()

        orderActivity.orderRefundDetails?.let {
            for (position in it) {
                position.artChar.equals(artChar)
            }
        }

        launch {
            if (addRefundDetail(artChar, qty, barcode)) {
                updateContent()
            }
        }
    }

    /**
     * Toggles the drawer on the END side. It does nothing when the drawer view is missing.
     */
    private fun checkDrawerAction() {
        if (dlOrderRefund == null) return

        if (dlOrderRefund!!.isDrawerOpen(Gravity.END))
            dlOrderRefund!!.closeDrawer(Gravity.END)
        else
            dlOrderRefund!!.openDrawer(Gravity.END)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val rvOrderPositionsLayoutManager =
            LinearLayoutManager(parentActivity as Context, RecyclerView.VERTICAL, false)

        // The adapter gets orderActivity.orderRefundDetails directly, so that list must be
        // non-null by this point or the force-unwrap throws.
        rvOrderRefundItems!!.layoutManager = rvOrderPositionsLayoutManager
        mAdapterOrderRefundItems =
            AdapterOrderRefundItems(
                orderActivity,
                orderActivity.orderRefundDetails!!
            )

        rvOrderRefundItems!!.adapter = mAdapterOrderRefundItems

        // Long-press menus on rows open showListItemMenu with the row position.
        mAdapterOrderRefundItems.setOnListItemShowMenuListener { mView, position ->
            showListItemMenu(mView, position)
        }

        // First load of the rows. loadContent replaces the shared list, and setContent passes the
        // new list to the adapter.
        updateContent()
    }


    //region Private functions

    private suspend fun setRefundDetails(items: ArrayList<DocRefundChoicedItem>): Boolean {
        // Shows the shared wait dialog on the calling thread, then saves the chosen items on IO
        // and returns the result of saveRefundItems.
        showWaiting(null, Utils.getResourcesString(R.string.res_state_sending_data),
                Utils.getResourcesString(R.string.res_cancel), TAG_DIALOG_PROCESS_WAITING
        )

        return withContext(Dispatchers.IO) {
            saveRefundItems(items)
        }
    }


    /**
     * Adds an article to the refund or adds to its existing row. Returns false on any exception,
     * with the cause shown to the user.
     */
    private suspend fun addRefundDetail(artChar: ArtChar, qty: Double, barcodeArgs: BarcodeArgs?): Boolean {
        // The wait dialog appears on the main thread before the IO work starts.
        showWaiting(null, Utils.getResourcesString(R.string.res_state_sending_data),
                Utils.getResourcesString(R.string.res_cancel), TAG_DIALOG_PROCESS_WAITING
        )

        return withContext(Dispatchers.IO) {
            try {
                // Refundable items come from the base order, or order id 0 without one. An article
                // that is not among them cannot be refunded from this path.
                val docRefundChoicedItems = interactor.getDocRefundChoiceItem(
                        DMEnums.DocRefundMode.SELLER, orderActivity.orderRefund?.order?.innerID
                        ?: 0
                )

                // Looked up by server id only to read isMarked. A missing article counts as not
                // marked.
                val artByServerID = interactor.getArtByServerId(artChar.artServerID)
                var docRefundChoicedItem = DocRefundChoicedItem()

                // The last matching choice item wins. With no match nothing is added and false is
                // returned.
                docRefundChoicedItems.forEach {
                    if (it.artChar == artChar)
                        docRefundChoicedItem = it
                }
                if (docRefundChoicedItems.none { it.artChar == artChar }) return@withContext false

                // A row matches on the refund, the article's serverID, the price and the sum of
                // sale. The same article at another price or sale sum therefore gets its own row.
                val orderRefundDetailDB = interactor.getOrderRefundDetailByParams(
                        orderActivity.orderRefundRowID,
                        docRefundChoicedItem.artChar.serverID,
                        docRefundChoicedItem.price,
                        docRefundChoicedItem.sumOfSale
                )
                if (orderRefundDetailDB == null) {
                    //add new record

                    val orderRefundDetail = OrderRefundDetail()

                    // A new row takes article, VAT, price and sum from the choice item and qty
                    // from the caller. It is inserted before any barcode is written, so the
                    // barcode can reference the new innerID.
                    orderRefundDetail.artChar = docRefundChoicedItem.artChar
                    orderRefundDetail.nds = DMEnums.NDS.doubleToNDS(docRefundChoicedItem.nds)
                    orderRefundDetail.price = docRefundChoicedItem.price
                    orderRefundDetail.sumOfSale = docRefundChoicedItem.sumOfSale
                    orderRefundDetail.qty = qty
                    orderRefundDetail.orderRefund = orderActivity.orderRefund

                    orderRefundDetail.innerID = interactor.insertInDB(orderRefundDetail)

                    // For marked goods a scanned marking code is stored as a barcode row. Any
                    // other scan, or no scan unless ORDER_ACCEPT_MARKED_ART_WITHOUT_KM is set,
                    // opens the marked-detail scan screen for the new row.
                    if ((artByServerID?.isMarked ?: 0) > 0) {
                        if (barcodeArgs != null) {
                            if (MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode) != null) {
                                //insert barcode if it was scanned KM

                                val barcode = getOrderRefundDetailsBarcodeByID(barcodeArgs, orderRefundDetail.innerID)

                                if (barcode != null) {
                                    interactor.insertOrUpdateOrderRefundDetailBarcode(barcode)

                                    // Outside the demo DB two INSERT sync entries are queued. The
                                    // barcode entry takes the last autoincrement id of the barcode
                                    // table, which relies on the insert just above being the
                                    // latest one there.
                                    if (!Settings.USE_DEMO_DB) {
                                        //insert sync stack for header
                                        interactor.insertSyncStack(
                                                SQLiteDB.TABLE_OrderRefundDetails,
                                                DMEnums.SyncStackOperations.INSERT,
                                                "",
                                                innerID = orderRefundDetail.innerID
                                        )

                                        //insert sync stack for barcodes
                                        interactor.insertSyncStack(
                                                SQLiteDB.TABLE_OrderRefundDetailsBarcode,
                                                DMEnums.SyncStackOperations.INSERT,
                                                "",
                                                innerID = SQLQuery.getLastAutoincrementID(
                                                        SQLiteDB.TABLE_OrderRefundDetailsBarcode
                                                )
                                        )
                                    }
                                }
                            } else {
                                FragmentOrderRefundScanMarkedDetails.open(
                                        parentActivity, orderRefundDetail.innerID, barcodeArgs, artChar
                                )
                            }
                        } else {
                            if (!Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM) {
                                FragmentOrderRefundScanMarkedDetails.open(
                                        parentActivity, orderRefundDetail.innerID, barcodeArgs, artChar
                                )
                            }
                        }
                    } else {
                        if (!Settings.USE_DEMO_DB) {
                            //insert sync stack for header
                            interactor.insertSyncStack(
                                    SQLiteDB.TABLE_OrderRefundDetails,
                                    DMEnums.SyncStackOperations.INSERT,
                                    "",
                                    innerID = orderRefundDetail.innerID
                            )
                        }
                    }

                } else {
                    //update


                    if ((artByServerID?.isMarked ?: 0) > 0) {
                        // An existing marked row grows only when a marking code was scanned. The
                        // scan-screen paths leave qty unchanged and defer to that screen.
                        if (barcodeArgs != null) {
                            if (MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode) != null) {

                                val barcode = getOrderRefundDetailsBarcodeByID(barcodeArgs, orderRefundDetailDB.innerID)

                                if (barcode != null) {
                                    interactor.insertOrUpdateOrderRefundDetailBarcode(barcode)

                                    interactor.insertSyncStack(
                                            SQLiteDB.TABLE_OrderRefundDetailsBarcode,
                                            DMEnums.SyncStackOperations.INSERT,
                                            "",
                                            innerID = SQLQuery.getLastAutoincrementID(
                                                    SQLiteDB.TABLE_OrderRefundDetailsBarcode
                                            )
                                    )
                                }

                                // For an existing row the quantity grows by the added qty.
                                orderRefundDetailDB.qty += qty
                            } else {
                                FragmentOrderRefundScanMarkedDetails.open(
                                        parentActivity, orderRefundDetailDB.innerID, barcodeArgs, artChar
                                )
                            }
                        } else {
                            FragmentOrderRefundScanMarkedDetails.open(
                                    parentActivity, orderRefundDetailDB.innerID, barcodeArgs, artChar
                            )
                        }
                    } else {
                        // For an unmarked article the quantity is added directly. For example a
                        // stored qty of 2 plus a scanned coef of 1.0 gives 3.0.
                        orderRefundDetailDB.qty += qty
                    }

                    // The row is written back and, outside the demo DB, an UPDATE sync entry is
                    // queued, even when qty did not change.
                    interactor.updateInDBByRowID(orderRefundDetailDB)

                    if (!Settings.USE_DEMO_DB) {
                        //insert sync stack for header
                        interactor.insertSyncStack(
                                SQLiteDB.TABLE_OrderRefundDetails,
                                DMEnums.SyncStackOperations.UPDATE,
                                "",
                                innerID = orderRefundDetailDB.innerID
                        )
                    }
                }
                return@withContext true
            } catch (e: Exception) {
                e.printStackTrace()
                // The error is shown from the IO dispatcher, and false stops the caller from
                // reloading the list.
                Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
                return@withContext false
            }
        }
    }

    /**
     * Returns null for a null argument or a code that is not a marking code. Otherwise the record
     * links the detail row to the raw, full, KIZ and GS1 forms of the code. artCharId is 0 and
     * coef is 1.0 when no article matches the KIZ EAN.
     */
    private fun getOrderRefundDetailsBarcodeByID(barcodeArgs: BarcodeArgs?, orderRefundDetailID: Int): OrderRefundDetailsBarcode? {
        if (barcodeArgs != null) {
            val marking = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
            if (marking != null) {
                val kiz = Kiz(marking.parseBarcode())
                val artChar: ArtChar? = interactor.getArtCharByBarcode(kiz.ean)

                return OrderRefundDetailsBarcode(
                        orderRefundDetailsId = orderRefundDetailID,
                        artCharId = artChar?.serverID ?: 0,
                        barcodeRaw = barcodeArgs.barcodeRaw,
                        barcodeFull = barcodeArgs.barcode,
                        barcodeKiz = kiz.fullBarcode,
                        barcodeGs1 = parseGs1TagsFromBarcode(barcodeArgs.barcodeRaw),
                        coef = artChar?.coef ?: 1.0
                )
            }
        }

        return null
    }
    //endregion

    //region Public override functions
    override fun updateContent() {
        // The progress bar and state text are shown and the list hidden while rows load.
        // setContent then decides which of the state text and the list stays visible.
        pgOrderRefundItemsState.visibility = View.VISIBLE
        tvOrderRefundItemsState.visibility = View.VISIBLE
        rvOrderRefundItems.visibility = View.GONE

        tvOrderRefundItemsState.text = Utils.getResourcesString(R.string.res_state_get_refund_items)

        // The load runs on IO inside loadContent. This coroutine resumes on the main thread to
        // update the views, unless the fragment was destroyed.
        launch {
            if (!isCoroutineCanceled) {
                loadContent()
                pgOrderRefundItemsState.visibility = View.GONE
                setContent()
            }
        }
    }

    /**
     * Redraws from orderActivity.orderRefundDetails. It applies the mode-specific controls first
     * and the total last, because updateUISumOfRefund has the final say on the checkout button.
     */
    override fun setContent() {
        try {
            if (orderActivity.orderRefundDetails == null || orderActivity.orderRefundDetails?.isEmpty() == true) {
                tvOrderRefundItemsState.visibility = View.VISIBLE
                rvOrderRefundItems.visibility = View.GONE
                llOrderRefundItemsBottomBar.visibility = View.GONE
                tvOrderRefundItemsState.text = Utils.getResourcesString(R.string.res_state_refund_items_is_empty)
            } else {
                rvOrderRefundItems.visibility = View.VISIBLE
                tvOrderRefundItemsState.visibility = View.GONE
                mAdapterOrderRefundItems.updateList(rvOrderRefundItems, orderActivity.orderRefundDetails!!)
            }

            if (orderActivity.mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED)
                setUIUnloaded()
            else
                setUIUsuall()

            updateUISumOfRefund()

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_refund_items), e.message)
        }
    }
    //endregion

    override fun showListItemMenu(view: View, position: Int) {
        try {
            // The row is taken by position when the menu opens, so the delete acts on that row's
            // innerID even if the list changes before the click.
            val item: OrderRefundDetail = orderActivity.orderRefundDetails!![position]
            val popup = PopupMenu(parentActivity, view)
            popup.inflate(R.menu.popup_row_doc_refund_item)
            popup.run {
                gravity = Gravity.RIGHT
                setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.popupitem_doc_refund_item_delete -> {
                            // The delete runs on IO. Success reloads the rows and failure shows a
                            // generic error.
                            launch {
                                // The delete runs on the IO dispatcher. On success the list is
                                // reloaded; otherwise an error is shown.
                                if (withContext(Dispatchers.IO) { deleteOrderRefundDetail(item.innerID) }) {
                                    updateContent()
                                } else {
                                    showError(getResourcesString(R.string.res_error))
                                }
                            }
                            true
                        }
                        else -> false
                    }
                }
            }
            popup.show()
        } catch (e: Exception) {
            e.printStackTrace()
            showError(getResourcesString(R.string.res_error_show_menu), "${e.message}")
        }
    }

    /**
     * Stores the fresh rows in orderActivity before the refund total is recalculated. With no
     * refund loaded, an empty list is returned and the shared list and total stay as they were.
     */
    private suspend fun loadContent(): ArrayList<OrderRefundDetail> {
        return withContext(Dispatchers.IO) {
            val orderRefund = orderActivity.orderRefund
            val list: ArrayList<OrderRefundDetail>

            if (orderRefund != null) {
                list = interactor.getOrderRefundDetailList(orderRefund)

                orderActivity.orderRefundDetails = list
                orderRefund.sumToRefund = orderActivity.calculateTotalSumOfOrderRefund()
            } else {
                list = ArrayList()
            }

            return@withContext list
        }
    }

    /**
     * The DELETE sync entry is keyed by the row's serverID and queued before the row is removed. A
     * missing row returns false, and an exception is printed and returns false.
     */
    internal fun deleteOrderRefundDetail(recordID: Int): Boolean {
        try {
            val orderRefundDetail = interactor.getByRowID(recordID)
            if (orderRefundDetail != null && !Settings.USE_DEMO_DB) interactor.insertSyncStack(
                SQLiteDB.TABLE_OrderRefundDetails,
                DMEnums.SyncStackOperations.DELETE, "", orderRefundDetail.serverID
            )
            return if (orderRefundDetail != null) {
                interactor.deleteFromDBByRowID(orderRefundDetail)
            } else {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Yes opens the AtolOnline profile setup and No does nothing.
     */
    private fun showConfigureKKMDialog() {
        val dialog: DMYesNoDialog = DMYesNoDialog.newInstance(
            null,
            getResourcesString(R.string.res_kkm__not_configured)
        )
        dialog.setPositiveButtonClick { _, _ ->
            AtolOnlineProfilesFragment.open(parentActivity)
        }
        dialog.setNegativeButtonClick { _, _ -> }
        dialog.show(parentActivity.supportFragmentManager, "DialogConfigureKKM")
    }

    /**
     * Checks run in this order: a selected fiscal device, a pay terminal for any pay type other
     * than CASH, a configured device, notification data, and a comment when one is required. The
     * first failing check shows an error or opens the dialog that collects the missing data. Only
     * when all pass is the checkout start logged and the checkout fragment opened.
     */
    internal fun showCheckout() {
        if (DM_KKM.getCurrentKKM() == null) {
            showError(getResourcesString(R.string.res_kkm_terminal_no_selected))
            return
        }
        if (orderActivity.orderRefund?.typePay != DMEnums.TypePay.CASH && DM_PAY_TERMINAL.getCurrentPayTerminal() == null) {
            showError(getResourcesString(R.string.res_pay_terminal_no_selected))
            return
        }
        val currentKKM = DM_KKM.getCurrentKKM()
        if (currentKKM != null && !currentKKM.isKKMConfigured()) {
            showConfigureKKMDialog()
            return
        }
        if (isNotificationDataFilled()) {
            if (isCommentFilled()) {
                LogManager.writeLogIfNeed(
                    LogTag.CHECKOUT,
                    "Start checkout orderRefund.number=${orderActivity.orderRefund?.number}"
                )
                parentActivity.setFragment(
                    SellerFragmentRefundCheckout(), null, null, true
                )
            } else {
                showDialogEnterComment(true)
            }
        } else {
            requestNotificationData()
        }
    }

    /**
     * A comment is required only when ORDER_REQUEST_COMMENT_ON_CHECKOUT is on. Then a null or
     * empty comment fails.
     */
    private fun isCommentFilled(): Boolean {
        if (Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT) {
            if (nullOrEmpty(orderActivity.orderRefund?.comment)) {
                return false
            }
        }
        return true
    }

    /**
     * Applies when the setting asks for user data or the device requires notification. NOT fails,
     * EMAIL needs an email, SMS needs a phone, and other types pass. A missing refund has a null
     * type, so it passes too.
     */
    private fun isNotificationDataFilled(): Boolean {
        if (Settings.REQUEST_USER_DATA_ON_CHECKOUT || DM_KKM.getCurrentKKM()?.isNotificationRequired() == true) {
            val orderRefund = orderActivity.orderRefund
            if (orderRefund?.clientNotificationType == DMEnums.ClientNotificationType.NOT) return false
            else {
                if (orderRefund?.clientNotificationType == DMEnums.ClientNotificationType.EMAIL) {
                    if (nullOrEmpty(orderRefund?.email)) return false
                } else if (orderRefund?.clientNotificationType == DMEnums.ClientNotificationType.SMS) {
                    if (nullOrEmpty(orderRefund?.phoneToNotification)) return false
                }
            }
        }
        return true
    }

    /**
     * Opens the dialog for whatever is missing. The isCheckout flag marks these dialogs as part of
     * a checkout attempt. Types other than NOT, EMAIL and SMS open nothing.
     */
    private fun requestNotificationData() {
        val clientNotificationType = orderActivity.orderRefund?.clientNotificationType
        if (clientNotificationType == DMEnums.ClientNotificationType.NOT) {
            showDialogSelectNotificationType(true)
        } else if (clientNotificationType == DMEnums.ClientNotificationType.EMAIL) {
            showDialogEnterEmail(true)
        } else if (clientNotificationType == DMEnums.ClientNotificationType.SMS) {
            showDialogEnterPhoneNumber(true)
        }
    }

    private fun showScanEanDialog(eanCode: String) {
        try {
            val strTitle = getResourcesString(R.string.res_dialog_scan_ean_barcode)
            val strButton = getResourcesString(R.string.res_action_scan_bc)
            val dialog = DMInputTextDialog.newInstance(strTitle, null, "", strButton)
            // Typed codes go through the activity's onBarcodeScanned, the same path as a hardware
            // scan. The neutral button opens the camera scanner instead.
            dialog.setOnDialogInputTextListener { text, _ -> orderActivity.onBarcodeScanned(BarcodeArgs(text!!)) }
            dialog.setNeutralButtonClick { _, _ -> //Камера
                DMPhotoScanner.Open(parentActivity, Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE)
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_USERNAME")
        } catch (e: Exception) {
            e.printStackTrace()
            showError(getResourcesString(R.string.res_error_show_menu), "${e.message}")
        }
    }

    /**
     * The dialog is prefilled with the phone shown in the sidebar. A null result is saved as an
     * empty string.
     */
    private fun showDialogEnterPhoneNumber(isCheckout: Boolean = false) {
        try {
            val strTitle = getResourcesString(R.string.res_dialog_enter_telephone)
            val prefix = dmsbvOrderRefundPhoneNumber.subtitle
            val dialog = DMInputPhoneNumberDialog.newInstance(strTitle, null, prefix, 3)

            dialog.setOnDialogInputTextListener { text, _ ->
                launch { updatePhoneNumber(text ?: "", isCheckout) }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_NUMBER_PHONE")
        } catch (e: Exception) {
            e.printStackTrace()
            showError(getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * The list of titles and the callback both index getValuesForSeller, so a chosen position maps
     * back to the same type. The refund and sidebar are updated before the database write, and a
     * failed write leaves them changed and shows an error.
     */
    private fun showDialogSelectTypePay() {
        try {
            //Список типов оплат
            val itemsList: Array<String> = DMEnums.TypePay.getValuesForSeller()
                .map { it.toTitleString(context) }
                .toTypedArray()

            DMNewListDialog.createInstance(
                context,
                getResourcesString(R.string.res_dialog_choice_type_pay),
                itemsList,
                DMEnums.TypePay.getByTypeSeller(orderActivity.orderRefund?.typePay),
                { _, which ->
                    launch {
                        val typePay = DMEnums.TypePay.getValuesForSeller()[which]
                        orderActivity.orderRefund?.typePay = typePay
                        setUITypePay(typePay)
                        if (!updateOrderTypePay(typePay)) {
                            showError(getResourcesString(R.string.res_error))
                        }
                    }
                }
            ).apply { setCanceledOnTouchOutside(false) }
                .show()

        } catch (e: Exception) {
            showError(getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectPayStatus()
    {
        try
        {
            // A missing or empty status list opens no dialog. idx stays -1 when the current pay
            // status matches none of the entries.
            val list = orderActivity.listPayStatuses
            if (list == null || list.isEmpty()) return
            val strings = arrayOfNulls<String>(list.size)
            var idx = -1
            for (i in strings.indices)
            {
                val status = list[i]
                strings[i] = status.value
                if (orderActivity.orderRefund?.payStatus != null &&
                        status.serverID == orderActivity.orderRefund?.payStatus?.serverID) idx = i
            }

            val dlg = DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_status_pay), strings as Array<String>, idx, { _, which -> launch { updatePayStatus(list, which) } })
            dlg.setCanceledOnTouchOutside(false)
            dlg.show()
        }
        catch (e: Exception)
        {
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectDocStatus()
    {
        try
        {
            // Unlike the pay-status dialog, no match falls back to the first entry. The chosen
            // position is passed with the list to updateDocStatus.
            val list = orderActivity.listDocStatuses
            if (list == null || list.isEmpty()) return
            val strings = arrayOfNulls<String>(list.size)
            var idx = -1
            for (i in strings.indices)
            {
                val status = list[i]
                strings[i] = status.value
                if (orderActivity.orderRefund?.docStatus != null &&
                        status.serverID == orderActivity.orderRefund?.docStatus?.serverID) idx = i
            }
            if(idx == -1) idx = 0

            val dlg = DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_status_order), strings as Array<String>, idx, { _, which -> launch { updateDocStatus(list, which) } })
            dlg.setCanceledOnTouchOutside(false)
            dlg.show()
        }
        catch (e: Exception)
        {
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterEmail(isCheckout: Boolean = false)
    {
        try
        {
            // The dialog is prefilled from the sidebar subtitle and uses the email input type. The
            // entered value goes to saveEmailFlow together with the checkout flag.
            val dlg: DMInputTextDialog = DMInputTextDialog.newInstance(Utils.getResourcesString(R.string.res_dialog_enter_e_mail), null, dmsbvOrderRefundEmail.subtitle, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            dlg.setOnDialogInputTextListener { email, _ -> launch { saveEmailFlow(email!!, isCheckout) } }
            dlg.show(fragmentManager, "DIALOG_EDIT_EMAIL")
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterAddress()
    {
        try
        {
            val dlg: DMInputTextDialog = DMInputTextDialog.newInstance(Utils.getResourcesString(R.string.res_dialog_enter_address), null, dmsbvOrderRefundAddress.subtitle)
            dlg.setOnDialogInputTextListener { address, _ -> launch { saveAddressFlow(address!!) } }
            dlg.show(fragmentManager, "DIALOG_EDIT_ADDRESS")
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectNotificationType(isCheckout: Boolean = false)
    {
        try
        {
            // The preselected position is the refund's current type value, or 0 without one. The
            // callback passes the dialog's first argument, not the position, to
            // updateNotificationType.
            val strings = DMArrays.getClientNotificationTypeArray()
            var idx = orderActivity.orderRefund?.clientNotificationType?.value ?: 0
            // With AtolOnline the list position is one less than the type value
            if(DM_KKM.getCurrentKKM() is AtolOnline
                    && (orderActivity.orderRefund?.clientNotificationType?.value ?: 0) > 0)
                // Example: with AtolOnline and a current type value of 2 the dialog opens at
                // position 1. A value of 0 keeps position 0.
                idx = (orderActivity.orderRefund?.clientNotificationType?.value ?: 0) - 1

            val dlg = DMNewListDialog.createInstance(context, Utils.getResourcesString(R.string.res_dialog_choice_client_notification_type), strings, idx, { selected, _ -> launch { updateNotificationType(selected, isCheckout) } })
            dlg.setCanceledOnTouchOutside(false)
            dlg.show()
        }
        catch (e: Exception)
        {
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterComment(isCheckout: Boolean = false)
    {
        try
        {
            // Prefilled from the sidebar comment and limited to 5 lines through the dialog bundle.
            val dlg: DMInputTextDialog = DMInputTextDialog.newInstance(Utils.getResourcesString(R.string.res_dialog_enter_comment), null, dmsbvOrderRefundComment.subtitle)
            dlg.bundle.putInt(Core.BUNDLE_DIALOG_MAX_LINES, 5)
            dlg.setOnDialogInputTextListener { comment, _ -> launch { saveCommentFlow(comment!!, isCheckout) } }
            dlg.show(fragmentManager, "DIALOG_EDIT_COMMENT")
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), e.message)
        }
    }

    private fun updateUISumOfRefund()
    {
        try
        {
            // A missing refund or total counts as 0.0. The checkout button shows only for a total
            // above zero outside SHOW_UNLOADED, so a refund totalling 0.0 cannot be checked out.
            val sum = orderActivity.orderRefund?.sumToRefund ?: 0.0
            tvOrderRefundItemsTotalSum.text = String.format(Utils.getResourcesString(R.string.res_sum_of_delivery_refund_value), Utils.getFormattedCurrencyString(sum))
            val refundEnabled = sum > 0
            val unloaded = orderActivity.mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED
            btnOrderRefundItemsCheckout.visibility = if (refundEnabled && !unloaded) View.VISIBLE else View.GONE
        }
        catch (e: Exception)
        {
            Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
        }
    }

    /**
     * The in-memory type is set before the null check. A missing refund returns false with nothing
     * saved. On success, outside the demo DB, an UPDATE sync entry for the notification-type field
     * is queued.
     */
    suspend fun updateClientNotificationType(clientNotificationType: DMEnums.ClientNotificationType): Boolean {
        showWaiting(
                null,
                Utils.getResourcesString(R.string.res_state_updating),
                Utils.getResourcesString(R.string.res_cancel),
                "UpdateRefundPayStatusDialog"
        )
        return withContext(Dispatchers.IO) {
            try {
                orderActivity.orderRefund?.clientNotificationType = clientNotificationType
                val orderRefund = orderActivity.orderRefund ?: return@withContext false
                interactor.updateClientNotificationType(orderRefund)
                if(!Settings.USE_DEMO_DB)
                    interactor.insertSyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_REFUND_CLIENT_NOTIFICATION_TYPE, orderActivity.orderRefund?.innerID ?: 0)
                return@withContext true
            } catch (e: Exception) {
                Utils.showError(Utils.getResourcesString(R.string.res_error), e.message)
            }
            return@withContext false
        }
    }

    /**
     * The new status is set in memory first, and the result is the interactor's update result.
     * This method queues no sync entry. updateOrderPayStatus below works the same way for the pay
     * status.
     */
    internal suspend fun updateOrderDocStatus(mDocStatus: DocStatus): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderDocStatusDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                orderActivity.orderRefund?.docStatus = mDocStatus
                orderActivity.orderRefund?.let { orderRefund ->
                    result = interactor.updateDocStatus(orderRefund)
                }
            } catch (e: Exception) {
                Utils.showError(
                    Utils.getResourcesString(R.string.res_error),
                    e.message
                )
            }
            return@withContext result
        }
    }

    internal suspend fun updateOrderPayStatus(mPayStatus: PayStatus): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderPayStatusDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                orderActivity.orderRefund?.payStatus = mPayStatus
                orderActivity.orderRefund?.let { orderRefund ->
                    result = interactor.updatePayStatus(orderRefund)
                }
            } catch (e: Exception) {
                Utils.showError(
                    Utils.getResourcesString(R.string.res_error),
                    e.message
                )
            }
            return@withContext result
        }
    }

    /**
     * The sync entry is queued before the update and the in-memory type is not set here, because
     * the type-pay dialog sets it first. Exceptions are only printed and give false.
     */
    internal suspend fun updateOrderTypePay(typePay: DMEnums.TypePay): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                if (!Settings.USE_DEMO_DB)
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderRefunds,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_ORDER_REFUND_TYPE_PAY,
                        orderActivity.orderRefund?.innerID ?: 0
                    )
                orderActivity.orderRefund?.let {
                    result = interactor.updateTypePay(typePay, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@withContext result
        }
    }

    /**
     * The result is true whenever a refund exists and no exception was thrown, because the
     * interactor's return value is not used. The email and comment updates below follow the same
     * pattern with their own sync field.
     */
    internal suspend fun updateOrderAddress(mValue: String): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                orderActivity.orderRefund?.address = mValue
                orderActivity.orderRefund?.let {
                    interactor.updateAddress(it)
                    if (!Settings.USE_DEMO_DB)
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_OrderRefunds,
                            DMEnums.SyncStackOperations.UPDATE,
                            SyncStack.FIELD_ORDER_REFUND_ADDRESS,
                            orderActivity.orderRefund?.innerID ?: 0
                        )
                    result = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@withContext result
        }
    }

    internal suspend fun updateOrderEmail(mValue: String): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                orderActivity.orderRefund?.email = mValue
                orderActivity.orderRefund?.let {
                    interactor.updateEmail(it)
                    if (!Settings.USE_DEMO_DB)
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_OrderRefunds,
                            DMEnums.SyncStackOperations.UPDATE,
                            SyncStack.FIELD_ORDER_REFUND_EMAIL,
                            orderActivity.orderRefund?.innerID ?: 0
                        )
                    result = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@withContext result
        }
    }

    internal suspend fun updateOrderRefundComment(value: String): Boolean {
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        return withContext(Dispatchers.IO) {
            var result = false
            try {
                orderActivity.orderRefund?.comment = value
                orderActivity.orderRefund?.let {
                    interactor.updateComment(it)
                    if (!Settings.USE_DEMO_DB)
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_OrderRefunds,
                            DMEnums.SyncStackOperations.UPDATE,
                            SyncStack.FIELD_ORDER_REFUND_COMMENT,
                            orderActivity.orderRefund?.innerID ?: 0
                        )
                    result = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return@withContext result
        }
    }

    // обновление заказа - покупателя
    private suspend fun updateOrderRefundPartner(mPartner: Partner): Boolean {
        // The partner is set in memory and, outside the demo DB, an UPDATE sync entry is queued
        // before the database update, whose result is returned. With no refund the force-unwrap
        // throws, and the catch returns false.
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        return withContext(Dispatchers.IO) {
            try {
                // заполнение реквизита заказа-покупателя
                orderActivity.orderRefund?.partner = mPartner
                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderRefunds,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_ORDER_REFUND_PARTNER,
                        orderActivity.orderRefund?.innerID ?: 0
                    )
                }
                return@withContext interactor.updatePartner(orderActivity.orderRefund!!)
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext false
            }
        }
    }

    /**
     * обновление номера телефона заказа-покупателя
     * @param mValue: String номер телефона
     */
    suspend fun updateOrderRefundPhoneNumber(mValue: String): Boolean {
        // Same order as the partner update: the value goes into memory, then the sync entry, then
        // the update. Here a missing refund returns false through the elvis instead of throwing.
        showWaiting(
            null,
            Utils.getResourcesString(R.string.res_state_updating),
            Utils.getResourcesString(R.string.res_cancel),
            "UpdateOrderInfoDialog"
        )
        return withContext(Dispatchers.IO) {
            try {
                // заполнение реквизита заказа-покупателя
                orderActivity.orderRefund?.phoneToNotification = mValue
                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderRefunds,
                        DMEnums.SyncStackOperations.UPDATE,
                        SyncStack.FIELD_ORDER_REFUND_PHONE,
                        orderActivity.orderRefund?.innerID ?: 0
                    )
                }
                return@withContext interactor.updatePhone(
                    orderActivity.orderRefund ?: return@withContext false
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext false
            }
        }
    }

    /**
     * Needs both a refund and its base order, or nothing happens. The current rows go to the
     * picker as choice items, and the picker's result comes back under
     * ACTIVITY_FOR_RESULT_OPEN_DOC_REFUND_CHOICE_ART.
     */
    private fun chooseArtsForOrderRefund() {
        orderActivity.orderRefund?.let { orderRefund ->
            orderRefund.order?.let {
                val oRefChoicedItems =
                    DocRefundChoicedItem.orderDetailsToDoc(orderActivity.orderRefundDetails)

                val intent: Intent = DocActivityChoiceArtForRefund.newIntentForSeller(
                    activity!!, orderRefund.innerID, it.innerID, oRefChoicedItems
                )
                orderActivity.startActivityForResult(
                    intent, Core.ACTIVITY_FOR_RESULT_OPEN_DOC_REFUND_CHOICE_ART
                )
            }
        }
    }

    /**
     * ParseGs1TagsToStringUseCase parse reaction
     */
    private fun parseGs1TagsFromBarcode(barcode: String): String? {
        // A Left result shows the failure as an error and returns null, so the barcode row is
        // stored without a GS1 string. A Right result returns the parsed string.
        return when (
            val either =
                parseGs1TagsToStringUseCase.execute(ParseGs1TagsToStringUseCase.Params(barcode))
        ) {
            is Either.Left -> {
                Utils.showError(
                    getString(R.string.res_error),
                    FailureHandler.toMessage(context!!, either.a)
                )
                null
            }
            is Either.Right -> {
                either.b
            }
        }
    }
}
