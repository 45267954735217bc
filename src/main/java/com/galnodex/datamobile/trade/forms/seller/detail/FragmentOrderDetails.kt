/*
 * Runs the seller's order screen. onCreateView binds the header rows and toolbar from
 * orderActivity.order, and onActivityCreated then builds the item list on
 * orderActivity.orderDetails, so the views must be bound before the adapter exists. updateContent
 * reloads the rows through the interactor, stores them back on orderActivity and recomputes
 * sumToPay before setContent redraws the list and the total. Scans pass through onBarcodeScanned
 * into onSelectedToAddOrderPosition and addOrChangeItemCoroutine, with scannedKM, scannedEan and
 * showEanDialogAgain carrying state from one scan to the next. Checkout reads the shift state off
 * the main thread, then either continues to showCheckout or createOrderRefund, or opens a session
 * whose success callback resumes that same path.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.GravityCompat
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
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterOrderItems
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.devices.kkm.AtolOnline
import com.galnodex.datamobile.trade.common.devices.kkm.BaseKKM
import com.galnodex.datamobile.trade.common.devices.kkm.DM_KKM
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.dialogs.DMChangeCountOrderItemDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputCashDialog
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
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SellerOrderViewMode.SHOW_UNLOADED
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SellerOrderViewMode.USUALL
import com.galnodex.datamobile.trade.common.helpers.DMEnums.ShiftState
import com.galnodex.datamobile.trade.common.helpers.DMEnums.SoundType
import com.galnodex.datamobile.trade.common.helpers.KKMException
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.BuyerCard
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetail
import com.galnodex.datamobile.trade.common.objects.OrderDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.common.services.FiscalPrintService
import com.galnodex.datamobile.trade.forms.common.ActivityChoiceArtChar
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.forms.seller.SellerFragmentViewArt
import com.galnodex.datamobile.trade.forms.seller.checkout.SellerFragmentOrderCheckout
import com.galnodex.datamobile.trade.interactors.ParseGs1AiTagsUseCase
import com.galnodex.datamobile.trade.interactors.ParseGs1TagsToStringUseCase
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderDetailsInteractor
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfilesFragment
import com.galnodex.datamobile.trade.forms.common.ActivityChoicePartner

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Tags of the waiting dialogs
const val ADD_ORDER_ITEM_DIALOG: String = "ADD_ORDER_ITEM_DIALOG"
/**
 * Tag of the waiting dialog shown by changePriceCoroutine, so that dialog can be found again under
 * a known name.
 */
const val CHANGE_PRICE: String = "CHANGE_PRICE"
/**
 * Tag of the waiting dialog shown by updateOrderDocStatusCoroutine.
 */
const val UPDATE_ORDER_DOC_STATUS_DIALOG: String = "UpdateOrderDocStatusDialog"
/**
 * Shared by updateOrderPayStatusCoroutine and updateClientNotificationTypeCoroutine, so both
 * waiting dialogs are registered under this one tag.
 */
const val UPDATE_ORDER_PAY_STATUS_DIALOG: String = "UpdateOrderPayStatusDialog"
/**
 * Used by the type-pay, email, partner, comment and phone updates. updateOrderAddress passes its
 * own literal tag instead of this one.
 */
const val UPDATE_ORDER_INFO_DIALOG: String = "UpdateOrderInfoDialog"

/**
 * Seller-side order detail screen.
 *
 * Shows the order's details as subtitle rows and opens a dialog per row. Each dialog result is
 * handled in a coroutine launched on this fragment's scope, so the dialog callback returns at
 * once. Row and complex-row popup menus lead to dialogs that change quantity, price or KM, or
 * delete an item. Order line editing adds scanned articles to the current order and handles
 * marking codes.
 *
 * Each edit writes the open order through the interactor. Outside the demo database it also
 * queues a SyncStack entry naming the table, the operation and, for order fields, the changed
 * column.
 */
class FragmentOrderDetails : DMFiscalInteractionFragment(),
        OnDocDataChanged, CoroutineScope {

    /**
     * Every launch in this class runs on the main dispatcher unless it switches with withContext.
     * The SupervisorJob keeps one failed child from cancelling its siblings or the scope.
     * onDestroy cancels this context, which stops any coroutine still pending.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Интерактор
     */
    internal val interactor = SellerOrderDetailsInteractor()
    /**
     * Set in onCreateView by casting the parent activity, so hosting this fragment in any other
     * activity throws ClassCastException there. Its order, orderDetails, mode and status lists are
     * the state that almost every method reads or writes.
     */
    lateinit var orderActivity: ActivitySellerOrder
    /**
     * The order sidebar sits on the END side of this drawer. onBackPressed and checkDrawerAction
     * open and close only that side.
     */
    private lateinit var dlSellerOrder: DrawerLayout
    /**
     * Internal rather than private, so other classes in the module can reach this view.
     */
    internal lateinit var rlSellerOrderLeftContent: RelativeLayout
    /**
     * setContent hides this bar, together with the list, when the order has no rows.
     */
    private lateinit var llSellerOrderItemsBottomBar: LinearLayout
    private lateinit var rlSellerOrderItemsContent: RelativeLayout
    /**
     * updateContent and setContent switch between this list and the state text plus progress bar
     * below it; only one of the two is visible once setContent finishes.
     */
    private lateinit var rvSellerOrderItems: RecyclerView
    private lateinit var tvSellerOrderItemsState: TextView
    private lateinit var pgSellerOrderItemsState: ProgressBar
    /**
     * Кнопка оплатить
     */
    private lateinit var btnSellerOrderItemsCheckout: Button
    /**
     * Written only by updateUISumOfOrder, from orderActivity.order.sumToPay.
     */
    private lateinit var tvSellerOrderItemsTotalSum: TextView


    /**
     * Each header field of the order is one of these rows. setUILocked disables all of them except
     * the pay status and received-sum rows, which stay as they were.
     */
    private lateinit var dmsbvOrderTypePay: DMSubtitleView
    private lateinit var dmsbvOrderStatusPay: DMSubtitleView
    private lateinit var dmsbvOrderStatusDoc: DMSubtitleView
    private lateinit var dmsbvOrderPhoneNumber: DMSubtitleView
    private lateinit var dmsbvOrderEmail: DMSubtitleView
    private lateinit var dmsbvOrderComment: DMSubtitleView
    /**
     * Has no click listener. Only setUIReceivedSum writes it.
     */
    private lateinit var dmsbvOrderReceivedSum: DMSubtitleView
    private lateinit var dmsbvOrderAddress: DMSubtitleView
    private lateinit var dmsbvOrderBuyerCard: DMSubtitleView
    private lateinit var dmsbvOrderClientNotificationType: DMSubtitleView
    private lateinit var dmsbvOrderPartner: DMSubtitleView
    /**
     * Its visibility is set only in setUILocked, so outside the locked modes it keeps the layout's
     * default. A tap launches printChequeCopyWithWait on the main scope.
     */
    internal lateinit var btnSellerPrintChequeCopy: Button

    /**
     * Created in onActivityCreated. Reading it before then, for example through setContent called
     * from onCreateView, throws UninitializedPropertyAccessException.
     */
    internal lateinit var mAdapter: AdapterOrderItems
    /**
     * Флаг остановки корутины.
     * When set, a complex position chosen after returning from the picker is not added.
     */
    internal var isCoroutineCanceled = false

    // Use cases
    private val parseGs1TagsToStringUseCase = ParseGs1TagsToStringUseCase(ParseGs1AiTagsUseCase())
    /**
     * Only cleared by the retry branch of onBarcodeScanned after that branch adds a position.
     */
    private var isShowEanDialog = false
    /**
     * When true, the next onBarcodeScanned takes the retry branch. That branch resets the flag and
     * reopens the EAN dialog before it looks the barcode up. It is set after an EAN lookup fails
     * while a KM is pending, and after any failed lookup inside the retry branch.
     */
    private var showEanDialogAgain = false
    /**
     * A KM waiting for its EAN; an empty string means none is pending. It is filled when the EAN
     * inside a KM matches no article. A later plain barcode that finds an article consumes it: the
     * KM, not the EAN, is then stored as the position's barcode, and this field is cleared.
     */
    private var scannedKM = ""
    /**
     * The EAN read after a pending KM. getOrderDetailsBarcodeByID uses it instead of the KM's own
     * EAN to find the article id, then clears it. Only the first branch of onBarcodeScanned sets
     * it.
     */
    private var scannedEan = ""
    /**
     * Refreshed by every onActivityResult: the ART_FILTER extra on RESULT_OK, empty otherwise. It
     * is sent back to ActivityChoiceArtChar, so the picker reopens with the last filter the user
     * applied.
     */
    private var docFilterValue: String = ""

    /**
     * Reduces the received payments to one type code. No order gives 0, no payments gives -1, and
     * payments that all share one typePay give that code. Two or more distinct codes give 2.
     * Example: payments of types 4 and 4 form the set {4} and return 4; types 1 and 4 form {1, 4}
     * and return 2.
     */
    private fun getTypePayByPayments(): Int {
        // Нужно правильно отображать способ оплаты за на основе поступлений
        val paymentListMap = mutableSetOf<Int>()
        // Without an order the result is 0, not -1. createRefund then passes this 0 to
        // TypePay.getById instead of using the order's own typePay.
        val order = orderActivity.order ?: return 0
        val payments = interactor.getOrderReceivedPayments(order)
        for (item in payments) paymentListMap.add(item.typePay)
        return when {
            (paymentListMap.size > 1) -> 2
            (paymentListMap.size == 1) -> paymentListMap.first()
            else -> -1
        }
    }

    /**
     * Binds every view before anything writes to them. The toolbar, scanner and click listeners
     * are set first, then setUIOrderInfo fills the header rows. setUIUnloaded runs last so it can
     * override what the header setup left visible.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The inflater is force-unwrapped, so a null inflater throws a NullPointerException here.
        val thisView: View = inflater!!.inflate(R.layout.seller_fragment_order_items, container, false)
        orderActivity = getParentActivity() as ActivitySellerOrder

        val rlSellerOrderSidebar = thisView.findViewById<RelativeLayout>(R.id.rlSellerOrderSidebar)
        dlSellerOrder = thisView.findViewById(R.id.dlSellerOrder)
        rlSellerOrderLeftContent = thisView.findViewById(R.id.rlSellerOrderLeftContent)
        llSellerOrderItemsBottomBar = thisView.findViewById(R.id.llSellerOrderItemsBottomBar)
        // Инициализация Toolbar
        getParentActivity().initToolbar(String.format(
                getString(R.string.res_toolbar_order_name), orderActivity.order!!.number),
                null,
                R.menu.seller_toolbar_order,
                R.mipmap.ic_close_white
        )
        // Scanning is enabled for every mode at first. setUILocked switches it off again for the
        // unloaded mode.
        setUsePhotoScanner(true)
        setToolbarNavigationOnClickListener { this.onToolbarNavigationClick(it) }
        setToolbarOnMenuItemClickListener { this.onToolbarMenuItemClick(it) }

        // In tablet landscape the toolbar button that toggles the drawer is hidden.
        if (Utils.isTabletLandsape()) {
            getParentActivity()
                    .setToolbarButtonVisibility(R.id.seller_toolbar_order_menu, false)
        }
        // Конец инициализации Toolbar
        rlSellerOrderItemsContent = thisView.findViewById(R.id.rlSellerOrderItemsContent)
        rvSellerOrderItems = thisView.findViewById(R.id.rvSellerOrderItems)
        tvSellerOrderItemsState = thisView.findViewById(R.id.tvSellerOrderItemsState)
        pgSellerOrderItemsState = thisView.findViewById(R.id.pgSellerOrderItemsState)
        btnSellerOrderItemsCheckout = thisView.findViewById(R.id.btnSellerOrderItemsCheckout)
        tvSellerOrderItemsTotalSum = thisView.findViewById(R.id.tvSellerOrderItemsTotalSum)

        // Инициализация поведения DrawerLayout
        btnSellerOrderItemsCheckout.setOnClickListener { this.onCheckoutClick(it) }
        // Zero elevation and a transparent scrim let the drawer open without a shadow and without
        // dimming the list behind it.
        dlSellerOrder.drawerElevation = 0f // <-- Тень закрытого элемента
        dlSellerOrder.setScrimColor(Color.TRANSPARENT)
        // The listener receives both the sidebar view and this fragment.
        dlSellerOrder.setDrawerListener(SellerOrderSidebarDrawerListener(rlSellerOrderSidebar, this))


        dmsbvOrderTypePay = thisView.findViewById(R.id.dmsbvOrderTypePay)
        dmsbvOrderStatusPay = thisView.findViewById(R.id.dmsbvOrderStatusPay)
        dmsbvOrderStatusDoc = thisView.findViewById(R.id.dmsbvOrderStatusDoc)
        dmsbvOrderPhoneNumber = thisView.findViewById(R.id.dmsbvOrderPhoneNumber)
        dmsbvOrderEmail = thisView.findViewById(R.id.dmsbvOrderEmail)
        dmsbvOrderComment = thisView.findViewById(R.id.dmsbvOrderComment)
        dmsbvOrderReceivedSum = thisView.findViewById(R.id.dmsbvOrderReceivedSum)
        dmsbvOrderAddress = thisView.findViewById(R.id.dmsbvOrderAddress)
        dmsbvOrderBuyerCard = thisView.findViewById(R.id.dmsbvOrderBuyerCard)
        dmsbvOrderClientNotificationType = thisView.findViewById(R.id.dmsbvOrderClientNotificationType)
        dmsbvOrderPartner = thisView.findViewById(R.id.dmsbvOrderPartner)
        btnSellerPrintChequeCopy = thisView.findViewById(R.id.btnSellerPrintChequeCopy)

        dmsbvOrderTypePay.setOnClickListener { this.onTypePayClick(it) }
        dmsbvOrderStatusPay.setOnClickListener { this.onStatusPayClick(it) }
        dmsbvOrderStatusDoc.setOnClickListener { this.onStatusDocClick(it) }
        dmsbvOrderPhoneNumber.setOnClickListener { this.onPhoneNumberClick(it) }
        dmsbvOrderEmail.setOnClickListener { this.onEmailClick(it) }
        dmsbvOrderComment.setOnClickListener { this.onCommentClick(it) }
        dmsbvOrderBuyerCard.setOnClickListener { this.onBuyerCardClick(it) }
        dmsbvOrderAddress.setOnClickListener { this.onAddressClick(it) }
        dmsbvOrderClientNotificationType.setOnClickListener { this.onClientNotificationTypeClick(it) }
        dmsbvOrderPartner.setOnClickListener { this.onPartnerClick(it) }
        btnSellerPrintChequeCopy.setOnClickListener { this.onPrintChequeCopyClick(it) }

        // Must follow the findViewById calls above, because each setter writes straight into a
        // lateinit row.
        setUIOrderInfo()

        // Установка UI для режима SHOW_UNLOADED
        if (orderActivity.mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED)
            // The checkout button visibility set here does not last. onActivityCreated calls
            // updateContent, and updateUISumOfOrder then recomputes that visibility from the sum,
            // the mode and the refund count.
            setUIUnloaded()

        return thisView
    }

    private fun onToolbarNavigationClick(view: View) {
        getParentActivity().finish()
    }

    /**
     * Always returns false, whichever item was handled. The item is force-unwrapped, so a null
     * item throws.
     */
    private fun onToolbarMenuItemClick(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.seller_toolbar_order_menu) checkDrawerAction() // Нажали кнопку "Меню"
        else if (item.itemId == R.id.seller_toolbar_order_add_char) { // Нажали кнопку "Доп. хар-ки"
            // The picker is started through the parent activity, so its result reaches the
            // activity first. The saved docFilterValue goes in as ART_FILTER so the previous
            // filter is restored.
            val choiceArtCharIntent = Intent(getParentActivity(), ActivityChoiceArtChar::class.java)
            choiceArtCharIntent.putExtra(Core.INTENT_CURRENT_MODE, DMEnums.CurrentAppMode.SELLER)
            choiceArtCharIntent.putExtra("ART_FILTER", docFilterValue)
            getParentActivity().startActivityForResult(choiceArtCharIntent, Core.ACTIVITY_FOR_RESULT_CHOICE_ART_CHAR)
        }
        return false
    }

    private fun onCheckoutClick(view: View) {
        checkout()
    }

    private fun onTypePayClick(view: View) {
        showDialogSelectTypePay()
    }

    private fun onStatusPayClick(view: View) {
        showDialogSelectStatusPay()
    }

    private fun onStatusDocClick(view: View) {
        showDialogSelectDocStatus()
    }

    private fun onPhoneNumberClick(view: View) {
        showDialogEnterPhoneNumber()
    }

    private fun onEmailClick(view: View) {
        showDialogEnterEmail()
    }

    private fun onCommentClick(view: View) {
        showDialogEnterComment()
    }

    private fun onBuyerCardClick(view: View) {
        showBuyerCardDialog()
    }

    private fun onAddressClick(view: View) {
        showDialogEnterAddress()
    }

    private fun onClientNotificationTypeClick(view: View) {
        showDialogSelectNotificationType()
    }

    private fun onPartnerClick(view: View) {
        // The result comes back through the activity to onActivityResult of this fragment.
        getParentActivity().startActivityForResult(
                Intent(getParentActivity(), ActivityChoicePartner::class.java),
                Core.ACTIVITY_FOR_RESULT_CHOICE_PARTNER
        )
    }

    private fun onPrintChequeCopyClick(view: View) {
        // The copy print runs as a coroutine on the main scope, so onDestroy cancels it if the
        // screen closes first.
        launch { printChequeCopyWithWait() }
    }

    // region Activity life circle

    override fun onDestroy() {
        // The flag is set before the cancel so that the partner-result and complex-position
        // coroutines that check it return early even if they have already started.
        super.onDestroy()
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }
    // endregion Activity life circle

    // region Service Operations

    private fun checkout() {
        // A missing KKM passes this check; only a KKM whose current KKT is not set stops checkout
        // here. showCheckout later reports the missing KKM.
        val kkm = DM_KKM.getCurrentKKM()
        if(kkm != null && !kkm.isCurrentKKTSet()) {
            Utils.showError(getString(R.string.res_kkm_current_not_selected))
            return
        }

        // The button stays disabled until the coroutine below finishes, so repeated taps cannot
        // start several shift checks at once. Every early return re-enables it first.
        btnSellerOrderItemsCheckout.isEnabled = false // Блокируем кнопку
        // A required comment is enforced here only in USUALL mode. isCommentFilled repeats the
        // same check later inside showCheckout.
        if (orderActivity.mode == USUALL && Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT) { // Если в настройках установлена обязательность комментария
            val order = orderActivity.order
            if (Utils.nullOrEmpty(order?.comment)) {
                btnSellerOrderItemsCheckout.isEnabled = true
                Utils.showError(getString(R.string.res_error_enter_comment))
                return
            }
        }

        if (orderActivity.mode == USUALL || orderActivity.mode == SHOW_UNLOADED){
            // getKKMShiftStatus suspends on the IO dispatcher while the main thread stays free.
            // The wait dialog is hidden before checkKKMStatus can open its own dialogs, and the
            // button is re-enabled last.
            launch{
                val shiftStatus = getKKMShiftStatus()

                hideWaitDialog()
                checkKKMStatus(shiftStatus)

                btnSellerOrderItemsCheckout.isEnabled = true
            }

        } else {
            // Modes other than USUALL and SHOW_UNLOADED only re-enable the button and do nothing
            // else.
            btnSellerOrderItemsCheckout.isEnabled = true
        }
    }

    /**
     * Returns null when no KKM is selected or when any step throws; checkKKMStatus ignores a null
     * state. A KKM that is not connected gets a wait dialog and a reconnect before the status is
     * read. If reading the status throws, it reconnects once and reads again; a second failure
     * reaches the outer catch.
     */
    private suspend fun getKKMShiftStatus() : DMEnums.ShiftState? {

        val shiftState = withContext(Dispatchers.IO) {

            try {
                val kkm = DM_KKM.getCurrentKKM()
                if(kkm != null) {
                    var isConnected = false
                    try {
                        // An exception from isConnected is treated as not connected, so it leads
                        // to a reconnect instead of an error.
                        isConnected = kkm.isConnected
                    } catch (ignored: Exception) {
                    }
                    if (!isConnected){
                        showWaitDialog(getString(R.string.res_kkm_connecting))
                        connectToKKM(kkm)
                    }
                    try {
                        return@withContext kkm.shiftStatus
                    }catch (e: Exception){
                        connectToKKM(kkm)
                        return@withContext kkm.shiftStatus
                    }

                } else {
                    Utils.showError(getString(R.string.res_kkm_current_not_selected))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showError(getString(R.string.res_error), e.message)
            }
            null
        }
        return shiftState
    }

    // endregion Service Operations

    private fun toCheckout(){
        // USUALL goes to the full checkout and SHOW_UNLOADED to creating a refund. Any other mode
        // does nothing.
        if (orderActivity.mode== USUALL) {
            showCheckout()
        }else if(orderActivity.mode== SHOW_UNLOADED){
            createOrderRefund()
        }
    }

    // Возврат доступен, если сумма всех поступлений не меньше суммы предоплат и непредоплаченных оплат картой
    private fun checkRefundAvailable(order: Order?) : Boolean{
        // A null order counts as available. Prepaid payments add to summPrepayed, and unprepaid
        // payments of type 4 add to summOfCard. Example: 500 prepaid and 300 unprepaid of type 4
        // give 800 ≥ 500 + 300, which is true. Because each payment adds its value to summAll and
        // falls in at most one of the two groups, the result is false only when payments outside
        // both groups sum below zero.
        order?.let {
            var summAll = 0.0
            var summPrepayed = 0.0
            var summOfCard = 0.0

            for (payment in interactor.getOrderReceivedPayments(order)) {
                if (payment.isPrepayed)
                    summPrepayed += payment.value
                if (payment.typePay == 4 && !payment.isPrepayed)
                    summOfCard += payment.value

                summAll += payment.value
            }
            return (summAll >= summPrepayed+summOfCard)
        }
        return true
    }

    private fun checkKKMStatus(state: DMEnums.ShiftState?) {
        // A null state does nothing at all, so an unreadable status leaves the user on the screen
        // with the errors already shown by getKKMShiftStatus.
        state?.let { shiftState ->
            when (shiftState) {
                // Смена закрыта, запускаем открытие
                ShiftState.CLOSED -> {
                    // Для Атол универсального открываем, иначе просим открыть
                    if (Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL &&
                            if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "")
                                JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2" else false) {
                        // Only an ATOL_UNIVERSAL KKM whose settings JSON has Port "2" gets its
                        // session opened without a prompt. An empty settings string short-circuits
                        // to false, so JSONObject never parses it. The successful open comes back
                        // through onKKMSessionOpenedSuccess, which continues to toCheckout.
                        showWaitDialog(getString(R.string.res_state_kkm_opening_session)) // Ожидание
                        FiscalPrintService.openSession() // Открытие смены

                    } else {
                        // Смена закрыта, предлагаем открыть
                        showErrorDialog(getString(R.string.res_state_kkm_session_closed_open_it)) { _, _ ->
                            // При нажатии на "открыть" смену
                            showWaitDialog(getString(R.string.res_state_kkm_opening_session)) // Ожидание

                            FiscalPrintService.openSession()
                        }
                    }
                }
                // Продолжаем проведение, есть доступ к ККМ
                ShiftState.OPENED -> {
                    // The session is usable, so checkout goes on at once without further prompts.
                    toCheckout()
                }
                // Время работы смены истекло. Закрываем и открываем.
                ShiftState.EXPIRE -> {
                    // Для Атол универсального переоткрываем смену, иначе просим закрыть
                    if(Settings.KKM == DMEnums.TypeKKM.ATOL_UNIVERSAL &&
                            if (Settings.KKM_UNIVERSAL_ATOL_SETTINGS != "")
                                JSONObject(Settings.KKM_UNIVERSAL_ATOL_SETTINGS).optString("Port") == "2" else false) {

                        // For the same ATOL_UNIVERSAL with Port "2" case, an expired session is
                        // closed and reopened inside a coroutine on this fragment's scope.
                        launch {
                            showWaitDialog(getString(R.string.res_state_kkm_opening_session))
                            FiscalPrintService.closeAndOpenKKM()
                        }

                    } else {
                        // Время работы смены истекло
                        showErrorDialog(getString(R.string.res_state_kkm_session_expire_close_it)) { _, _ ->
                            // При нажатии на "закрыть" смену
                            showWaitDialog(getString(R.string.res_state_kkm_closing_session)) // Ожидание
                            // Otherwise the user must confirm, and the close is started through
                            // FiscalPrintService.printReport while the wait dialog shows.
                            FiscalPrintService.printReport(1)
                        }
                    }
                }
                // Ошибка смены
                else -> {
                    // Any other shift state, such as an error state, only shows a message.
                    Utils.showError(getString(R.string.res_state_kkm_session_get_status_error))}
            }
        }
    }

    override fun onKKMSessionOpenedSuccess() {
        super.onKKMSessionOpenedSuccess()
        // Resumes with toCheckout, not checkout, so the KKT and comment checks from checkout are
        // not run a second time.
        toCheckout()
    }

    // Widened from protected: the extension helpers of this screen (PrintChequeCopyWithWait) show it too.
    public override fun showWaitDialog(message: String?) {
        super.showWaitDialog(message)
    }

    /**
     * Shows a cancellable spinner under the given tag. Nearly every write below calls this first,
     * each with its own tag.
     */
    private fun showWaiting(title: String?, message: String, buttonText: String, tag: String) {
        showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(title, message, buttonText), tag)
    }

    @Throws(KKMException::class)
    private fun connectToKKM(kkm: BaseKKM){
        kkm.initialization(Core.context) // Повторная инициализация и подключение
        kkm.connect() // Подключение. Исключение вылетит если не удалось подключиться
    }

    /**
     * A yes/no dialog whose positive button runs the listener and whose negative button only
     * closes it. Every caller shares the tag "DialogChequeCopyError", including the shift prompts.
     */
    private fun showErrorDialog(message: String, listener: DialogInterface.OnClickListener) {
        val dialog = DMYesNoDialog.newInstance(null, message)
        dialog.setPositiveButtonClick(listener)
        dialog.setNegativeButtonClick { _: DialogInterface?, _: Int -> }
        dialog.show(parentActivity.supportFragmentManager, "DialogChequeCopyError")
    }

    private fun showConfigureKKMDialog() {
        // The positive button opens AtolOnlineProfilesFragment so the KKM can be set up. Checkout
        // does not resume on its own afterwards.
        val dialog = DMYesNoDialog.newInstance(null, getString(R.string.res_kkm__not_configured))
        dialog.setPositiveButtonClick { _, _ ->
            AtolOnlineProfilesFragment.open(parentActivity)
        }
        dialog.setNegativeButtonClick { dialog1: DialogInterface?, which: Int -> }
        dialog.show(parentActivity.supportFragmentManager, "DialogConfigureKKM")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // docFilterValue is refreshed before the request code is checked, so every OK result, not
        // only the picker's, replaces the filter.
        if (resultCode == Activity.RESULT_OK) {
            docFilterValue = getFilterFromResult(data)
            when (requestCode) {
                Core.ACTIVITY_FOR_RESULT_CHOICE_PARTNER -> {
                    val mPartner = data?.getParcelableExtra<Partner>(Core.INTENT_PARTNER_OBJECT)

                    // The partner is written on the IO dispatcher. The header row is redrawn back
                    // on the main thread, and only when the write reports success.
                    launch {
                        if (isCoroutineCanceled)
                            return@launch

                        val result = withContext(Dispatchers.IO) {
                            updatePartnerResult(mPartner)
                        }

                        if (result) {
                            setUIPartner(orderActivity.order!!.partner)

                            Utils.showSnackbar(
                                getString(R.string.res_update_success),
                            )
                        }
                    }

                }
                Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // A result without the barcode extra becomes an empty BarcodeArgs, which
                        // still runs through onBarcodeScanned and its lookups.
                        val barcodeArgs =
                            BarcodeArgs(data?.getStringExtra(Core.INTENT_PHOTOSCANNER_BARCODE)
                                ?: ""
                            )
                        onBarcodeScanned(barcodeArgs)
                    }
                }
            }
        } else {
            docFilterValue = ""
        }
    }

    fun getFilterFromResult(data: Intent?): String {

        // Returns an empty string for a null intent, a missing extra or a null value, so callers
        // never see null.
        return if (data != null && data.hasExtra("ART_FILTER")) {
            data.getStringExtra("ART_FILTER") ?: ""
        } else {
            ""
        }
    }


    //region Overrides
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView, so the lateinit list view is already bound here.
        rvSellerOrderItems.layoutManager =
            LinearLayoutManager(parentActivity as Context, LinearLayoutManager.VERTICAL, false)

        // orderDetails is force-unwrapped, so the activity must have loaded the rows before this
        // point or a NullPointerException is thrown.
        mAdapter =
            AdapterOrderItems(
                orderActivity,
                orderActivity.orderDetails!!
            )

        rvSellerOrderItems.adapter = mAdapter

        // Row menus and complex-row menus get separate listeners, because complex rows carry their
        // parent OrderDetail.
        mAdapter.setOnListItemShowMenuListener { view, position ->
            showListItemMenu(view, position)
        }

        mAdapter.setOnListComplexItemShowMenuListener { view, item, position ->
            showListComplexItemMenu(view, item, position)
        }

        // The first load and draw of the rows happens here, after the adapter exists.
        updateContent()
    }

    //endregion


    //region UI
    /** Блокировка UI */
    private fun setUIUnloaded() {

        // setUILocked hides the checkout button, then it is shown again, relabelled for creating a
        // refund, only when at least one article can be refunded (qtyArtsForRefund > 0).
        setUILocked()


        val count = orderActivity.qtyArtsForRefund
        if (count > 0) {
            btnSellerOrderItemsCheckout.visibility = View.VISIBLE
            btnSellerOrderItemsCheckout.text = getString(R.string.res_create_refund)
        } else {
            btnSellerOrderItemsCheckout.visibility = View.GONE
        }
    }

    /**
     * Makes the order read-only on screen: it hides checkout, disables the editable rows, hides
     * the add-characteristics button and stops the scanner. The pay status row stays enabled.
     */
    private fun setUILocked() {

        btnSellerOrderItemsCheckout.visibility = View.GONE

        dmsbvOrderTypePay.isEnabled = false
        dmsbvOrderStatusDoc.isEnabled = false
        dmsbvOrderPhoneNumber.isEnabled = false
        dmsbvOrderEmail.isEnabled = false
        dmsbvOrderAddress.isEnabled = false
        dmsbvOrderBuyerCard.isEnabled = false

        dmsbvOrderComment.isEnabled = false
        dmsbvOrderPartner.isEnabled = false
        dmsbvOrderClientNotificationType.isEnabled = false

        parentActivity.setToolbarButtonVisibility(R.id.seller_toolbar_order_add_char, false)

        setUsePhotoScanner(false)

        // The copy-print button shows only when an order exists and the current KKM reports that
        // it can print a copy; otherwise it is GONE.
        var mVisibility = View.GONE
        if (orderActivity.order != null) {
            val kkm = DM_KKM.getCurrentKKM()
            if (kkm != null && kkm.isCanPrintCheckCopy)
                mVisibility = View.VISIBLE
        }
        btnSellerPrintChequeCopy.visibility = mVisibility
    }

    /** Заполнение.  Шапка */
    private fun setUIOrderInfo() {

        // One try covers every row, so a setter that throws stops the rows after it and shows a
        // single error. Those rows keep the layout's defaults.
        try {
            setUIReceivedSum(orderActivity.order?.receivedSum ?: 0.0)
            setUIBuyerCard(orderActivity.order?.buyerCard)
            setUIComment(orderActivity.order?.comment)
            // The stored number is normalized with toPhoneNumber and then formatted for display
            // with toPhoneNumberUi; a null number becomes an empty subtitle.
            setUIPhoneNumber(orderActivity.order?.phoneToNotification?.toPhoneNumber()?.toPhoneNumberUi())
            setUIEmail(orderActivity.order?.email)
            setUIAddress(orderActivity.order?.address)

            setUIStatusOrder(orderActivity.order?.docStatus)
            setUIStatusPay(orderActivity.order?.payStatus)
            setUITypePay(orderActivity.order?.typePay)
            setUIPartner(orderActivity.order?.partner)

            // A missing notification type is shown as NOT.
            val mNotificationType = orderActivity.order?.clientNotificationType
                ?: DMEnums.ClientNotificationType.NOT
            setUINotificationType(mNotificationType)

        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error), e.message)
        }
    }

    internal fun setUITypePay(mTypePay: DMEnums.TypePay?) {
        // setEnum keeps the raw value on the row, while the subtitle shows its seller-side title
        // from toTypeSeller.
        dmsbvOrderTypePay.setEnum(mTypePay)
        dmsbvOrderTypePay.setSubtitle(DMEnums.TypePay.toTypeSeller(mTypePay).toTitleString(context))
    }

    internal fun setUINotificationType(mType: DMEnums.ClientNotificationType) {

        // If the KKM requires a notification and the type is NOT, EMAIL is shown and also written
        // into the in-memory order. This method does not save it to the database.
        val kkm = DM_KKM.getCurrentKKM()
        var mNotificationType = mType

        if (kkm != null) {
            if (kkm.isNotificationRequired && mNotificationType == DMEnums.ClientNotificationType.NOT) {
                mNotificationType = DMEnums.ClientNotificationType.EMAIL
                orderActivity.order?.clientNotificationType = DMEnums.ClientNotificationType.EMAIL
            }
        }

        dmsbvOrderClientNotificationType.setEnum(mNotificationType)
        // The subtitle is looked up by the enum's value in the array from
        // getClientNotificationTypeArray(false). A value outside that array throws, and the error
        // lands in setUIOrderInfo's catch.
        dmsbvOrderClientNotificationType.setSubtitle(DMArrays.getClientNotificationTypeArray(false)[mNotificationType.value])
    }

    internal fun setUIStatusPay(mStatusPay: PayStatus?) {
        // A null status leaves the row's previous object and subtitle unchanged.
        mStatusPay?.let {
            dmsbvOrderStatusPay.setObject(it)
            dmsbvOrderStatusPay.setSubtitle(it.value)
        }
    }

    internal fun setUIStatusOrder(mDocStatus: DocStatus?) {
        // A null status leaves the row unchanged, as with the pay status.
        mDocStatus?.let {
            dmsbvOrderStatusDoc.setObject(it)
            dmsbvOrderStatusDoc.setSubtitle(it.value)
        }
    }

    internal fun setUIPhoneNumber(mValue: String?) {
        // Null and empty both become an empty subtitle, so the row never shows the text "null".
        if (!Utils.nullOrEmpty(mValue))
            dmsbvOrderPhoneNumber.setSubtitle(mValue)
        else
            dmsbvOrderPhoneNumber.setSubtitle("")
    }
    //endregion

    fun setUIEmail(mValue: String?) {
        dmsbvOrderEmail.setSubtitle(mValue)
    }

    fun setUIAddress(mValue: String?) {
        dmsbvOrderAddress.setSubtitle(mValue)
    }

    private fun setUIBuyerCard(buyerCard: BuyerCard?) {
        // Shows the barcode followed by the percent in parentheses with a percent sign. A card
        // with no barcode shows an empty subtitle.
        if (buyerCard != null && !Utils.nullOrEmpty(buyerCard.barcode)) {
            dmsbvOrderBuyerCard.setSubtitle(buyerCard.barcode + " (" + buyerCard.percent + "%)")
        } else {
            dmsbvOrderBuyerCard.setSubtitle("")
        }
    }

    private fun setUIPartner(partner: Partner?) {
        // A partner is shown only when it is not null, has a non-empty name and a non-zero
        // serverID. The name and the information go on separate lines. The null test comes first
        // with ||, so partner is never dereferenced when null.
        if (!(partner == null || Utils.nullOrEmpty(partner.name) or (partner.serverID == 0))) {
            dmsbvOrderPartner.setSubtitle(partner.name + "\n" + partner.information)
        } else {
            dmsbvOrderPartner.setSubtitle("")
        }
    }

    private fun setUIReceivedSum(mValue: Double) {
        // When the parsed currency has fewer than two parts the row is left unchanged. Otherwise
        // its first two parts fill the format.
        val parsedCurrency = Utils.getParsedCurrency(mValue)
        if (parsedCurrency.size >= 2) {
            val string: String = getString(R.string.res_checkout_sum_to_pay_value)
            val s: String = String.format(string, parsedCurrency[0], parsedCurrency[1])
            dmsbvOrderReceivedSum.setSubtitle(s)
        }
    }

    fun setUIComment(mValue: String?) {
        dmsbvOrderComment.setSubtitle(mValue)
    }

    private fun showDialogSelectTypePay() {
        try {
            // Titles come from the seller-side pay types, and the order's current type chooses the
            // preselected entry. The chosen position is handed to updateTypePay in a main-scope
            // coroutine.
            val titleArray =
                DMEnums.TypePay.getValuesForSeller().map { it.toTitleString(context) }
                    .toTypedArray()
            val dialog: DMNewListDialog =
                DMNewListDialog.createInstance(
                    context,
                    getString(R.string.res_dialog_choice_type_pay),
                    titleArray,
                    DMEnums.TypePay.getByTypeSeller(orderActivity.order?.typePay),
                    { _, position ->
                        launch { updateTypePay(position) }
                    }
                )
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectNotificationType(isCheckout: Boolean = false) {
        try {
            val notificationTypeArray: Array<String> =
                DMArrays.getClientNotificationTypeArray()
            // The preselected index starts as the enum value. For an AtolOnline KKM a positive
            // value is shifted down by one; for example, 2 preselects entry 1 and 0 stays 0. The
            // callback passes the selected value, not the position, together with isCheckout.
            var value: Int = orderActivity.order?.clientNotificationType
                ?.getValue() ?: 0
            if (DM_KKM.getCurrentKKM() is AtolOnline) {
                val valueForOnline: Int =
                    orderActivity.order?.clientNotificationType?.getValue() ?: 0
                if (valueForOnline > 0) value = valueForOnline - 1
            }
            val dialog: DMNewListDialog =
                DMNewListDialog.createInstance(
                    context,
                    getString(R.string.res_dialog_choice_client_notification_type),
                    notificationTypeArray,
                    value,
                    { selectedValue, _ ->
                        launch {
                            updateNotificationType(
                                selectedValue,
                                isCheckout
                            )
                        }
                    }
                )
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectStatusPay() {
        try {
            // An empty list returns with no dialog. A null list builds an empty array and also
            // shows nothing.
            val objList = orderActivity.listPayStatuses
            val dataArray: Array<String?> = arrayOfNulls<String>(objList?.size ?: 0)
            if (objList != null && objList.size == 0) return
            if (objList != null) {
                // The entry whose serverID matches the order's current pay status is preselected,
                // and entry 0 when none matches. The Array<String?> cast succeeds at runtime
                // because every slot has just been filled.
                var index = -1
                objList.forEachIndexed { ind, item ->
                    dataArray[ind] = item.value
                    val selectedID = orderActivity.order?.payStatus?.serverID
                    if (selectedID != null && item.serverID == selectedID) index = ind
                }
                if (index == -1) index = 0
                val dialog: DMNewListDialog =
                    DMNewListDialog.createInstance(
                        context,
                        getString(R.string.res_dialog_choice_status_pay),
                        dataArray as Array<String>,
                        index,
                        { _, position ->
                            launch {
                                updateStatusPay(
                                    objList,
                                    position
                                )
                            }
                        }
                    )
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterAddress() {
        try {
            // Prefilled with the address as currently shown. The text is force-unwrapped and
            // AddressUpdateTask runs inside a main-scope coroutine.
            val dialog: DMInputTextDialog =
                DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_address),
                    null,
                    dmsbvOrderAddress.getSubtitle()
                )
            dialog.setOnDialogInputTextListener { newText, _ ->
                launch {
                    AddressUpdateTask(
                        this@FragmentOrderDetails,
                        newText!!
                    ).run()
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_ADDRESS")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogSelectDocStatus() {
        try {
            // Same flow as the pay status dialog: empty or null lists show nothing, the current
            // status is matched by serverID with a fallback to entry 0, and the result goes to
            // updateDocStatus.
            val objList = orderActivity.listDocStatuses// List<DocStatus>
            val dataArray: Array<String?> = arrayOfNulls(objList?.size ?: 0)
            if (objList != null && objList.size == 0) return
            if (objList != null) {
                var index = -1
                objList.forEachIndexed { ind, item ->
                    dataArray[ind] = item.value
                    val selectedID = orderActivity.order?.docStatus?.serverID
                    if (selectedID != null && item.serverID == selectedID) {
                        index = ind
                    }
                }
                if (index == -1) index = 0
                val dialog: DMNewListDialog =
                    DMNewListDialog.createInstance(
                        context,
                        getString(R.string.res_dialog_choice_status_order),
                        dataArray as Array<String>,
                        index,
                        { _, position ->
                            launch {
                                updateDocStatus(
                                    objList,
                                    position
                                )
                            }
                        }
                    )
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterPhoneNumber(isCheckout: Boolean = false) {
        try {
            // Prefilled from the phone row. isCheckout is true only when requestNotificationData
            // opens it during checkout, and it is passed on to updatePhoneNumber.
            val dialog: DMInputPhoneNumberDialog =
                DMInputPhoneNumberDialog.newInstance(
                    getString(R.string.res_dialog_enter_telephone),
                    null,
                    dmsbvOrderPhoneNumber.getSubtitle(), 3
                )
            dialog.setOnDialogInputTextListener { newText, _ ->
                launch {
                    updatePhoneNumber(
                        isCheckout,
                        newText!!
                    )
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_NUMBER_PHONE")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterEmail(isCheckout: Boolean = false) {
        try {
            // Uses the email input type and is prefilled from the email row; isCheckout is passed
            // on to EmailUpdateTask.
            val dialog: DMInputTextDialog =
                DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_e_mail),
                    null,
                    dmsbvOrderEmail.getSubtitle(),
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                )
            dialog.setOnDialogInputTextListener { newText, _ ->
                launch {
                    EmailUpdateTask(
                        this@FragmentOrderDetails, isCheckout,
                        newText!!
                    ).run()
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_EMAIL")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    private fun showDialogEnterComment(isCheckout: Boolean = false) {
        try {
            val dialog: DMInputTextDialog =
                DMInputTextDialog.newInstance(
                    getString(R.string.res_dialog_enter_comment),
                    null,
                    dmsbvOrderComment.getSubtitle()
                )
            // Allows up to five lines of comment. The dialog is shown under "DIALOG_EDIT_EMAIL",
            // the same tag the email dialog uses.
            dialog.getBundle().putInt(Core.BUNDLE_DIALOG_MAX_LINES, 5)
            dialog.setOnDialogInputTextListener { newText, _ ->
                launch {
                    CommentUpdateTask(
                        this@FragmentOrderDetails, isCheckout,
                        newText!!
                    ).run()
                }
            }
            dialog.show(fragmentManager, "DIALOG_EDIT_EMAIL")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    // region Overrides

    override fun onBackPressed(): Boolean {
        // Returns true to consume Back while the END drawer is open, after closing it. Otherwise
        // it returns false and lets the host handle Back.
        if (dlSellerOrder?.isDrawerOpen(GravityCompat.END) == true) {
            dlSellerOrder?.closeDrawer(GravityCompat.END)
            return true
        }
        return false
    }

    // endregion

    // region User Events

    private fun checkDrawerAction() {
        // Toggles only the END drawer; nothing happens if the drawer is absent.
        dlSellerOrder?.let { dl ->
            if (dl.isDrawerOpen(GravityCompat.END)) {
                dl.closeDrawer(GravityCompat.END)
            } else {
                dl.openDrawer(GravityCompat.END)
            }
        }
    }

    /**
     * Событие сканирования любого штрихкода
     *
     * @param barcodeArgs [BarcodeArgs]
     */
    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs) {
        // Two branches. The normal one looks up candidate lists and can start the KM-then-EAN
        // sequence. The retry branch, taken when showEanDialogAgain is set, reopens the EAN dialog
        // first and looks up single articles.
        if (!showEanDialogAgain) {
            // A non-null instance means the barcode is recognized as a marking code; its parsed
            // fields give the Kiz with its EAN and MRC.
            val marking = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
            if (marking != null) {
                val kiz = Kiz(marking.parseBarcode())


                // Rejects a KM already stored anywhere in this order, checked by the order's
                // innerID (0 when there is no order). It signals with a snackbar and a sound.
                if (interactor.getRowExistByOrderIDAndBarcode(orderActivity.order?.innerID
                                ?: 0,
                                barcodeArgs.barcode)) {
                    Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                    SoundInstruments.getInstance().play(SoundType.UnknownBC)
                    return
                }
                // Если считали КиЗ
                // - Ищем по ЕАН
                // - - Если найден, то добавляем, иначе показываем диалог для считывания ЕАН соответствующей позиции
                val artChars = getArtCharsByBarcode(kiz.ean)
                // Candidates come from the KM's EAN. A candidate whose name contains the Kiz MRC
                // string wins, and the first match is added with its coef, or 1.0 when there is
                // none. An empty MRC never matches. Without a match, several candidates open a
                // picker and a single one is added directly.
                if (artChars.isNotEmpty()) {
                    val list: List<ArtChar> = artChars.filter {
                        ("${it.name}").contains(kiz.getStringMrc()) && kiz.getStringMrc() != ""
                    }
                    if (list.isNotEmpty()) {
                        onSelectedToAddOrderPosition(list[0], list[0].coef ?: 1.0, barcodeArgs)
                    } else {
                        if (artChars.size > 1) {
                            showDialogSelectArtChar(artChars, barcodeArgs)
                        } else
                            onSelectedToAddOrderPosition(artChars[0], artChars[0].coef ?: 1.0, barcodeArgs)
                    }
                } else {
                    // Если свойства по ШК не найдены, то мы сохраняем КиЗ, который считали, а самим ШК заденим ЕАН вручную
                    scannedKM = barcodeArgs.barcode
                    // The KM is kept in scannedKM, and the dialog asks for the EAN that should
                    // identify the article.
                    showScanEanDialog()
                }

            } else {
                // Plain, non-marking barcode.
                val artChars = getArtCharsByBarcode(barcodeArgs.barcode)
                var unsertBarcode = BarcodeArgs(barcodeArgs.barcode)
                if (artChars.isNotEmpty()) {
                    // With a KM pending, the found EAN goes to scannedEan and the position is
                    // stored under the KM. Clearing scannedKM ends the pending sequence.
                    if (scannedKM != "") {
                        // Если ранее считали КиЗ, то
                        scannedEan = barcodeArgs.barcode
                        unsertBarcode = BarcodeArgs(scannedKM)
                        scannedKM = ""
                    }
                    if (artChars.size > 1) {
                        showDialogSelectArtChar(artChars, unsertBarcode)
                    } else
                        onSelectedToAddOrderPosition(artChars[0], artChars[0].coef
                                ?: 1.0, unsertBarcode)
                } else {
                    // No article found: the barcode is shown in a snackbar and a sound plays. If a
                    // KM was pending, the next scan goes through the retry branch.
                    Utils.showSnackbarWithDetails(getParentActivity(),
                            getString(R.string.res_error_barcode_not_found),
                            String.format(getString(R.string.res_art_char_not_found_by_barcode),
                                    barcodeArgs.barcode))
                    SoundInstruments.getInstance().play(SoundType.UnknownBC)
                    if (scannedKM != "") {
                        // Если ранее считали КиЗ, то
                        showEanDialogAgain = true
                    }
                }
            }
        } else {
            // The flag is reset first, and the EAN dialog reopens before this scan is processed.
            showEanDialogAgain = false
            //Если первая сканкерова не подошла, вызываем дилог еще раз
            showScanEanDialog()
            val marking = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
            if (marking != null) {
                val kiz = Kiz(marking.parseBarcode())
                val artChar = getArtCharByBarcode(kiz.ean)

                // Here the duplicate KM check runs through isKmAlreadyScanned with
                // orderActivity.orderInnerID, not through the row lookup of the first branch.
                if (interactor.isKmAlreadyScanned(orderActivity.orderInnerID, barcodeArgs.barcode)) {
                    Utils.showSnackbar(getString(R.string.res_action_km_already_scanned_in_doc))
                    SoundInstruments.getInstance().play(SoundType.UnknownBC)
                    return
                }
                if (artChar != null) {
                    // This path always adds quantity 1.0, whatever the article's coef.
                    onSelectedToAddOrderPosition(artChar, 1.0, barcodeArgs)
                    isShowEanDialog = false
                } else {
                    // Если свойства по ШК не найдены, то мы сохраняем КиЗ, который считали, а самим ШК заденим ЕАН вручную
                    scannedKM = barcodeArgs.barcode
                    showScanEanDialog()
                }

            } else {
                val artChar = getArtCharByBarcode(barcodeArgs.barcode)
                if (artChar != null) {
                    // The KM is stored as the position's barcode, but scannedEan is not set on
                    // this path. getOrderDetailsBarcodeByID therefore takes the article id from
                    // the KM's own EAN.
                    if (scannedKM != "") {
                        // Если ранее считали КиЗ, то
                        val unsertBarcode = BarcodeArgs(scannedKM)
                        scannedKM = ""
                        onSelectedToAddOrderPosition(artChar, artChar.coef
                                ?: 1.0, unsertBarcode)
                    } else
                        onSelectedToAddOrderPosition(artChar, artChar.coef ?: 1.0, barcodeArgs)
                } else {
                    Utils.showSnackbarWithDetails(getParentActivity(),
                            getString(R.string.res_error_barcode_not_found),
                            String.format(getString(R.string.res_art_char_not_found_by_barcode),
                                    barcodeArgs.barcode))
                    SoundInstruments.getInstance().play(SoundType.UnknownBC)
                    // Another failure keeps the retry branch armed for the next scan.
                    showEanDialogAgain = true
                }
            }
        }
    }

    // endregion

    // region Private Methods
    override fun updateContent() {
        // loadContent must run before setContent, because setContent reads the orderDetails and
        // sumToPay that loadContent has just written. Both run on the calling thread.
        pgSellerOrderItemsState.visibility = View.VISIBLE
        tvSellerOrderItemsState.visibility = View.VISIBLE
        rvSellerOrderItems.visibility = View.GONE
        tvSellerOrderItemsState.text = getString(R.string.res_state_get_order_items)
        loadContent()
        pgSellerOrderItemsState.visibility = View.GONE
        setContent()
    }

    /**
     * Диалог добавление нового номенклатурной позиции в заказ
     */
    private fun showDialogSelectArtChar(
            artChars: List<ArtChar>,
            barcodeArgs: BarcodeArgs
    ) {
        // A null name appears as an empty entry, and entry 0 is preselected. The chosen article is
        // added with its coef (1.0 when missing) and the same barcode that was scanned.
        try {
            val artCharNames = ArrayList<String>()
            for (artChar in artChars) {
                artCharNames.add(artChar.name ?: "")
            }
            val dialog = DMNewListDialog.createInstance(context,
                    getString(R.string.res_dialog_choice_artchar),
                    artCharNames.toTypedArray(),
                    0,
                    { _, position ->
                        onSelectedToAddOrderPosition(artChars[position],
                                artChars[position].coef ?: 1.0,
                                barcodeArgs)
                    },
                    false)
            with(dialog) {
                setCanceledOnTouchOutside(false)
                show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    override fun setContent() {
        try {
            // A null or empty list shows the empty-order message and hides both the list and the
            // bottom bar. The total is refreshed in every case.
            if (orderActivity.orderDetails.isNullOrEmpty()) {
                tvSellerOrderItemsState.visibility = View.VISIBLE
                rvSellerOrderItems.visibility = View.GONE
                llSellerOrderItemsBottomBar.visibility = View.GONE
                tvSellerOrderItemsState.text = getString(R.string.res_state_order_items_is_empty)
            } else {
                rvSellerOrderItems.visibility = View.VISIBLE
                llSellerOrderItemsBottomBar.visibility = View.VISIBLE
                tvSellerOrderItemsState.visibility = View.GONE
                mAdapter.updateList(rvSellerOrderItems, orderActivity.orderDetails!!)
            }
            updateUISumOfOrder()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_get_order_items), e.message)
        }
    }

    // endregion
    // region Implemented Methods
    override fun onSelectedToAddOrderPosition(
            artChar: ArtChar,
            qty: Double,
            barcode: BarcodeArgs?
    ) {
        // Uses the sale price when Utils.isPriceSale accepts the price, the regular price
        // otherwise, and 0.0 when the article has no price.
        val price = when (Utils.isPriceSale(artChar.price)) {
            true -> artChar.price?.priceSaleValue
            else -> artChar.price?.priceValue
        } ?: .0

        // A user allowed to change prices who adds a new article at a price of 0 or less gets the
        // price dialog instead. An article already in the list skips the dialog, because
        // addOrChangeItemCoroutine only raises its quantity and ignores the price.
        if ((Core.currentUser?.isCanChangePrice ?: false) && price <= .0
                && (orderActivity.orderDetails?.firstOrNull { it.artChar == artChar } == null)) {
            showDialogChangePrice(null, artChar, qty, price, barcode)
            return
        }
        // The list is reloaded only when the add reports true. A duplicate KM on a new row also
        // returns true.
        launch {
            val isUpdate = addOrChangeItemCoroutine(artChar, qty, price, barcode)
            if (isUpdate) {
                updateContent()
            }
        }
    }

    // endregion


    //###################   UI ########################################
	

    override fun onSelectedToAddOrderComplexPosition(orderDetailID: Int, complexArtCharServerID: Int, complexArtCharParentServerID: Int, qty: Double) {
        var result = false
        // A coroutine started just before onDestroy returns here without adding. The quantity is
        // narrowed to Float for the complex row.
        launch {
            if (isCoroutineCanceled) return@launch
            result = addOrChangeComplexItemCoroutine(orderDetailID, complexArtCharServerID, complexArtCharParentServerID, qty.toFloat())
            if (result) {
                updateContent()
            }
        }
    }

    override fun onBuyerCardChanged(buyerCard: BuyerCard) {
        // The total is read again from order.sumToPay, so any recalculation of the sum must happen
        // before this call.
        setUIBuyerCard(buyerCard)
        updateUISumOfOrder()
    }

    //####################  LISTENERS  ####################################
      
    
	//Onlick listener for listview
    override fun showListItemMenu(view: View, position: Int) {
        try {
            val orderDetailsTemp = orderActivity.orderDetails
            // position indexes the activity's current list, and a null list closes the menu
            // silently. The article is counted as marked when its isMarked value is greater than
            // 0.
            val orderDetail = if (orderDetailsTemp != null) orderDetailsTemp[position] else { return }
            val art = interactor.getArtByServerId(orderDetail.artChar.artServerID)
            val isArtMarked = (art?.isMarked ?: 0) > 0

            val popup = PopupMenu(parentActivity, view)
            popup.inflate(R.menu.popup_row_order_item)
            popup.gravity = Gravity.RIGHT
            
            // The change-price item is hidden unless the current user is explicitly allowed; a
            // null user counts as not allowed.
            if (Core.currentUser?.isCanChangePrice != true) {
                popup.menu.findItem(R.id.popupitem_order_in_list_change_price).isVisible = false
            }
           
    		// The change-KM item is forced visible for marked articles; otherwise its visibility
    		// comes from the menu resource.
    		if(isArtMarked){
                popup.menu.findItem(R.id.popupitem_order_in_list_change_km).isVisible = true
    		}
			
            //Добавляем возможность добавлять позицию полного таргетированного набора комплектов содержащихся в заказе, если такие есть
            popup.menu.findItem(R.id.popupitem_order_in_list_add_complex_artchar).setVisible(orderDetail.artChar.hasComplexArts)

            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    //Добавляем возможность добавлять позицию полного таргетированного набора комплектов содержащихся в заказе
                    R.id.popupitem_order_in_list_add_complex_artchar -> {
                        // The picker gets the parent article's serverID and this row's innerID, so
                        // a complex position chosen there can be attached to this row.
                        val intent = Intent(parentActivity, ActivityChoiceArtChar::class.java)
                        intent.putExtra(Core.INTENT_CURRENT_MODE, DMEnums.CurrentAppMode.SELLER)
                        intent.putExtra(Core.BUNDLE_COMPLEX_ARTCHAR_PARENT_ID, orderDetail.artChar.serverID)
                        intent.putExtra(Core.BUNDLE_ORDER_DETAIL_ID, orderDetail.innerID)
                        parentActivity.startActivityForResult(intent, Core.ACTIVITY_FOR_RESULT_CHOICE_COMPLEX_ART_CHAR)
                        true
                    }
                    R.id.popupitem_order_in_list_change_count -> {
                    	// When marked articles may be accepted without a KM, the dialog is limited
                    	// below by the number of KM barcodes already stored; for example, 3 stored
                    	// KMs give a minimum of 3. Otherwise a marked row opens the scan screen
                    	// and an unmarked row gets a plain quantity dialog.
                    	if(Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM){
							val barcodesFullQty = interactor.getOrderDetailBarcodesQty(orderDetail.innerID)
							//Отображаем диалог изменения количества с ограничением на минимальное количество
							showChangeCountItemDialog(orderDetail, barcodesFullQty)
                        }
                        else{ //Иначе только вариант либо в ручную ввести новое значение, либо сканировать каждый раз КМ
                            if (isArtMarked) {
								FragmentOrderScanMarkedDetails.open(parentActivity, orderDetail.innerID, null, orderDetail.artChar)
                            } else {
                                //Отображаем диалог изменения количества
                                showChangeCountItemDialog(orderDetail)
                            }
                        }
                        true
                    }
					R.id.popupitem_order_in_list_change_km -> {
						FragmentOrderScanMarkedDetails.open(parentActivity, orderDetail.innerID, null, orderDetail.artChar)
						true

					}
                    R.id.popupitem_order_in_list_change_price -> {
                        // Passes the row itself, so showDialogChangePrice takes its existing-row
                        // path.
                        showDialogChangePrice(orderDetail, null, orderDetail.qty, orderDetail.price, null)
                        true
                    }
                    R.id.popupitem_order_in_list_delete -> {
						//Удалить позицию
                        showDeleteItemDialog(orderDetail)
                        true
                    }
                    R.id.popupitem_order_in_list_show_artchar_card -> {
						// Opens the article card read-only, in seller mode.
						SellerFragmentViewArt.open(parentActivity, orderDetail.artChar.artServerID, orderDetail.artChar.serverID, DMEnums.ViewArtsType.ReadOnly, DMEnums.CurrentAppMode.SELLER)
						true
                    }

                    else -> false
                }
            }
            popup.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    //Onlick listener for listview
    private fun showListComplexItemMenu(view: View, orderDetail: OrderDetail, position: Int) {
        try {
            val popup = PopupMenu(parentActivity, view)
            popup.inflate(R.menu.popup_row_order_complex_item)
            popup.gravity = Gravity.RIGHT

            // The complex detail is read by position when the item is clicked, not when the menu
            // is built.
            popup.setOnMenuItemClickListener { item ->
                val complexSelectedItem = orderDetail.complexDetails[position]

                when (item.itemId) {
                    R.id.popupitem_order_complex_in_list_delete -> {
                        showDeleteComplexItemDialog(complexSelectedItem)
                        true
                    }

                    else -> false
                }
            }
            popup.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    private fun showScanEanDialog() {
        try {
            val caption = getString(R.string.res_dialog_scan_ean_barcode)
            val neutralButtonText = getString(R.string.res_action_scan_bc)
            // The keyboard is kept hidden because a barcode is expected. Typed text goes through
            // orderActivity.onBarcodeScanned, not straight into this fragment. The neutral button
            // opens the photo scanner, whose result returns through onActivityResult to
            // onBarcodeScanned.
            val dialog = DMInputTextDialog.newInstance(caption, null, "", neutralButtonText)
            dialog.setShowKeyboard(false)

            dialog.setOnDialogInputTextListener { newText, _ ->
                orderActivity.onBarcodeScanned(BarcodeArgs(newText!!))
            }
            dialog.setNeutralButtonClick { dialogInterface, i -> DMPhotoScanner.Open(parentActivity, Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE) }
            dialog.show(fragmentManager, "DIALOG_EDIT_USERNAME")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    private fun showDeleteItemDialog(orderDetail: OrderDetail) {
        try {
            val caption = getString(R.string.res_warning)
            val message = getString(R.string.res_dialog_order_item_delete)
            // The article name is formatted into the message. A positive answer launches
            // deleteItem; a negative one only dismisses the dialog.
            val dialog = DMYesNoDialog.newInstance(
                caption, String.format(message, orderDetail.artChar.name))
            dialog.setPositiveButtonClick { dialogInterface1, i -> launch { deleteItem(orderDetail) }  }
            dialog.setNegativeButtonClick { dialogInterface, i -> dialogInterface.dismiss() }
			dialog.show(fragmentManager, "CHANGE_REMOVE_POSITON_DIALOG")

        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }

    }

    private fun showDeleteComplexItemDialog(orderComplexDetail: OrderComplexDetail) {
        try {
            val caption = getString(R.string.res_warning)
            val message = getString(R.string.res_dialog_order_complex_item_delete)
            // The name comes through a null-safe chain, and String.format writes the text "null"
            // when any link is missing. It shares its tag with the row delete dialog.
            val dialog = DMYesNoDialog.newInstance(
                caption, String.format(message, orderComplexDetail.complexArtChar?.artChar?.name))
            dialog.setPositiveButtonClick { dialogInterface1, i -> launch { deleteComplexItem(orderComplexDetail) }  }
            dialog.setNegativeButtonClick { dialogInterface, i -> dialogInterface.dismiss() }
			dialog.show(fragmentManager, "CHANGE_REMOVE_POSITON_DIALOG")

        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }

    }
	

	private fun showDialogChangePrice(detail: OrderDetail?, artChar: ArtChar?, qty: Double, price: Double, barcodeArgs: BarcodeArgs?) {
		try {
            // result is one shared holder handed to whichever path runs. Without an existing row,
            // the new article's price goes to changePrice together with the article, quantity and
            // barcode; otherwise ChangePriceUpdate changes the row.
            val result = Ref.BooleanRef()
            var isSingleMode = false;
            if(detail == null){
                isSingleMode = true;
            }
			val dialogNew = DMInputCashDialog.newInstance(price.toFloat());
			dialogNew.setOnPriceChangedListener{ newValue: Double, oldValue: Double ->
                if(isSingleMode) {
                    launch{ changePrice(result, artChar, qty, newValue, barcodeArgs) }
                }
				else{
					launch { ChangePriceUpdate(this@FragmentOrderDetails, result, detail, newValue).run() }
				}

			}
			dialogNew.show(parentActivity.supportFragmentManager, "CHANGE_PRICE_POSITON_DIALOG");
		} catch (ex: Exception) {
			ex.printStackTrace()
			Utils.showError(getString(R.string.res_error_show_menu), ex.message)
		}
	}

	private fun showChangeCountItemDialog(orderDetail: OrderDetail) {
		try {
			// Variant without a lower limit; the new quantity goes to changeCountItem.
			val changeCountDialog = DMChangeCountOrderItemDialog.newInstance(orderDetail)
			changeCountDialog.setDialogChangeCountOrderItemListener { detail, value -> launch { changeCountItem(detail, value) } }
			changeCountDialog.show(parentActivity.supportFragmentManager, "CHANGE_COUNT_POSITON_DIALOG")

		} catch (ex: Exception) {
			ex.printStackTrace()
			Utils.showError(getString(R.string.res_error_show_menu), ex.message)
		}
	}

    /**
     * showChangeCountItemDialog - диалог изменения кол-ва позиции в заказе.
     * @param orderDetail - позиция заказа.
     */
    private fun showChangeCountItemDialog(orderDetail: OrderDetail, minQty: Int){
        try {
            // Variant with a lower limit; minQty is passed to changeCountItemWithMin together with
            // the entered value.
            val changeCountDialog : DMChangeCountOrderItemDialog = DMChangeCountOrderItemDialog.newInstance(orderDetail)
            //обработчик изменения кол-ва позиции
            changeCountDialog.setDialogChangeCountOrderItemListener ({ orderDetail, result ->
                launch {
                    changeCountItemWithMin(orderDetail, minQty, result)
                }
            })
            changeCountDialog.show(parentActivity.getSupportFragmentManager(), "CHANGE_COUNT_POSITON_DIALOG")
        }
        catch (ex: Exception){
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    private fun showBuyerCardDialog(){
        try {
            val text = getString(R.string.res_dialog_enter_buyer_card)
            // The order is force-unwrapped here. An existing card prefills its barcode, and
            // entered text goes to orderActivity.onBuyerCardScanned. The neutral button opens the
            // photo scanner with the buyer-card request code.
            val barcode = if (orderActivity.order!!.buyerCard != null)
                orderActivity.order?.buyerCard?.barcode else ""
            val neutralButtonText = getString(R.string.res_action_scan_bc)
            val dialog = DMInputTextDialog.newInstance(text, null, barcode, neutralButtonText)
            dialog.setOnDialogInputTextListener { cardBarcode: String?, _: String? ->
                orderActivity.onBuyerCardScanned(cardBarcode);
            }
            dialog.setNeutralButtonClick({ dialog, which->
                DMPhotoScanner.Open(parentActivity,
                    Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BUYER_CARD)
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT_USERNAME")
        }
        catch (ex: java.lang.Exception){
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    /**
     * showCantDeleteScanedItems - диалог с сообщением о запрете удаления позиций с признаком КМ.
     */
    internal fun showCantDeleteScanedItems() {
        // Only the positive button is labelled, and it closes the dialog.
        val yesNoDialog = DMYesNoDialog.newInstance(null, "Удаление позиций с КМ необходимо произвести вручную", "Ок", null)
        yesNoDialog.setPositiveButtonClick({ dialog: DialogInterface?, which: Int -> yesNoDialog.dismiss() })
        yesNoDialog.show(fragmentManager!!, "DIALOG_CANT_DELETE_KM_ITEMS")
    }

    /**
     * createOrderRefund - создает возврат из текущего (продажи).
     */
    private fun createOrderRefund() {
        // Nothing is created when checkRefundAvailable fails. Otherwise createOrderRefundResult
        // runs on the IO dispatcher; a non-null refund opens in USUALL mode and this order screen
        // is closed.
        if(checkRefundAvailable(orderActivity.order))
        {
            this.launch {
                val refund = withContext(Dispatchers.IO){ createOrderRefundResult() }
                refund?.let {
                    ActivityOrderRefund.open(activity as DMBaseFragmentActivity, it.innerID, DMEnums.SellerOrderViewMode.USUALL)
                    orderActivity.finish()
                }
            }
        }
        else{
            Utils.showError(getString(R.string.order_cant_create_refund))
        }
    }

    internal fun showCheckout(){
        // The checks run in a fixed order and only the first one that fails reports: a selected
        // KKM, a pay terminal for any non-cash type, a configured KKM, notification data, then the
        // comment in USUALL mode. The order is force-unwrapped when its pay type is checked.
        if (DM_KKM.getCurrentKKM() == null) {
            Utils.showError(getString(R.string.res_kkm_terminal_no_selected))
        }
        else{
            if (orderActivity.order!!.typePay != DMEnums.TypePay.CASH && DM_PAY_TERMINAL.getCurrentPayTerminal() == null) {
                Utils.showError(getString(R.string.res_pay_terminal_no_selected))
            }
            else{
                val currentKKM = DM_KKM.getCurrentKKM()
                //если ККМ не настроена
                if (currentKKM != null && !currentKKM.isKKMConfigured()) {
                    showConfigureKKMDialog()
                }
                else{
                    if(isNotificationDataFilled()){
                        if (orderActivity.mode == DMEnums.SellerOrderViewMode.USUALL) {
                            if(isCommentFilled()){
                                // The start of checkout is logged with the order number before the
                                // checkout fragment is pushed.
                                LogManager.writeLogIfNeed(LogTag.CHECKOUT, "Start checkout order.number=${orderActivity.order?.number}")
                                parentActivity.setFragment(
                                    SellerFragmentOrderCheckout(), null, null, true)
                            }
                            else{
                                showDialogEnterComment(true)
                            }
                        }
                        else{
                            if (orderActivity.mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED) {
                                // In SHOW_UNLOADED the same checks lead to creating a refund
                                // instead of checking out.
                                createOrderRefund()
                            }
                        }
                    }
                    else {
                        requestNotificationData()
                    }
                }
            }
        }
    }

    /**
     * isCommentFilled - проверяет заполнен ли комментарий к заказу, в случае если стоит установка Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT.
     */
    private fun isCommentFilled(): Boolean {
        // Always true unless the setting requires a comment; then a null or empty comment makes it
        // false.
        var res = true
        if(Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT){
            res = !Utils.nullOrEmpty(orderActivity.order?.comment)
        }
        return res
    }

    private fun isNotificationDataFilled(): Boolean {
        // The data is checked only when the setting asks for it or the KKM requires a
        // notification. NOT fails, EMAIL without an email fails, and SMS without a phone fails;
        // for example, EMAIL with an empty email gives false. A null order matches none of these
        // cases and passes.
        var res = true
        val currentKKM = DM_KKM.getCurrentKKM()
        if(Settings.REQUEST_USER_DATA_ON_CHECKOUT || (currentKKM != null && currentKKM.isNotificationRequired())){
            if (orderActivity.order?.clientNotificationType == DMEnums.ClientNotificationType.NOT) {
                res = false
            }
            else{
                if(orderActivity.order?.clientNotificationType == DMEnums.ClientNotificationType.EMAIL &&
                    Utils.nullOrEmpty(orderActivity.order?.email)){
                    res = false
                }
                else{
                    if(orderActivity.order?.clientNotificationType == DMEnums.ClientNotificationType.SMS &&
                        Utils.nullOrEmpty(orderActivity.order?.phoneToNotification)){
                        res = false
                    }
                }
            }
        }
        return res
    }

    /**
     * requestNotificationData - запрос данных для уведомления покупателя.
     */
    private fun requestNotificationData() {
        // Asks for what isNotificationDataFilled found missing: the type when NOT, the email for
        // EMAIL, the phone for SMS. Each dialog is opened in checkout mode.
        if (orderActivity.order?.clientNotificationType == DMEnums.ClientNotificationType.NOT) {
            showDialogSelectNotificationType(true)
        }
        else{
            if(orderActivity.order?.clientNotificationType == DMEnums.ClientNotificationType.EMAIL){
                showDialogEnterEmail(true)
            }
            else{
                if(orderActivity.order?.clientNotificationType == DMEnums.ClientNotificationType.SMS){
                    showDialogEnterPhoneNumber(true)
                }
            }
        }
    }

    /**
     * updateUISumOfOrder - обновляет UI суммы документа.
     */
    private fun updateUISumOfOrder() {
        try {
            val sumToPay = orderActivity.order?.sumToPay ?: 0.0
            val stringSumOfOrder = String.format(getString(R.string.res_sum_of_order_value), Utils.formatDouble(sumToPay))
            tvSellerOrderItemsTotalSum.text = stringSumOfOrder
            // Checkout is visible only when the sum is above 0 and the order is not read-only. In
            // SHOW_UNLOADED it also needs a refundable article and a pay type other than PREPAY.
            // Example: an unloaded cash order with sum 1200 and 2 refundable articles shows the
            // button; the same order paid as PREPAY hides it.
            var isAvailableCheckout = (sumToPay > 0 && !orderActivity.isReadOnly)
            if(orderActivity.mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED &&
                orderActivity.qtyArtsForRefund <= 0){
                isAvailableCheckout = false
            }
            if(orderActivity.mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED &&
                orderActivity.order!!.typePay == DMEnums.TypePay.PREPAY){
                isAvailableCheckout = false
            }
            btnSellerOrderItemsCheckout.visibility = if (isAvailableCheckout){View.VISIBLE} else View.GONE
        }
        catch (ex: Exception){
            Utils.showError(getString(R.string.res_error_get_sum_of_order), ex.message)
        }
    }

    /**
     * loadContent - загрузка позиций заказа из БД и формирование списка для отображения.
     */
    private fun loadContent(): ArrayList<OrderDetail>? {
        return try {
            // Writes the rows and the recalculated sumToPay onto the activity. On failure it shows
            // an error, returns null and leaves the previous rows in place; updateContent ignores
            // the return value.
            val products = interactor.getOrderDetailList(orderActivity.orderInnerID)
            orderActivity.orderDetails = products
            orderActivity.order?.sumToPay = orderActivity.calculateTotalSumOfOrder()
            products
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error), ex.message)
            null
        }
    }

    /**
     * deletePositionCoroutine - удаляет позицию заказа из БД.
     * @param innerID - идентификатор строки позиции заказа.
     */
    internal suspend fun deletePositionCoroutine(innerID: Int): Boolean {
        // The wait dialog is shown on the calling thread, and the lookup and removal run on the IO
        // dispatcher. The sync entry is queued before the row is removed and uses serverID when
        // positive, or innerID otherwise; for example, a row with serverID 0 and innerID 12 is
        // queued as 12.
        showWaiting(null, getString(R.string.res_state_delete_order_item),
            getString(R.string.res_cancel), "REMOVE_POSITON_DIALOG");
        return withContext(Dispatchers.IO){
            try {
                val orderDetail = interactor.getOrderDetailByRowID(innerID)
                if(!Settings.USE_DEMO_DB){
                    interactor.insertSyncStack(SQLiteDB.TABLE_OrderDetails, DMEnums.SyncStackOperations.DELETE, "",
                        if(orderDetail.serverID > 0) orderDetail.serverID else orderDetail.innerID)
                }
                interactor.removeOrderDetail(orderDetail)
            }
            catch (ex: java.lang.Exception){
                ex.printStackTrace()
                Utils.showError(getString(R.string.res_error), ex.message)
                false
            }
        }
    }
    /**
     * getOrderDetailsBarcodeByID - парсит баркод и возвращает объект OrderDetailsBarcode
     * @param orderDetailID - идентификатор позиции заказа
     */
    internal fun getOrderDetailsBarcodeByID(barcodeArgs: BarcodeArgs?, orderDetailID: Int): OrderDetailsBarcode?{
        // Returns null without barcode arguments or when the barcode is not a marking code. The
        // article id comes from a pending scannedEan, which is then cleared, or else from the KM's
        // EAN; it is 0 when no article matches. The GS1 field is parsed from the raw barcode.
        if(barcodeArgs != null) {
            val kizInstance = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
            kizInstance?.let {
                val kizParsed = Kiz(kizInstance.parseBarcode())
                return if (this@FragmentOrderDetails.scannedEan != ""){
                    val artChar = interactor.getArtCharByBarcode(this@FragmentOrderDetails.scannedEan)
                    this@FragmentOrderDetails.scannedEan = ""
                    OrderDetailsBarcode(innerID = 0, serverID = 0, orderDetails_ID = orderDetailID, artChar_ID = artChar?.serverID ?: 0, barcodeRaw = barcodeArgs.barcodeRaw, barcodeFull = barcodeArgs.barcode, barcodeKiz = kizParsed.fullBarcode, barcodeGs1 = parseGs1TagsFromBarcode(barcodeArgs.barcodeRaw))
                } else{
                    val artChar = interactor.getArtCharByBarcode(kizParsed.ean)
                    OrderDetailsBarcode(innerID = 0, serverID = 0, orderDetails_ID = orderDetailID, artChar_ID = artChar?.serverID ?: 0, barcodeRaw = barcodeArgs.barcodeRaw, barcodeFull = barcodeArgs.barcode, barcodeKiz = kizParsed.fullBarcode, barcodeGs1 = parseGs1TagsFromBarcode(barcodeArgs.barcodeRaw))
                }
            }
        }
        return null
    }

    /**
     * Добавляет или изменяет количество позиции в заказе.
     * @param [artChar] Артикул
     * @param [qty] Количество добавляемое к позиции
     * @param [price] Цена
     * @param [barcodeArgs] Аргументы ШК
     * @return false при ошибке.
     */
    internal suspend fun addOrChangeItemCoroutine(
        artChar: ArtChar,
        qty: Double,
        price: Double,
        barcodeArgs: BarcodeArgs?
    ): Boolean {

        // Shows the wait dialog, then either raises the quantity of the matching row or inserts a
        // new one. Marking rules decide whether the KM is stored, whether the scan screen opens
        // and whether the quantity changes.
        showWaiting(
            null,
            getString(R.string.res_state_add_order_item),
            getString(R.string.res_cancel),
            ADD_ORDER_ITEM_DIALOG
        )

        // The article is looked up once; isMarked greater than 0 selects the marking paths below.
        val art = interactor.getArtByServerId(artChar.artServerID)

        try {
            // A row matches when it is in the same order and has the same article characteristic
            // serverID.
            var orderDetail: OrderDetail? =
                interactor.getOrderDetailByArtCharID(
                    orderActivity.order?.innerID ?: 0,
                    artChar.serverID
                )

            // Если такая позиция уже есть в списке то просто увеличим ей кол-во
            if (orderDetail != null) {
                var rowExists = false

                // A KM already stored on this row leaves the quantity unchanged and skips the
                // OrderDetails sync entry, but the quantity is still written below and its result
                // returned.
                if ((art?.isMarked ?: 0) > 0) {
                    if (barcodeArgs != null) {
                        val markingInstance =
                            MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)

                        if (markingInstance != null) {
                            rowExists = withContext(Dispatchers.IO) {
                                interactor.getRowExistByOrderDetailAndBarcode(
                                    orderDetail.innerID,
                                    barcodeArgs.barcode
                                )
                            }

                            if (rowExists) {
                                Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                                SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
                            } else {
                                val orderDetailsBarcode = withContext(Dispatchers.IO) {
                                    getOrderDetailsBarcodeByID(barcodeArgs, orderDetail.innerID)
                                }

                                // The quantity grows by qty, and the barcode row's coef records
                                // that same step. Example: a row at 2 with qty 1 becomes 3, and
                                // its new barcode row has coef 1.
                                orderDetail.qty += qty

                                if (orderDetailsBarcode != null) {

                                    orderDetailsBarcode.coef = qty

                                    interactor.insertOrUpdateOrderDetailBarcode(orderDetailsBarcode)

                                    if (!Settings.USE_DEMO_DB) {
                                        interactor.insertSyncStack(
                                            SQLiteDB.TABLE_OrderDetailsBarcode,
                                            DMEnums.SyncStackOperations.INSERT,
                                            "",
                                            orderDetailsBarcode.orderDetails_ID
                                        )
                                    }
                                }
                            }
                        } else {
                            // A marked article scanned with a non-marking barcode opens the scan
                            // screen; the quantity here stays as it was.
                            FragmentOrderScanMarkedDetails.open(
                                parentActivity, orderDetail.innerID,
                                barcodeArgs, artChar
                            )
                        }
                    } else {
                        // Пытаемся обеспечить блокировку если включена
                        if (!Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM) {
                            // A marked article added without any barcode needs the scan screen
                            // when KMs are required. Otherwise the quantity is raised without a
                            // KM.
                            FragmentOrderScanMarkedDetails.open(
                                parentActivity, orderDetail.innerID, barcodeArgs,
                                artChar
                            )
                        } else {
                            orderDetail.qty += qty
                        }
                    }
                } else {
                    // Если марвировка не нужна тогда вносим кол-во как обычно
                    orderDetail.qty += qty
                }

                // Queued before the quantity is written, by the row's innerID.
                if (!Settings.USE_DEMO_DB && !rowExists) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderDetails,
                        DMEnums.SyncStackOperations.UPDATE,
                        "",
                        orderDetail.innerID
                    )
                }

                // The return value is the result of writing the quantity.
                return withContext(Dispatchers.IO) {
                    interactor.updateOrderDetailQty(orderDetail.innerID, orderDetail.qty)
                }

            } else {

                // A new row takes the given quantity and price and belongs to the current order,
                // or to 0 when there is none.
                orderDetail = OrderDetail()

                orderDetail.qty = qty
                orderDetail.price = price
                orderDetail.artChar = artChar
                orderDetail.orderInnerID = orderActivity.order?.innerID ?: 0

                if (interactor.insertOrderDetail(orderDetail)) {

                    // The new row's id is taken as the table's last autoincrement value, read
                    // right after the insert.
                    val orderDetails_ID = SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderDetails)

                    if ((art?.isMarked ?: 0) > 0) {
                        if (barcodeArgs != null) {
                            val markingInstance =
                                MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)

                            if (markingInstance != null) {
                                val rowExists = withContext(Dispatchers.IO) {
                                    interactor.getRowExistByOrderDetailAndBarcode(
                                        orderDetails_ID,
                                        barcodeArgs.barcode
                                    )
                                }

                                // A KM already on the new row returns true here, before the
                                // OrderDetails sync entry at the end is queued.
                                if (rowExists) {
                                    Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                                    SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
                                    return true
                                }

                                val orderDetailsBarcode =
                                    getOrderDetailsBarcodeByID(barcodeArgs, orderDetails_ID)

                                if (orderDetailsBarcode != null) {
                                    orderDetailsBarcode.coef = qty
                                    interactor.insertOrUpdateOrderDetailBarcode(orderDetailsBarcode)

                                    if (!Settings.USE_DEMO_DB) {
                                        interactor.insertSyncStack(
                                            SQLiteDB.TABLE_OrderDetailsBarcode,
                                            DMEnums.SyncStackOperations.INSERT,
                                            "",
                                            orderDetailsBarcode.orderDetails_ID
                                        )
                                    }
                                }

                            } else {
                                // Обнуляем блокировку, иначе не дайм сканить км
                                interactor.updateOrderDetailQty(orderDetails_ID, 0.0)

                                // Пытаемся обеспечить блокировку если включена
                                FragmentOrderScanMarkedDetails.open(
                                    parentActivity, orderDetails_ID, barcodeArgs,
                                    artChar
                                )
                            }
                        } else {
                            // Пытаемся обеспечить блокировку если включена
                            if (!Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM) {
                                // Обнуляем блокировку, иначе не дайм сканить км
                                interactor.updateOrderDetailQty(orderDetails_ID, 0.0)

                                // Пытаемся обеспечить блокировку если включена
                                FragmentOrderScanMarkedDetails.open(
                                    parentActivity, orderDetails_ID, barcodeArgs,
                                    artChar
                                )
                            }
                        }
                    }

                    // Queued for every inserted row that reaches this point, including rows whose
                    // quantity was set to 0 for the scan screen.
                    if (!Settings.USE_DEMO_DB)
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_OrderDetails,
                            DMEnums.SyncStackOperations.INSERT,
                            "",
                            orderDetails_ID
                        )
                }
            }
        } catch (ex: Exception) {
            // Any exception shows an error and returns false. An insertOrderDetail that returns
            // false skips everything else and still returns true.
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error), ex.message)
            return false
        }

        return true
    }

    private suspend fun addOrChangeComplexItemCoroutine(
        orderDetailID: Int = 0,
        complexArtCharServerID: Int = 0,
        complexArtCharParentServerID: Int = 0,
        qty: Float = 0F,
    ): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_add_order_complex_item),
            getString(R.string.res_cancel),
            ADD_ORDER_ITEM_DIALOG,
        )

        // Отлавливаем любые ошибки
        try {
            // 2. Получаем из указанного комплекта указанную компоненту
            // которая уникально определяется parentServerID и serverID
            val complexArtChar = interactor.getComplexArtCharById(
                complexArtCharServerID,
                complexArtCharParentServerID,
            )
            // An unknown component returns false before anything is written.
            if (complexArtChar == null) {
                return withContext(Dispatchers.IO) { false }
            }
            // 3. Находим локальную строку с текущей позицией в текущем документе.
            var localOrderComplexDetail = interactor
                .getOrderComplexDetailByArtCharID(orderDetailID, complexArtChar.serverID)
            // 4. Если данных текущей компоненты не существует в комплектации текущего документа
            // то добавляем в список локальных данных документа новую строку с указанными в
            // параметрах данными...
            if (localOrderComplexDetail == null) {
                // A new complex row takes the quantity, the component and the parent row id. The
                // sync entry uses the table's last autoincrement id, and true is returned even
                // when the insert fails.
                localOrderComplexDetail = OrderComplexDetail()
                    .apply {
                        this.qty = qty
                        this.complexArtChar = complexArtChar
                        this.orderDetail_ID = orderDetailID
                    }
                if (interactor.insertOrderComplexDetail(localOrderComplexDetail)) {
                    if (!Settings.USE_DEMO_DB) {
                        interactor.insertSyncStack(
                            SQLiteDB.TABLE_OrderComplexDetails,
                            DMEnums.SyncStackOperations.INSERT,
                            "",
                            SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderComplexDetails),
                        )
                    }
                }
                return withContext(Dispatchers.IO) { true }
            }
            // 5. Если данные текущей строки существуют, значит просто добавляем
            // к их количеству введенное в параметрах.
            localOrderComplexDetail.qty += qty
            // An existing complex row has its quantity raised by qty, an UPDATE sync entry queued,
            // and the changed quantity saved; the save's result is returned.
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderComplexDetails,
                    DMEnums.SyncStackOperations.UPDATE,
                    "",
                    localOrderComplexDetail.innerID,
                )
            }
            // Сохраняем измененное количество в базе
            return withContext(Dispatchers.IO) { interactor.changeQtyOrderComplexDetail(localOrderComplexDetail) }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error), e.message)
            return withContext(Dispatchers.IO) { false }
        }
    }

    suspend fun changePriceCoroutine(
        orderDetail: OrderDetail,
        price: Double,
    ): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_change_price_order_item),
            getString(R.string.res_cancel),
            CHANGE_PRICE,
        )

        // The wait dialog is shown on the calling thread, and the write runs on the IO dispatcher.
        return withContext(Dispatchers.IO) { changePriceOnIo(orderDetail, price) }
    }

    suspend fun changeQtyCoroutine(
        orderDetail: OrderDetail,
        qty: Double,
    ): Boolean {
        // Unlike the price change, shows no wait dialog before the IO write.
        return withContext(Dispatchers.IO) { changeQtyOnIo(orderDetail, qty) }
    }

    suspend fun updateOrderDocStatusCoroutine(docStatus: DocStatus?): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_DOC_STATUS_DIALOG,
        )

        return withContext(Dispatchers.IO) {
            try {
                // The activity persists the status first. The in-memory status is replaced whether
                // or not that succeeded; an exception returns false and leaves it unchanged.
                val success = orderActivity.updateDocStatus(docStatus)
                orderActivity.order?.docStatus = docStatus
                success
            } catch (e: Exception) {
                Utils.showError(getString(R.string.res_error), e.message)
                false
            }
        }
    }

    suspend fun updateOrderPayStatusCoroutine(payStatus: PayStatus?): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_PAY_STATUS_DIALOG,
        )

        return withContext(Dispatchers.IO) {
            try {
                // Same sequence as the document status: persist through the activity, then replace
                // the in-memory value, with false on an exception.
                val success = orderActivity.updatePayStatus(payStatus)
                orderActivity.order?.payStatus = payStatus
                success
            } catch (e: Exception) {
                Utils.showError(getString(R.string.res_error), e.message)
                false
            }
        }
    }

    /**
     * Not a suspend function, so it runs on the caller's thread. The order is changed in memory,
     * then saved, then a sync entry naming the notification-type column is queued. No order
     * returns false.
     */
    fun updateClientNotificationTypeCoroutine(clientNotificationType: DMEnums.ClientNotificationType): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_PAY_STATUS_DIALOG,
        )

        try {
            orderActivity.order?.clientNotificationType = clientNotificationType
            interactor.updateOrderClientNotificationType(orderActivity.order ?: return false)
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_CLIENT_NOTIFICATION_TYPE,
                    orderActivity.order?.innerID ?: return false,
                )
            }
            return true
        } catch (e: Exception) {
            Utils.showError(getString(R.string.res_error), e.message)
        }
        return false
    }

    fun updateOrderTypePay(typePay: DMEnums.TypePay): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_INFO_DIALOG,
        )
        return try {
            // The in-memory type changes and the sync entry is queued before the database write,
            // so both stand even when updateOrderTypePay returns false. The result is that call's
            // return value.
            orderActivity.order?.typePay = typePay
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_TYPE_PAY,
                    orderActivity.order?.innerID ?: return false,
                )
            }
            interactor.updateOrderTypePay(
                typePay,
                orderActivity.order ?: return false,
            )
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun updateOrderEmail(value: String): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_INFO_DIALOG,
        )
        return try {
            // Memory first, then database, then a sync entry naming the email column. No order
            // returns false through the elvis; otherwise the result is true unless something
            // throws, and the value returned by the save is not checked.
            orderActivity.order?.email = value
            interactor.updateOrderEmail(orderActivity.order ?: return false)
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_EMAIL,
                    orderActivity.order?.innerID ?: return false,
                )
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun updateOrderPartner(partner: Partner?): Boolean {
        // 1. Показываем диалог ожидания.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_INFO_DIALOG,
        )
        return try {
            // Same sequence as the email update, with the partner column in the sync entry; a null
            // partner is written as it is.
            orderActivity.order?.partner = partner
            interactor.updateOrderPartner(orderActivity.order ?: return false)
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_PARTNER,
                    orderActivity.order?.innerID ?: return false,
                )
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    /**
     * This two-argument variant does nothing. Scans and pickers in this class add rows through the
     * three-argument version.
     */
    override fun onSelectedToAddOrderPosition(mChar: ArtChar, mQty: Double) {
    }

    //<editor-fold desc="Update data">
    fun updateOrderComment(value: String): Boolean {
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_INFO_DIALOG
        )
        // Same memory, database and sync sequence as the email update, with the comment column.
        // result turns false only when an exception is thrown.
        var result = true
        try {
            orderActivity.order?.comment = value
            interactor.updateComment(
                orderActivity.order ?: return false
            )

            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_COMMENT, orderActivity.order?.innerID ?: return false
                )
            }
        } catch (e: Exception) {
            result = false
            e.printStackTrace()
        }

        return result
    }

    fun updateOrderAddress(value: String): Boolean {
        // Same sequence with the address column, but its wait dialog uses the literal tag
        // "UpdateOrderAddress" rather than the shared info tag.
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            "UpdateOrderAddress"
        )
        var result = true
        try {
            orderActivity.order?.address = value
            interactor.updateAddress(
                orderActivity.order ?: return false
            )

            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_ADDRESS, orderActivity.order?.innerID ?: return false
                )
            }
        } catch (e: Exception) {
            result = false
            e.printStackTrace()
        }

        return result
    }

    fun updateOrderPhoneNumber(value: String): Boolean {
        showWaiting(
            null,
            getString(R.string.res_state_updating),
            getString(R.string.res_cancel),
            UPDATE_ORDER_INFO_DIALOG
        )
        // Same sequence with the phone column. The value is stored exactly as passed in, without
        // the display formatting used by setUIPhoneNumber.
        var result = true
        try {
            orderActivity.order?.phoneToNotification = value
            interactor.updatePhone(
                orderActivity.order ?: return false
            )

            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_Orders,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_PHONE, orderActivity.order?.innerID ?: return false
                )
            }
        } catch (e: Exception) {
            result = false
            e.printStackTrace()
        }

        return result
    }
    //</editor-fold>

    //<editor-fold desc="Helpers">

    private fun getArtCharByBarcode(barcode: String): ArtChar? {
        // Errors are swallowed and give null, so callers treat a failed lookup the same as an
        // unknown barcode.
        showWaiting(
            null,
            getString(R.string.res_state_search_art),
            getString(R.string.res_cancel),
            "SearchArtByBarcodeDialog"
        )

        var mChar: ArtChar? = null
        try {
            mChar = interactor.getArtCharByBarcode(barcode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mChar
    }

    private fun getArtCharsByBarcode(barcode: String): List<ArtChar> {
        showWaiting(
            null,
            getString(R.string.res_state_search_art),
            getString(R.string.res_cancel),
            "SearchArtByBarcodeDialog"
        )

        // Errors give an empty list, which onBarcodeScanned reports as barcode not found.
        return try {
            interactor.getArtCharsByBarcode(barcode)

        } catch (e: Exception) {
            e.printStackTrace()
            mutableListOf()
        }
    }

    //</editor-fold>

    //<editor-fold desc="Order settings">
    fun createRefund(): OrderRefund? {
        // Copies the order's partner, contacts and fiscal tags onto a new refund. The pay type is
        // taken from the payments when getTypePayByPayments is not -1, and from the order
        // otherwise; for example, payments all of type 4 give TypePay.getById(4). Any error shows
        // a message and returns null.
        showWaiting(
            null,
            getString(R.string.res_state_creating_refund),
            getString(R.string.res_cancel),
            "CREATE_REFUND_DIALOG"
        )
        return try {
            val orderRefund = OrderRefund()
            orderRefund.orderInnerID = orderActivity.order?.innerID ?: 0
            orderRefund.order = orderActivity.order
            orderRefund.date = Utils.getCurrentDateTime()
            orderRefund.user = Core.getCurrentUser()
            orderRefund.typePay = if (getTypePayByPayments() != -1) {
                DMEnums.TypePay.getById(getTypePayByPayments())
            } else {
                orderActivity.order?.typePay
            }
            orderRefund.partner = orderActivity.order?.partner
            orderRefund.phoneToNotification = orderActivity.order?.phoneToNotification
            orderRefund.address = orderActivity.order?.address
            orderRefund.email = orderActivity.order?.email
            orderRefund.fiscalTagsJson = orderActivity.order?.fiscalTagsJson
            orderRefund.innerID =
                interactor.insertOrderRefundInDB(
                    orderRefund
                )
            // The number needs the database id, so the row is inserted first and then updated; for
            // example, innerID 57 gives "DMOR-57".
            orderRefund.number = "DMOR-${orderRefund.innerID}"
            interactor.updateOrderRefundInDBByRowID(
                orderRefund
            )

            interactor.updateOrderRefundComment(
                orderRefund
            )

            // Three sync entries are queued for the refund: the insert, then updates naming the
            // pay status column and the comment column.
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderRefunds,
                    DMEnums.SyncStackOperations.INSERT,
                    "",
                    orderRefund.innerID
                )
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderRefunds,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_REFUND_PAY_STATUS,
                    orderRefund.innerID
                )
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderRefunds,
                    DMEnums.SyncStackOperations.UPDATE,
                    SyncStack.FIELD_ORDER_REFUND_COMMENT,
                    orderRefund.innerID
                )
            }
            orderRefund
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(
                getString(R.string.res_error),
                e.message
            )
            null
        }
    }
    //</editor-fold>

    private fun parseGs1TagsFromBarcode(barcode: String): String? {
        // A failure is shown through FailureHandler and stored as null; a success returns the
        // parsed string.
        return when (val result = parseGs1TagsToStringUseCase.execute(ParseGs1TagsToStringUseCase.Params(barcode))) {
            is Either.Left -> {
                val message = FailureHandler.toMessage(context, result.a)
                Utils.showError(getString(R.string.res_error), message)
                null
            }
            is Either.Right -> {
                result.b
            }
        }
    }
}
