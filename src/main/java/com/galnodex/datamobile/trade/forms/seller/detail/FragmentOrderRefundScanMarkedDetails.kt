/*
 * Lets the user scan marking codes for one article of an order refund, keeps new codes in memory
 * until they are accepted, and then writes them to the local database with sync-queue entries.
 * onCreateView reads the bundle built by open(), binds the views and starts a coroutine that loads
 * the order's codes, the refund and the refund's saved codes. onActivityCreated builds the list
 * adapter and calls updateContent. Each scan goes through onBarcodeScanned, which adds or removes
 * a code depending on whether scanMode is Add or Delete. The accept button persists
 * recentScannedList through insertScannedItems, while leaving without accepting runs
 * deleteAllScannedItems over that list.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterOrderRefundScanMarkedItems
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.extensions.isBarcodeEquals
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.OrderDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.forms.common.BaseScanMarkedDetailsFragment
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner
import com.galnodex.datamobile.trade.forms.common.DocActivityChoiceArtForRefund
import com.galnodex.datamobile.trade.interactors.seller.FragmentOrderRefundScanMarkedDetailsInteractor

import kotlinx.coroutines.launch

/**
 * Order refund scan marked details fragment class
 */
class FragmentOrderRefundScanMarkedDetails : BaseScanMarkedDetailsFragment() {

    /**
     * Host activity, cast in both onViewCreated and onActivityCreated; its docDetails and
     * orderRefundDetailsBarcode lists are read and changed here, so the article list there follows
     * the scanned quantities.
     */
    private lateinit var orderRefundActivity: DocActivityChoiceArtForRefund

    private lateinit var ivAdapterOrderItemMainPhoto: ImageView
    private lateinit var tvAdapterOrderItemName: TextView
    private lateinit var rvScanMarkedItems: RecyclerView
    private lateinit var pgOrderItemsState: ProgressBar
    private lateinit var tvOrderItemsState: TextView
    private lateinit var tvScannedBarcodesCount: TextView
    private lateinit var btnOrderDetailsBarcodeAccept: Button

    private lateinit var switchScanMode: Switch

    /**
     * Created in onActivityCreated; updateContent writes to it, so updateContent must not run
     * before then.
     */
    internal lateinit var adapter: AdapterOrderRefundScanMarkedItems

    /**
     * Article being scanned, taken from the bundle. It supplies the header photo and name, and it
     * is the fallback article when a scanned EAN matches no article in the database; when it is
     * null, such a code yields no row.
     */
    private var currentArtChar: ArtChar? = null

    /**
     * Refund detail row that new code rows point to; it is 0 until one is known. updateContent
     * loads saved codes by it when it is non-zero, and insertScannedItems overwrites it with the
     * detail row it inserts or finds.
     */
    private var orderRefundDetailRowId: Int = 0
    /**
     * Refund whose data is loaded; getInt returns 0 when the key is missing.
     */
    private var orderRefundRowId: Int = 0

    /**
     * Codes already saved for the whole refund. It is loaded in onCreateView and reloaded after a
     * deletion, so a later scan of the same code is checked against current data.
     */
    private var orderRefundDetailBarcodes: List<OrderRefundDetailsBarcode>? = null

    private var orderRefund: OrderRefund? = null
    /**
     * Codes on the original order. In the adding path a scan becomes a row only if it matches one
     * of these; otherwise the user sees a not-found message.
     */
    private var orderDetailBarcodes: List<OrderDetailsBarcode>? = null
    /**
     * Codes shown in the list: saved codes loaded by updateContent when the list is empty, plus
     * codes added in this session. Its size becomes selectedQty of the article's row in the
     * activity.
     */
    private var scannedList: MutableList<OrderRefundDetailsBarcode> = mutableListOf()
    /**
     * Only codes added in this session and not yet accepted. insertScannedItems persists them,
     * deleteAllScannedItems discards them, and deleteOrderRefundDetailsBarcode checks membership
     * here to skip sync entries and quantity changes for them.
     */
    private var recentScannedList: MutableList<OrderRefundDetailsBarcode> = mutableListOf()

    /**
     * Code handed over when the screen opens; onActivityCreated turns it into a row and stores it
     * at once.
     */
    private var markedBarcode: BarcodeArgs? = null

    /**
     * Set to true by onBarcodeScanned when a scannedList entry does not match the scan, and by
     * addBarcodeItem when the added code equals an order code. Nothing in this class sets it back
     * to false.
     */
    private var isContainedInScannedList = false

    private val interactor =  FragmentOrderRefundScanMarkedDetailsInteractor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The keys are the ones written by open(). When there are no arguments, every field keeps
        // its default.
        if (arguments != null) {
            orderRefundDetailRowId = arguments!!.getInt(Core.BUNDLE_ORDER_REFUND_DETAIL_ID)
            orderRefundRowId = arguments!!.getInt(Core.BUNDLE_ORDER_REFUND_ID)
            markedBarcode = arguments!!.getParcelable(Core.BUNDLE_MARKED_BARCODE)
            currentArtChar = arguments!!.getParcelable(Core.BUNDLE_MARKED_ART_CHAR)
        }

        val view = inflater.inflate(R.layout.seller_fragment_scan_marked_items, container, false)

        rvScanMarkedItems = view.findViewById(R.id.rvOrderScanMarkedItems)
        pgOrderItemsState = view.findViewById(R.id.pgOrderItemsState)
        tvOrderItemsState = view.findViewById(R.id.tvOrderItemsState)
        tvScannedBarcodesCount = view.findViewById(R.id.tvScannedBarcodesCount)
        btnOrderDetailsBarcodeAccept = view.findViewById(R.id.btnOrderDetailsBarcodeAccept)
        switchScanMode = view.findViewById(R.id.switchScanMode)
        ivAdapterOrderItemMainPhoto = view.findViewById(R.id.ivAdapterOrderItemMainPhoto)
        tvAdapterOrderItemName = view.findViewById(R.id.tvAdapterOrderItemName)

        // The unqualified launch runs in the coroutine scope that this fragment provides. Until
        // these loads finish, both lists are null, so a scan made early finds no saved duplicate
        // and no order code to match.
        launch {

            orderDetailBarcodes = interactor.getOrderDetailBarcodesByOrderRefundId(orderRefundRowId)

            orderRefund = interactor.getOrderRefundByRowID(orderRefundRowId)

            orderRefundDetailBarcodes = interactor.getOrderRefundDetailsBarcodeByOrderRefundId(orderRefundRowId)

            // Without an article the header stays as inflated; the photo is shown only when
            // setImage returns a bitmap.
            val artChar = currentArtChar ?: return@launch
            val bitmap = setImage(artChar)
            if (bitmap != null) {
                ivAdapterOrderItemMainPhoto.setImageBitmap(bitmap)
                ivAdapterOrderItemMainPhoto.visibility = View.VISIBLE
            }
            tvAdapterOrderItemName.text = artChar.name
        }

        // The only handled toolbar item opens the photo scanner for a result; the listener returns
        // false in every case.
        setToolbarOnMenuItemClickListener { item ->
            when (item.itemId) {

                R.id.delivery_toolbar_marked_add_scan -> {
                    DMPhotoScanner.Open(
                        parentActivity as Activity,
                        Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE
                    )
                }
            }

            false
        }

        // Passes the checked state to onScanModeSwitched; onBarcodeScanned branches on the
        // resulting scanMode.
        switchScanMode.setOnCheckedChangeListener { _, b -> onScanModeSwitched(b) }

        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the host is any other activity type.
        orderRefundActivity = parentActivity as DocActivityChoiceArtForRefund

        parentActivity.initToolbar(
            getString(R.string.title_scan_mark_code),
            null,
            R.menu.delivery_toolbar_marked,
            R.mipmap.ic_close_white
        )

        setUsePhotoScanner(true)

        // The close icon takes the same path as the back key, so the user is asked before session
        // codes are discarded.
        setToolbarNavigationOnClickListener { onBackPressed() }


        // Accept closes the screen through the activity, then persists recentScannedList and
        // updates the article's selected quantity.
        btnOrderDetailsBarcodeAccept.setOnClickListener {
            orderRefundActivity.onBackPressed(true)
            insertScannedItems()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        orderRefundActivity = parentActivity as DocActivityChoiceArtForRefund

        // A code handed over at opening is written straight to the database and is not added to
        // scannedList. It appears in the list only when updateContent later loads saved codes by
        // orderRefundDetailRowId.
        if (markedBarcode != null) {

            val orderRefundDetailsBarcodeByID = getOrderRefundDetailsBarcodeByID(markedBarcode!!)

            if (orderRefundDetailsBarcodeByID != null) {
                interactor.insertOrUpdateOrderRefundDetailBarcode(orderRefundDetailsBarcodeByID)
            }
        }

        val manager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        rvScanMarkedItems.layoutManager = manager

        // The adapter is built with the activity; each row's menu request is routed to
        // showListItemMenu.
        adapter = AdapterOrderRefundScanMarkedItems(orderRefundActivity)
        rvScanMarkedItems.adapter = adapter

        adapter.setOnListItemShowMenuListener { v, i -> showListItemMenu(v, i) }

        // Runs last because it fills the adapter created just above.
        updateContent()
    }


    /**
     * Turns scan arguments into an unsaved refund-code row. MarkingLocator picks a marking type
     * for the code, its parse result is wrapped in Kiz, and the two-argument overload builds the
     * row. Returns null if the arguments are null, if no marking type accepts the code, or if the
     * overload returns null.
     */
    private fun getOrderRefundDetailsBarcodeByID(
        barcodeArgs: BarcodeArgs?
    ): OrderRefundDetailsBarcode? {

        if (barcodeArgs == null) return null

        val marking = MarkingLocator.getMarkingInstanceByBarcode(
            barcodeArgs.barcode)

        val kiz = marking?.let {
            Kiz(it.parseBarcode())
        }

        return kiz?.let { getOrderRefundDetailsBarcodeByID(barcodeArgs, it) }
    }

    /**
     * Builds a row for the current orderRefundDetailRowId. The article is found by the EAN inside
     * the Kiz; if no article has that barcode, currentArtChar is used, and if that is also null
     * the result is null. An empty EAN gives null at once.
     */
    private fun getOrderRefundDetailsBarcodeByID(
        barcodeArgs: BarcodeArgs?,
        kiz: Kiz
    ): OrderRefundDetailsBarcode? {

        val ean = kiz.ean

        if (ean.isEmpty()) return null

        val artCharByBarcode = interactor.getArtCharByBarcode(ean)

        val artCharId = if (artCharByBarcode != null) {
            artCharByBarcode.serverID
        } else {
            currentArtChar?.serverID ?: return null
        }

        val barcodeRaw = barcodeArgs!!.barcodeRaw
        val barcode = barcodeArgs.barcode
        val barcodeFull = kiz.fullBarcode
        // GS1 tags are taken from the raw scan text, not from the normalised barcode.
        val barcodeGS1 = parseGs1TagsFromBarcode(barcodeArgs.barcodeRaw)


        // Coef comes from the article found by EAN. A code resolved through the currentArtChar
        // fallback always counts as 1.0.
        val coef = artCharByBarcode?.coef ?: 1.0

        return OrderRefundDetailsBarcode(
            0,
            0,
            orderRefundDetailRowId,
            artCharId,
            barcodeRaw,
            barcode,
            barcodeFull,
            barcodeGS1,
            coef
        )
    }


    /**
     * Handles one scan in three stages: a check against the refund's saved codes, a check against
     * the on-screen list, and a check against the order's codes. Add mode rejects duplicates, and
     * Delete mode removes a code found at either of the first two stages. Null arguments are
     * ignored. Any exception is only printed.
     */
    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs?) {
        if (barcodeArgs == null) return

        try {


            pgOrderItemsState.visibility = View.VISIBLE

            val marking = MarkingLocator.getMarkingInstanceByBarcode(
                barcodeArgs.barcode)

            // The code is rejected with the error sound when no marking type recognises it.
            if (marking == null) {
                Utils.showSnackbar(getString(R.string.res_error_barcode_not_km))
                SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
                pgOrderItemsState.visibility = View.GONE
                return
            }

            val kiz = Kiz(marking.parseBarcode())
            // This is null for an empty EAN, or for an unknown article when there is no
            // currentArtChar; the scan then does nothing except hide the progress bar.
            val orderRefundDetailsBarcodeByID = getOrderRefundDetailsBarcodeByID(
                barcodeArgs,
                kiz
            )

            var isHereInList = false

            if (orderRefundDetailsBarcodeByID != null) {

                // A match among saved refund codes reports a duplicate in Add mode. In Delete mode
                // it deletes the code and reloads the saved list, so the next scan sees the
                // deletion.
                if (orderRefundDetailBarcodes != null) {
                    for (orderRefundDetailBarcode in orderRefundDetailBarcodes!!) {
                        if (orderRefundDetailBarcode.barcodeFull?.isBarcodeEquals(
                                barcodeArgs,
                                kiz
                            ) == true
                        ) {

                            if (scanMode == ScanMode.Add) {
                                Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                                SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
                            } else {
                                deleteOrderRefundDetailsBarcode(orderRefundDetailBarcode)
                                orderRefundDetailBarcodes =
                                    interactor.getOrderRefundDetailsBarcodeByOrderRefundId(
                                        orderRefundRowId
                                    )
                            }

                            pgOrderItemsState.visibility = View.GONE
                            return
                        }
                    }
                }

                // A match in the shown list reports a duplicate in Add mode. In Delete mode the
                // stored row for this detail and full code is deleted if it exists; otherwise the
                // code lived only in memory and is dropped from both lists.
                if (scannedList.size > 0) {

                    for (orderRefundDetailsBarcode in scannedList) {

                        if (orderRefundDetailsBarcode.barcodeFull?.isBarcodeEquals(
                                barcodeArgs,
                                kiz
                            ) == true
                        ) {
                            pgOrderItemsState.visibility = View.GONE

                            if (scanMode == ScanMode.Add) {
                                Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                                SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
                            } else {

                                val orderRefundDetailId =
                                    orderRefundDetailsBarcodeByID.orderRefundDetailsId

                                val barcodeFull = orderRefundDetailsBarcodeByID.barcodeFull

                                val byRowIDAndDataMatrix = interactor.getByRowIDAndDataMatrix(
                                    orderRefundDetailId,
                                    barcodeFull ?: ""
                                )

                                if (byRowIDAndDataMatrix != null) {
                                    deleteOrderRefundDetailsBarcode(byRowIDAndDataMatrix)
                                } else {
                                    scannedList.remove(orderRefundDetailsBarcodeByID)
                                    recentScannedList.remove(orderRefundDetailsBarcodeByID)
                                    updateContent()
                                }
                            }

                            pgOrderItemsState.visibility = View.GONE
                            return

                        } else {
                            // Any non-matching entry sets the flag. For example, with A and B
                            // listed and C scanned, both entries miss, the flag becomes true, and
                            // C goes on to the order check below.
                            isContainedInScannedList = true
                        }
                    }

                    if (isContainedInScannedList) {

                        // In Delete mode a code that is neither saved nor listed has nothing to
                        // remove.
                        if (scanMode == ScanMode.Delete) {

                            Utils.showSnackbar(getString(R.string.res_action_km_not_scanned))
                            SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)

                            pgOrderItemsState.visibility = View.GONE

                            return
                        }

                        // Each order entry whose full code matches the scan calls addBarcodeItem.
                        if (orderDetailBarcodes != null) {
                            for (orderDetailBarcode in orderDetailBarcodes!!) {
                                if (orderDetailBarcode.barcodeFull?.isBarcodeEquals(
                                        barcodeArgs,
                                        kiz
                                    ) == true
                                ) {
                                    addBarcodeItem(orderRefundDetailsBarcodeByID)
                                    isHereInList = true
                                }
                            }
                        }

                        if (!isHereInList) {
                            // The not-found message plays no sound, unlike the other rejections.
                            Utils.showSnackbar(getString(R.string.res_action_km_not_found))
                        }

                    }
                } else {

                    // Empty-list branch: the same Delete-mode rejection and order check as above,
                    // without the flag.
                    if (scanMode == ScanMode.Delete) {

                        Utils.showSnackbar(getString(R.string.res_action_km_not_scanned))
                        SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)

                        pgOrderItemsState.visibility = View.GONE

                        return
                    }

                    if (orderDetailBarcodes != null) {
                        for (orderDetailBarcode in orderDetailBarcodes!!) {
                            if (orderDetailBarcode.barcodeFull?.isBarcodeEquals(
                                    barcodeArgs,
                                    kiz
                                ) == true
                            ) {
                                addBarcodeItem(orderRefundDetailsBarcodeByID)
                                isHereInList = true
                            }
                        }
                    }

                    if (!isHereInList) {
                        Utils.showSnackbar(getString(R.string.res_action_km_not_found))
                    }

                }
            }

            pgOrderItemsState.visibility = View.GONE

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }


    /**
     * Appends the row to the shown list and the session list, sets the base class's hasChanges,
     * and refreshes the screen. The loop compares full codes with == and only sets
     * isContainedInScannedList.
     */
    private fun addBarcodeItem(orderRefundDetailsBarcode: OrderRefundDetailsBarcode) {

        if (orderDetailBarcodes != null) {
            for (orderDetailBarcode in orderDetailBarcodes!!) {
                if (orderDetailBarcode.barcodeFull == orderRefundDetailsBarcode.barcodeFull) {
                    isContainedInScannedList = true
                }
            }
        }

        scannedList.add(orderRefundDetailsBarcode)
        recentScannedList.add(orderRefundDetailsBarcode)

        hasChanges = true

        updateContent()
    }


    /**
     * Removes one code from the shown list, the session list, the database, and the activity's
     * shared list, and sets the article's selectedQty to the remaining count. Codes from earlier
     * sessions also lower the refund detail quantity and add sync entries.
     */
    private fun deleteOrderRefundDetailsBarcode(detailBarcode: OrderRefundDetailsBarcode) {

        // Read before the removals below, which would otherwise always make it false.
        val isUnsaved = recentScannedList.contains(detailBarcode)
        // Matching is by full code, so every copy of that code is removed from both lists.
        scannedList.removeAll { it.barcodeFull == detailBarcode.barcodeFull }
        recentScannedList.removeAll { it.barcodeFull == detailBarcode.barcodeFull }

        interactor.deleteOrderRefundDetailBarcodeByRowID(detailBarcode.innerID)

        orderRefundActivity.orderRefundDetailsBarcode?.removeAll { it?.barcodeFull == detailBarcode.barcodeFull }
        val item = orderRefundActivity.docDetails.firstOrNull {
            it.artChar.serverID == currentArtChar?.serverID
        }
        // selectedQty counts listed codes and ignores coef.
        item?.selectedQty = scannedList.size.toDouble()

        // In demo database mode nothing is queued for sync. The same rule holds for every sync
        // entry in this class. A scan of this session was never saved, so nothing is queued for it.
        if (!isUnsaved && !Settings.USE_DEMO_DB) {
            interactor.insertSyncStack(
                SQLiteDB.TABLE_OrderRefundDetailsBarcode,
                DMEnums.SyncStackOperations.DELETE,
                "",
                detailBarcode.serverID
            )
        }

        // The detail row is found by refund and current article; without currentArtChar its
        // quantity is left unchanged.
        val orderRefundDetail = currentArtChar?.let {
            interactor.getOrderRefundDetailByArtChar(orderRefundRowId, it)
        }

        if (orderRefundDetail != null && !isUnsaved) {

            // Qty drops by the code's coef per removed code, for example 3.0 becomes 2.0 with
            // coef 1.0. At 0 or below, the detail row itself is deleted.
            orderRefundDetail.qty = orderRefundDetail.qty - (detailBarcode.coef ?: 1.0)
            if (orderRefundDetail.qty > 0) {

                // The update is queued by innerID, while the deletes in this method are queued by
                // serverID.
                interactor.updateQtyByRowId(orderRefundDetail)
                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderRefundDetails,
                        DMEnums.SyncStackOperations.UPDATE,
                        "",
                        orderRefundDetail.innerID
                    )
                }
            } else {
                interactor.deleteFromDb(orderRefundDetail)

                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(
                        SQLiteDB.TABLE_OrderRefundDetails,
                        DMEnums.SyncStackOperations.DELETE,
                        "",
                        orderRefundDetail.serverID
                    )
                }
            }
        }

        updateContent()
    }


    /**
     * Deletes every session code by row ID. scannedList itself is not cleared here.
     */
    private fun deleteAllScannedItems() {

        for (recentScannedItem in recentScannedList) {
            interactor.deleteOrderRefundDetailBarcodeByRowID(recentScannedItem.innerID)

            // A scan that was never saved has row ID 0 and is not queued for sync.
            if (recentScannedItem.innerID != 0 && !Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderRefundDetailsBarcode,
                    DMEnums.SyncStackOperations.DELETE,
                    "",
                    recentScannedItem.serverID
                )
            }
        }

        recentScannedList.clear()
    }


    /**
     * Opens a per-row popup whose only handled item deletes that row. position is the adapter
     * position captured when the menu opened.
     */
    override fun showListItemMenu(view: View, position: Int) {
        try {
            //Creating the instance of PopupMenu
            val popup = PopupMenu(parentActivity, view)
            //Inflating the Popup using xml file
            popup.inflate(R.menu.popup_delivery_marked)
            //Setup gravity
            popup.gravity = Gravity.RIGHT

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.popupitem_delivery_marked_item_delete -> {
                        deleteAtPosition(position)
                        true
                    }
                    else -> false
                }
            }

            popup.show() //showing popup menu
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }


    /**
     * Indexes scannedList directly, which matches the list because updateContent passes
     * scannedList to the adapter.
     */
    private fun deleteAtPosition(position: Int) {
        deleteOrderRefundDetailsBarcode(scannedList[position])
    }


    /**
     * Persists every session code for the current article, then sets that article's selectedQty in
     * the activity to the shown count. With no currentArtChar the lookup uses server ID 0, and
     * nothing is written if no article is found.
     */
    private fun insertScannedItems() {

        val artCharServerId = currentArtChar?.serverID ?: 0
        val artChar = interactor.getArtCharByServerID(artCharServerId) ?: return

        for (recentScannedItem in recentScannedList) {
            insertScannedItems(recentScannedItem, artChar)
        }

        val item = orderRefundActivity.docDetails.firstOrNull {
            it.artChar.serverID == artChar.serverID
        }
        item?.selectedQty = scannedList.size.toDouble()
    }


    /**
     * Stores one code. It rebuilds the row from the raw text and picks a price: the article's
     * price when it is non-zero, else the price of the last doc row whose artChar equals this
     * article. It then creates the refund detail row, or raises its quantity by the code's coef,
     * for example 2.0 to 3.0 with coef 1.0.
     */
    private fun insertScannedItems(scannedBarcode: OrderRefundDetailsBarcode, artChar: ArtChar) {

        val barcodeArgs = BarcodeArgs(scannedBarcode.barcodeRaw ?: "")

        var scannedItem = getOrderRefundDetailsBarcodeByID(barcodeArgs)

        var price: Double = 0.0
        val artCharPrice = artChar.price
        if (artCharPrice != null && artCharPrice.priceValue != 0.0) {
            price = artCharPrice.priceValue
        }
        else {
            orderRefundActivity.docDetails.forEach {
                if (it.artChar == artChar) {
                    price = it.price
                }
            }
        }

        val orderRefundDetailByArtChar =
            interactor.getOrderRefundDetailByArtChar(orderRefundRowId, artChar)

        if (orderRefundDetailByArtChar == null) {

            val orderRefundDetail = OrderRefundDetail()

            orderRefundDetail.artChar = artChar
            orderRefundDetail.nds = artChar.nds
            orderRefundDetail.price = price
            // Sum of sale falls back to 0.0 when the article has no price object.
            orderRefundDetail.sumOfSale = artCharPrice?.priceSaleValue ?: 0.0
            orderRefundDetail.qty = scannedItem?.coef ?: 1.0
            orderRefundDetail.orderRefund = orderRefund

            orderRefundDetail.innerID = interactor.insertInDB(orderRefundDetail)

            // From here on, rows built for this and later codes in the loop point to the new
            // detail.
            orderRefundDetailRowId = orderRefundDetail.innerID

            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderRefundDetails,
                    DMEnums.SyncStackOperations.INSERT,
                    "",
                    orderRefundDetail.innerID
                )
            }
        } else {

            orderRefundDetailRowId = orderRefundDetailByArtChar.innerID

            val qty = orderRefundDetailByArtChar.qty

            orderRefundDetailByArtChar.qty = qty + (scannedItem?.coef ?: 1.0)
            interactor.updateQtyByRowId(orderRefundDetailByArtChar)


            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderRefundDetails,
                    DMEnums.SyncStackOperations.UPDATE,
                    "",
                    orderRefundDetailByArtChar.innerID
                )
            }
        }

        // Rebuilt after orderRefundDetailRowId was updated above, so the stored row points to the
        // detail just inserted or found.
        scannedItem = getOrderRefundDetailsBarcodeByID(barcodeArgs)

        scannedItem?.let { orderRefundActivity.orderRefundDetailsBarcode?.add(it) }

        if (scannedItem != null) {
            interactor.insertOrUpdateOrderRefundDetailBarcode(scannedItem)

            if (!Settings.USE_DEMO_DB) {
                // The sync entry uses the table's last autoincrement ID, read right after the code
                // row is written.
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_OrderRefundDetailsBarcode,
                    DMEnums.SyncStackOperations.INSERT,
                    "",
                    SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderRefundDetailsBarcode)
                )


            }
        }
    }


    /**
     * Asks before leaving: Yes discards the session codes through returnWithoutSave, and No keeps
     * the screen open. Errors are reported through Utils.showError.
     */
    private fun showDialogAskDeleteAll() {
        try {

            val dialog = DMYesNoDialog.newInstance(
                null,
                parentActivity.getString(R.string.res_dialog_question_delete_all_km)
            )
            dialog.setPositiveButtonClick { parentDialog, id -> returnWithoutSave() }
            dialog.setNegativeButtonClick { parentDialog, id -> }

            dialog.show(fragmentManager, "DialogConnectToDevice")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(parentActivity.getString(R.string.res_error_dialog), ex.message)
        }

    }


    /**
     * When scannedList is empty, it is refilled: with the detail's saved codes when
     * orderRefundDetailRowId is non-zero, else with entries from the activity's shared list whose
     * artCharId equals the current article. For example, a shared list holding 3 codes, 2 for this
     * article, shows 2. The accept button is visible only when the list is non-empty.
     */
    override fun updateContent() {

        pgOrderItemsState.visibility = View.VISIBLE
        if (scannedList.isEmpty()) {
            if (orderRefundDetailRowId != 0) {
                // Cast to MutableList because scans append to and remove from scannedList
                // afterwards.
                scannedList =
                    interactor.getOrderRefundDetailBarcodesByOrderDetailId(
                        orderRefundDetailRowId
                    ) as MutableList<OrderRefundDetailsBarcode>
            } else {
                orderRefundActivity.orderRefundDetailsBarcode?.let {
                    for (orderRefundDetailsBarcode in it) {
                        if (orderRefundDetailsBarcode != null && orderRefundDetailsBarcode.artCharId == currentArtChar?.serverID) {
                            scannedList.add(orderRefundDetailsBarcode)
                        }
                    }
                }
            }
        }

        if (scannedList.isEmpty()) {
            tvOrderItemsState.text = getString(R.string.res_state_delivery_data_matrix_is_empty)

            btnOrderDetailsBarcodeAccept.visibility = View.GONE
        } else {
            tvOrderItemsState.text = ""
            btnOrderDetailsBarcodeAccept.visibility = View.VISIBLE
        }

        val strScannedBarcodesCount = getString(R.string.res_marked_barcode_scanned_count)
        // The count is formatted into a string resource that takes one number argument.
        tvScannedBarcodesCount.text =
            String.format(strScannedBarcodesCount, scannedList.size)

        adapter.updateList(rvScanMarkedItems, scannedList)

        pgOrderItemsState.visibility = View.GONE
    }


    /**
     * Saved codes also count here, so the dialog appears even when nothing new was scanned. Always
     * returns true to mark the event handled.
     */
    override fun onBackPressed(): Boolean {

        if (scannedList.size > 0)
            showDialogAskDeleteAll()
        else
            returnWithoutSave()
        return true

    }

    /**
     * Only recentScannedList is deleted, so codes stored in earlier sessions stay.
     */
    private fun returnWithoutSave() {

        orderRefundActivity.onBackPressed(true)
        deleteAllScannedItems()
    }

    companion object {

        /**
         * Open fragment method
         *
         * @param activity           parent activity
         * @param artChar          current ArtChar item
         * @param orderRefundDetailId    order details item id
         */
        fun open(
            activity: DMBaseFragmentActivity,
            orderRefundDetailId: Int,
            markedBarcode: BarcodeArgs?,
            artChar: ArtChar?,
            orderRefundRowId: Int = 0

        ) {
            // Writes the keys that onCreateView reads; orderRefundRowId defaults to 0, and the
            // barcode and article may be null.
            val bundle = Bundle()
            bundle.putInt(Core.BUNDLE_ORDER_REFUND_DETAIL_ID, orderRefundDetailId)
            bundle.putParcelable(Core.BUNDLE_MARKED_BARCODE, markedBarcode)
            bundle.putParcelable(Core.BUNDLE_MARKED_ART_CHAR, artChar)
            bundle.putInt(Core.BUNDLE_ORDER_REFUND_ID, orderRefundRowId)
            val fragment = FragmentOrderRefundScanMarkedDetails()
            // The fragment is shown through the activity's setFragment with the bundle as its
            // arguments.
            activity.setFragment(fragment, bundle, null, true)
        }
    }
}
