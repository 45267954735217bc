package com.galnodex.datamobile.trade.forms.seller.detail

import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterOrderRefundItems
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.forms.seller.ActivityOrderRefund
import com.galnodex.datamobile.trade.interactors.ParseGs1AiTagsUseCase
import com.galnodex.datamobile.trade.interactors.ParseGs1TagsToStringUseCase
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundDetailsInteractor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Fragment that shows a refund order's items and its sidebar details. It is its own coroutine
 * scope, so coroutines it starts run on the main thread by default.
 */
class FragmentOrderRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel its siblings or the scope
     * itself. Work launched later can still run after one job fails.
     */
    override val coroutineContext: CoroutineContext =
        Dispatchers.Main + SupervisorJob()

    /**
     * Assigned in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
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
     * Nullable, but it is assigned in onCreateView before any use. The code there dereferences it
     * with !!.
     */
    private var dlOrderRefund: DrawerLayout? = null
    private lateinit var llOrderRefundItemsBottomBar: LinearLayout
    private lateinit var rlOrderRefundItemsContent: RelativeLayout
    internal lateinit var rvOrderRefundItems: RecyclerView
    internal lateinit var tvOrderRefundItemsState: TextView
    internal lateinit var pgOrderRefundItemsState: ProgressBar
    private lateinit var btnOrderRefundItemsCheckout: Button
    private lateinit var tvOrderRefundItemsTotalSum: TextView

    /**
     * Sidebar Items
     */
    private lateinit var dmsbvOrderRefundStatusPay: DMSubtitleView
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
    private lateinit var btnSellerRefundPrintChequeCopy: Button

    /**
     * Interactor
     */
    private val interactor = SellerOrderRefundDetailsInteractor()

    private val parseGs1TagsToStringUseCase = ParseGs1TagsToStringUseCase(ParseGs1AiTagsUseCase())

    /**
     * Items adapter.
     */
    private var mAdapterOrderRefundItems: AdapterOrderRefundItems? = null

    /**
     * Flag for checking cancellation
     */
    private var isCoroutineCanceled: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment returns the view and does not add it to the
        // container itself. A null inflater throws here.
        val rootView =
            inflater!!.inflate(R.layout.order_fragment_refund_items, container, false)

        // Throws ClassCastException if the fragment is hosted by any other activity. It must run
        // before initToolbar, which reads orderRefund from this activity.
        orderActivity = parentActivity as ActivityOrderRefund

        val rlOrderRefundSidebar = rootView.findViewById(R.id.rlOrderRefundSidebar) as RelativeLayout
        dlOrderRefund = rootView.findViewById(R.id.dlOrderRefund) as DrawerLayout
        rlOrderRefundLeftContent = rootView.findViewById(R.id.rlOrderRefundLeftContent) as RelativeLayout
        llOrderRefundItemsBottomBar = rootView.findViewById(R.id.llOrderRefundItemsBottomBar) as LinearLayout

        // The title falls back to an empty string when the refund number is null or empty.
        // Otherwise the number itself is shown.
        parentActivity.initToolbar(
            if (Utils.nullOrEmpty(orderActivity.orderRefund?.number)) "" else orderActivity.orderRefund?.number,
            null,
            R.menu.order_toolbar_refund,
            R.mipmap.ic_close_white
        )
        setToolbarNavigationOnClickListener { view ->
            parentActivity.onBackPressed(view)
        }
        usePhotoScanner = true

        setToolbarOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.order_toolbar_refund_menu -> openSidebar()
            }
            false
        }

        // On landscape tablets the toolbar button that opens the sidebar is hidden.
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
            onBtnCheckoutClick(it)
        }

        // With zero elevation and a transparent scrim, the sidebar opens without a shadow and
        // without dimming the items list underneath.
        dlOrderRefund!!.drawerElevation = 0.0f
        dlOrderRefund!!.setScrimColor(Color.TRANSPARENT)
        // The listener receives both the sidebar view and this fragment, so it can act on either
        // when the drawer moves.
        dlOrderRefund!!.setDrawerListener(FragmentOrderRefundDetailsDrawerListener(rlOrderRefundSidebar, this))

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
            onDmsbvOrderRefundTypePayClick()
        }

        dmsbvOrderRefundAddress.setOnClickListener {
            onDmsbvOrderRefundAddressClick()
        }

        dmsbvOrderRefundStatusPay.setOnClickListener {
            onDmsbvOrderRefundStatusPayClick()
        }

        dmsbvOrderRefundStatusDoc.setOnClickListener {
            onDmsbvOrderRefundStatusDocClick()
        }

        dmsbvOrderRefundEmail.setOnClickListener {
            onDmsbvOrderRefundEmailClick()
        }

        dmsbvOrderRefundComment.setOnClickListener {
            onDmsbvOrderRefundCommentClick()
        }

        dmsbvOrderClientNotificationType.setOnClickListener {
            onDmsbvOrderClientNotificationTypeClick()
        }

        dmsbvOrderRefundPartnerName.setOnClickListener {
            onDmsbvOrderRefundPartnerNameClick()
        }

        dmsbvOrderRefundPhoneNumber.setOnClickListener {
            onDmsbvOrderRefundPhoneNumberClick()
        }

        btnSellerRefundPrintChequeCopy.setOnClickListener {
            onSellerRefundPrintChequeCopyClick()
        }

        // Called only after every view field above has been assigned. Moving it earlier would
        // reach lateinit fields that are still unset.
        setUIRefundInfo()

        // Only SHOW_UNLOADED mode gets the unloaded layout. Every other mode falls through to the
        // usual one.
        if (orderActivity.mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED) setUIUnloaded()
        else setUIUsuall()

        return rootView
    }

}
