package com.galnodex.datamobile.trade.forms.seller.detail

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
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
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnDocDataChanged
import com.galnodex.datamobile.trade.forms.common.ActivityChoiceArtChar
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.interactors.ParseGs1AiTagsUseCase
import com.galnodex.datamobile.trade.interactors.ParseGs1TagsToStringUseCase
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderDetailsInteractor

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class FragmentOrderDetails : DMFiscalInteractionFragment(),
        OnDocDataChanged, CoroutineScope {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others or the scope;
     * children run on the main thread unless they switch dispatcher.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private val interactor = SellerOrderDetailsInteractor()
    lateinit var orderActivity: ActivitySellerOrder
    private lateinit var dlSellerOrder: DrawerLayout
    internal lateinit var rlSellerOrderLeftContent: RelativeLayout
    private lateinit var llSellerOrderItemsBottomBar: LinearLayout
    private lateinit var rlSellerOrderItemsContent: RelativeLayout
    private lateinit var rvSellerOrderItems: RecyclerView
    private lateinit var tvSellerOrderItemsState: TextView
    private lateinit var pgSellerOrderItemsState: ProgressBar
    private lateinit var btnSellerOrderItemsCheckout: Button
    private lateinit var tvSellerOrderItemsTotalSum: TextView


    private lateinit var dmsbvOrderTypePay: DMSubtitleView
    private lateinit var dmsbvOrderStatusPay: DMSubtitleView
    private lateinit var dmsbvOrderStatusDoc: DMSubtitleView
    private lateinit var dmsbvOrderPhoneNumber: DMSubtitleView
    private lateinit var dmsbvOrderEmail: DMSubtitleView
    private lateinit var dmsbvOrderComment: DMSubtitleView
    private lateinit var dmsbvOrderReceivedSum: DMSubtitleView
    private lateinit var dmsbvOrderAddress: DMSubtitleView
    private lateinit var dmsbvOrderBuyerCard: DMSubtitleView
    private lateinit var dmsbvOrderClientNotificationType: DMSubtitleView
    private lateinit var dmsbvOrderPartner: DMSubtitleView
    private lateinit var btnSellerPrintChequeCopy: Button

    internal lateinit var mAdapter: AdapterOrderItems
    private var isCoroutineCanceled = false

    private val parseGs1TagsToStringUseCase = ParseGs1TagsToStringUseCase(ParseGs1AiTagsUseCase())
    private var isShowEanDialog = false
    private var showEanDialogAgain = false
    private var scannedKM = ""
    private var scannedEan = ""
    private var docFilterValue: String = ""

    /**
     * Collects the distinct payment types of the received payments. Types [1, 1, 3] give the set
     * {1, 3}, so the result is 2 (mixed); [4, 4] gives 4; no payments gives -1.
     */
    private fun getTypePayByPayments(): Int {
        // Нужно правильно отображать способ оплаты за на основе поступлений
        val paymentListMap = mutableSetOf<Int>()
        // With no order, 0 is returned, which differs from the -1 returned for an order without
        // payments.
        val order = orderActivity.order ?: return 0
        val payments = interactor.getOrderReceivedPayments(order)
        // A set is used so repeated payments of the same type count once.
        for (item in payments) paymentListMap.add(item.typePay)
        return when {
            (paymentListMap.size > 1) -> 2
            (paymentListMap.size == 1) -> paymentListMap.first()
            else -> -1
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Throws if the inflater is null. attachToRoot is false because the fragment's host
        // attaches the returned view.
        val thisView: View = inflater!!.inflate(R.layout.seller_fragment_order_items, container, false)
        // Throws ClassCastException if the host is not ActivitySellerOrder. It must be assigned
        // before the toolbar title, which reads orderActivity.order and throws if that is null.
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
        setUsePhotoScanner(true)
        setToolbarNavigationOnClickListener { this.onToolbarNavigationClick(it) }
        setToolbarOnMenuItemClickListener { this.onToolbarMenuItemClick(it) }

        // In tablet landscape the drawer menu button is hidden from the toolbar.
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
        // Zero elevation draws no shadow under the drawer.
        dlSellerOrder.drawerElevation = 0f // <-- Тень закрытого элемента
        // A fully transparent scrim leaves the content undimmed while the drawer is open.
        dlSellerOrder.scrimColor = 0x00000000
        dlSellerOrder.setDrawerListener(FragmentOrderDetailsDrawerListener(rlSellerOrderSidebar, this))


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

        // This runs only after every view above is bound, because reading an unassigned lateinit
        // field throws.
        setUIOrderInfo()

        // Установка UI для режима SHOW_UNLOADED
        if (orderActivity.mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED)
            // This runs after setUIOrderInfo so the unloaded-mode settings are applied last.
            setUIUnloaded()

        return thisView
    }

    private fun onToolbarNavigationClick(view: View) {
        getParentActivity().finish()
    }

    private fun onToolbarMenuItemClick(item: MenuItem?): Boolean {
        // Throws if the toolbar passes a null item.
        if (item!!.itemId == R.id.seller_toolbar_order_menu) checkDrawerAction() // Нажали кнопку "Меню"
        else if (item.itemId == R.id.seller_toolbar_order_add_char) { // Нажали кнопку "Доп. хар-ки"
            val choiceArtCharIntent = Intent(getParentActivity(), ActivityChoiceArtChar::class.java)
            choiceArtCharIntent.putExtra(Core.INTENT_CURRENT_MODE, DMEnums.CurrentAppMode.SELLER)
            // This passes the current document filter, which is an empty string until one is set.
            choiceArtCharIntent.putExtra("ART_FILTER", docFilterValue)
            getParentActivity().startActivityForResult(choiceArtCharIntent, Core.ACTIVITY_FOR_RESULT_CHOICE_ART_CHAR)
        }
        // Returning false reports the click as not consumed, even when it was handled here.
        return false
    }

}
