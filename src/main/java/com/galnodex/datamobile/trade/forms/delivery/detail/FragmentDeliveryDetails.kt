package com.galnodex.datamobile.trade.forms.delivery.detail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryItems
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocPhones
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.delivery_fragment_order_items.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class FragmentDeliveryDetails : DMFiscalInteractionFragment(), CoroutineScope {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others; all children run
     * on the main thread unless they switch dispatchers.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    lateinit var deliveryActivity: ActivityDeliveryOrder
    private lateinit var viewModel: DeliveryDetailsViewModel
    private lateinit var tvDeliveryOrderBadgeQty: TextView

    private lateinit var adapterDeliveryItems: AdapterDeliveryItems
    private var isCoroutineCanceled: Boolean = false
    private var isCanScan: Boolean = false
    private var dialogSelectArtChar: DMNewListDialog? = null
    private var adapterDocPhones: AdapterDocPhones? = null
    private var vDeliveryOrderBadge: View? = null

    private var lastPhotoName: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Runs before inflation so viewModel is ready by onViewCreated.
        initViewModel()
        return inflater.inflate(R.layout.delivery_fragment_order_items, container, false)
    }

    private fun initViewModel() {
        // Scoped to the activity, so the view model and its current delivery outlive this
        // fragment's view; events are observed for the fragment's lifecycle, not the view's.
        viewModel = ViewModelProviders.of(activity).get(DeliveryDetailsViewModel::class.java)
        viewModel.event.observe(this@FragmentDeliveryDetails, Observer { handleEvent(it) })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is raised before cancel so code checking it sees the fragment as gone even
        // while cancellation is still propagating.
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deliveryActivity = parentActivity as ActivityDeliveryOrder
        // Throws if the activity was opened without a delivery.
        val delivery: Delivery = deliveryActivity.delivery!!
        viewModel.setCurrentDelivery(delivery)

        // A delivery without a number gets an empty title.
        parentActivity.initToolbar(viewModel.currentDelivery.number ?: "", null,
                R.menu.delivery_toolbar_order,
                R.mipmap.ic_close_white)
        toolbarNavigationOnClickListener = View.OnClickListener {
            parentActivity.finish()
        }

        initQtyCanceledRowsBadge()
        setToolbarOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.delivery_toolbar_order_menu -> {
                    checkDrawerAction()
                    return@setToolbarOnMenuItemClickListener true
                }
            }
            return@setToolbarOnMenuItemClickListener false
        }
        if (Utils.isTabletLandsape()) {
            parentActivity.setToolbarButtonVisibility(R.id.delivery_toolbar_order_menu, false)
        }
        btnDeliveryOrderItemsCheckout.setOnClickListener { checkout() }
        /*** Сайдовое меню  */
        dlDeliveryOrder!!.drawerElevation = 0f
        dlDeliveryOrder!!.setScrimColor(Color.TRANSPARENT)
        dlDeliveryOrder!!.setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(arg0: Int) {}
            override fun onDrawerSlide(arg0: View, arg1: Float) {           // устнанавливаем смещение контенту, в зависимости от процента анимации
                // E.g. sidebar 300 px wide, drawer half open (0.5) gives 150 px.
                val offsetX = rlDeliveryOrderSidebar.width * arg1         // находим смещение
                // Zero elevation and a transparent scrim make the sidebar appear to push the
                // content aside rather than cover it.
                rlDeliveryOrderLeftContent.translationX = -offsetX            // и устнанавливаем смещение контенту
            }

            override fun onDrawerOpened(arg0: View) {}
            override fun onDrawerClosed(arg0: View) {}
        })

        dmsbvDeliveryOrderTypePay.setOnClickListener { showDialogSelectTypePay() }

        /**
         * Адрес
         */
        dmsbvDeliveryOrderAddress.setOnClickListener { showDialogEnterAddress() }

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

        btnDeliveryMainActionOrder.setOnClickListener { takeDelivery() }

        dmsbvDeliveryClientNotificationType.setOnClickListener { showDialogSelectNotificationType() }

        btnDeliveryOrderChangeOwner.setOnClickListener { changeOwner() }

        imgbtnDeliveryOrderTakePhoto.setOnClickListener { takePhoto() }

        imgbtnDeliveryOrderViewPhotos.setOnClickListener { viewPhotos() }

        dmsvDeliveryOrderIsFixed.setOnCheckChangedListener { _, isChecked ->
            fixDelivery(isChecked)
        }

        btnDeliveryPrintChequeCopy.setOnClickListener { printChequeCopy() }
        btnDeliveryOrderCancel.setOnClickListener { cancelDelivery() }

        // General order info is filled first, then the mode-specific setters below adjust it.
        setUIOrderInfo()

        // Mode wins over state: a canceled delivery opened as SHOW_UNLOADED or TO_TAKEN gets that
        // mode's UI, not the canceled one.
        if (deliveryActivity.mode == DMEnums.DeliveryViewMode.SHOW_UNLOADED) {
            setUIUnloaded()
        } else if (deliveryActivity.mode == DMEnums.DeliveryViewMode.TO_TAKEN) {
            setUIToTaken()
        } else if (viewModel.currentDelivery.isCanceled) {
            setUICanceled()
        }

        /*** Настройка списка итогов  */
        val srlItems: SwipeRefreshLayout? = view.findViewById(R.id.srlDeliveryOrderItems)
        // Swipe-to-refresh is wired only if the layout contains it.
        srlItems?.setOnRefreshListener { onSwipe() }
        val parentContext = parentActivity
        val layoutManager: LinearLayoutManager = LinearLayoutManager(parentContext as Context, LinearLayoutManager.VERTICAL, false)
        this.rvDeliveryOrderItems.setLayoutManager(layoutManager)
        this.adapterDeliveryItems = AdapterDeliveryItems(deliveryActivity)
        this.adapterDeliveryItems.setOnListItemShowMenuListener { view, position ->
            showListItemMenu(view, position)
        }
        this.rvDeliveryOrderItems.setAdapter(adapterDeliveryItems)
        // If vDeliveryOrderBadge is still null here, the cast of null to a non-null TextView
        // throws, so initQtyCanceledRowsBadge above must have set it.
        tvDeliveryOrderBadgeQty = vDeliveryOrderBadge?.findViewById<View>(R.id.tvDeliveryOrderBadgeQty) as TextView
        // Runs last so the adapter and badge exist when content is filled.
        updateContent()
    }

}
