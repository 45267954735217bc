package com.galnodex.datamobile.trade.forms.delivery.detail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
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
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryRefundItems
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocPhones
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView
import com.galnodex.datamobile.trade.common.elements.DMSwitchView
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.forms.delivery.ActivityRefund
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class FragmentDeliveryRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {
    /**
     * Coroutines launched from this fragment run on the main thread, and the SupervisorJob keeps
     * one failing child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    lateinit var viewModel: DeliveryRefundDetailsViewModel
    lateinit var deliveryRefundActivity: ActivityRefund
    private lateinit var adapterDeliveryRefundItems: AdapterDeliveryRefundItems
    private lateinit var adapterDocPhones: AdapterDocPhones
    private var kmQtyRequired: Int = 0

    private val lastPhotoNames = mutableListOf<String>()
    private var scannedMarks: MutableMap<String, ArtChar> = mutableMapOf()
    private var deliveryRefundDetailBarcodes: MutableList<DeliveryRefundDetailsBarcode> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        initViewModel()
        deliveryRefundActivity = getParentActivity() as ActivityRefund
        // Must run before onViewCreated, which reads currentDeliveryRefund; the !! throws if the
        // activity holds no refund.
        viewModel.setCurrentDeliveryRefund(deliveryRefundActivity.deliveryRefund!!)
        return inflater!!.inflate(R.layout.delivery_fragment_refund_items, container, false)
    }

    private fun initViewModel() {
        // Scoped to the activity, so the view model is shared with the activity's other fragments
        // and outlives recreation of this fragment.
        viewModel = ViewModelProviders.of(activity).get(DeliveryRefundDetailsViewModel::class.java)
        viewModel.event.observe(this, Observer { handleEvent(it) })
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A refund with a null or empty number gets the generic formalization title.
        val title = if (Utils.nullOrEmpty(viewModel.currentDeliveryRefund.number))
            getString(R.string.delivery_refund_formalization)
        else viewModel.currentDeliveryRefund.number
        getParentActivity().initToolbar(title, null,
            R.menu.delivery_toolbar_refund,
            R.mipmap.ic_close_white)

        // Photo scanning is enabled only while the refund is not unloaded.
        usePhotoScanner = !viewModel.currentDeliveryRefund.isUnloaded

        setToolbarNavigationOnClickListener { getParentActivity().finish() }
        setToolbarOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.delivery_toolbar_refund_menu -> { checkDrawerAction() }
                R.id.delivery_toolbar_refund_add -> { choiceArtsForDeliveryRefund() }
            }
            // Every toolbar click is reported as not handled.
            false
        }
        // On a landscape tablet this toolbar button is hidden.
        if (Utils.isTabletLandsape()) getParentActivity().setToolbarButtonVisibility(
            R.id.delivery_toolbar_order_menu, false)

        getView().findViewById<Button>(R.id.btnDeliveryRefundItemsCheckout).setOnClickListener{ checkout() }

        // No elevation and a transparent scrim, so an open drawer neither shadows nor darkens the
        // content beside it.
        getView().findViewById<DrawerLayout>(R.id.dlDeliveryRefund).drawerElevation = 0F
        getView().findViewById<DrawerLayout>(R.id.dlDeliveryRefund).setScrimColor(Color.TRANSPARENT)
        getView().findViewById<DrawerLayout>(R.id.dlDeliveryRefund).setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // Shifts the left content by the sidebar's visible width: with a 300 px sidebar at
                // slideOffset 0.5, the content moves 150 px left. The content slides aside rather
                // than being covered.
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

        setUIRefundInfo()

        // Pick the screen state from the view mode and the refund state
        if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.SHOW_UNLOADED) {
            setUIUnloaded()
        } else if (deliveryRefundActivity.mode == DMEnums.DeliveryRefundViewMode.DEFAULT) {
            try {
                // A printed refund linked to a delivery is shown read-only. Otherwise the editable
                // state is used and checkout is offered.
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
        // The safe call leaves pull-to-refresh unset if the layout has no such view.
        swipeLayout?.setOnRefreshListener { onSwipe() }
        val layoutManager = LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false)
        getView().findViewById<RecyclerView>(R.id.rvDeliveryRefundItems)
            .layoutManager = layoutManager
        adapterDeliveryRefundItems = AdapterDeliveryRefundItems(deliveryRefundActivity)
        adapterDeliveryRefundItems.setOnListItemShowMenuListener(
            { itemView, position ->
                val deliveryRefundContent = getCurrentDocScanMarkedItem(deliveryRefundActivity, position)
                itemView.let { itv ->
                    val popupMenu = showPopupMenu(requireContext(), itv, R.menu.menu_delivery_fiscing_items)
                    // Unloading scans is not offered for refund items.
                    popupMenu.menu.removeItem(R.id.mip_mfi_unload_scans)
                    popupMenu.setOnMenuItemClickListener { menuItem: MenuItem? ->
                        when(menuItem?.itemId){
                            R.id.mip_mfi_delete_scans -> {
                                deliveryRefundActivity.deleteItem(deliveryRefundContent)
                                // The range is removed only when the deleted entry held a single
                                // article and auto-applied ranges are on. It covers the scanned
                                // items whose unpacked article matches that article.
                                if(deliveryRefundContent!!.artList.count() == 1)
                                    if(Settings.isFiscingWithAutoApplyRange)
                                        FiscingViewModel().deleteRangeByArticle(deliveryRefundActivity.docScanMarkedItems
                                            .filter { item ->  Utils.unpackArticle(item.artScanKey) == Utils.unpackArticle(deliveryRefundContent.artList.first().artKey)
                                        }.toMutableList(), deliveryRefundActivity.currentModule.key)
                            }
                            R.id.mip_mfi_show_scanned_marks -> {
                                showDialogScannedMarksInfo(requireContext(), deliveryRefundContent, deliveryRefundActivity)
                            }
                        }
                        // Every click is reported as handled, including items not matched above.
                        true
                    }
                }
            }
        )
        getView().findViewById<RecyclerView>(R.id.rvDeliveryRefundItems).adapter = adapterDeliveryRefundItems
        // The list is filled only when the activity has scanned items. With null it stays empty.
        deliveryRefundActivity.docScanMarkedItems?.let {
            adapterDeliveryRefundItems.updateList(
                getView().findViewById<RecyclerView>(R.id.rvDeliveryRefundItems)!!, it)
        }

        // Runs after the adapter is attached, so content updates reach the list.
        updateContent()
    }
}
