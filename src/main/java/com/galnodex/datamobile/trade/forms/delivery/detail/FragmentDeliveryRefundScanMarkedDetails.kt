/*
 * Lets the user scan marking codes for one refunded article and keeps them in the working list
 * scannedDetailBarcodes until the user accepts. onViewCreated loads the refund and any earlier
 * barcodes on the IO dispatcher, then creates the adapter and calls updateContent on the main
 * thread. onBarcodeScanned parses each scan into a Kiz and, depending on scanMode, appends to or
 * removes from the list, capped by maxQty in Add mode. The accept button runs saveScannedItems,
 * which writes unsaved entries through the interactor and copies them into the host activity's
 * deliveryRefundDetailsBarcode and docDetails before navigating back.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

import android.app.Activity
import android.content.Context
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
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryRefundScanMarkedItems
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.extensions.isBarcodeEquals
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundDetailsBarcode
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail
import com.galnodex.datamobile.trade.forms.common.BaseScanMarkedDetailsFragment
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner
import com.galnodex.datamobile.trade.forms.common.DocActivityChoiceArtForRefund
import com.galnodex.datamobile.trade.interactors.delivery.FragmentDeliveryRefundScanMarkedDetailsInteractor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The host activity must be a DocActivityChoiceArtForRefund, because onViewCreated casts
 * parentActivity to that type and the cast throws for any other activity.
 */
class FragmentDeliveryRefundScanMarkedDetails : BaseScanMarkedDetailsFragment() {

    private val interactor = FragmentDeliveryRefundScanMarkedDetailsInteractor()

    /**
     * Assigned only inside the coroutine started in onViewCreated, after the IO load finishes;
     * onBarcodeScanned checks isInitialized so scans that arrive earlier are ignored.
     */
    internal lateinit var adapter: AdapterDeliveryRefundScanMarkedItems
    private lateinit var deliveryRefundActivity: DocActivityChoiceArtForRefund

    private var deliveryRefund: DeliveryRefund? = null
    /**
     * Starts as the value from the arguments and is overwritten in
     * saveDeliveryRefundDetailsBarcode once a detail row is found or inserted; every barcode built
     * afterwards carries this id.
     */
    private var deliveryRefundDetailRowId = 0
    private var deliveryServerId: Int = 0
    /**
     * Stays null when no refund is found for deliveryServerId, and in that case stored barcodes
     * are not loaded from the database.
     */
    private var deliveryRefundRowId: Int? = null
    /**
     * Caps the list in Add mode; getDouble returns 0.0 when the key is absent, and then size >=
     * 0.0 rejects every add.
     */
    private var maxQty = 0.0

    private var currentArtChar: ArtChar? = null
    /**
     * Working set shown by the adapter; it is changed only in memory until saveScannedItems runs.
     */
    private var scannedDetailBarcodes: MutableList<DeliveryRefundDetailsBarcode> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // getInt returns 0 for a missing key, so absent ids fall back to 0.
        getArguments()?.run {
            deliveryRefundDetailRowId = getInt(Core.BUNDLE_DELIVERY_REFUND_DETAIL_ID)
            deliveryServerId = getInt(Core.BUNDLE_DELIVERY_SERVER_ID)
            currentArtChar = getParcelable(Core.BUNDLE_MARKED_ART_CHAR)
            maxQty = getDouble(Core.BUNDLE_DELIVERY_DETAIL_QTY)
        }

        val view = inflater!!.inflate(R.layout.delivery_refund_scan_marked_items, container, false)

        // The listener returns false for every item, including the scan item, after handling it.
        setToolbarOnMenuItemClickListener {
            when (it.itemId) {
                R.id.delivery_toolbar_marked_add_scan -> onScanClicked()
            }
            false
        }

        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deliveryRefundActivity = parentActivity as DocActivityChoiceArtForRefund

        parentActivity.initToolbar(
            getString(R.string.title_scan_mark_code),
            null,
            R.menu.delivery_toolbar_marked,
            R.mipmap.ic_back_white
        )

        usePhotoScanner = true

        setToolbarNavigationOnClickListener {
            deliveryRefundActivity.onBackPressed()
        }

        // Saving runs before navigation so the activity's lists are updated by the time it handles
        // onBackPressed(true).
        getView()!!.findViewById<Button>(R.id.btnDeliveryRefundDetailsBarcodeAccept).setOnClickListener {
            saveScannedItems()
            deliveryRefundActivity.onBackPressed(true)
        }

        // Database reads run on Dispatchers.IO; the view work before and after them stays on Main.
        launch(Dispatchers.Main) {
            getView()!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.VISIBLE

            withContext(Dispatchers.IO) {
                deliveryRefund = interactor.getDeliveryRefundByDeliveryServerId(deliveryServerId)
                deliveryRefundRowId = deliveryRefund?.innerID

                // The image view is touched only when setImage produces a bitmap, and that work is
                // switched back to Main because views may not be changed from an IO thread.
                currentArtChar?.let { setImage(it) }?.let { bitmap ->
                    withContext(Dispatchers.Main) {
                        getView()!!.findViewById<ImageView>(R.id.ivAdapterDeliveryRefundItemMainPhoto).setImageBitmap(bitmap)
                        getView()!!.findViewById<ImageView>(R.id.ivAdapterDeliveryRefundItemMainPhoto).visibility = View.VISIBLE
                    }
                }

                // Stored rows are tried first; the isEmpty check keeps a list that is already
                // filled from being replaced.
                if (scannedDetailBarcodes.isEmpty() && deliveryRefundRowId != null)
                    scannedDetailBarcodes = interactor.getDeliveryRefundDetailBarcodesByDeliveryServerId(
                        deliveryRefundRowId ?: 0
                    ).toMutableList()

                // Fallback: the activity's in-memory barcodes whose artCharId matches this
                // article's serverID, e.g. entries that were added earlier but not yet reloaded
                // from the database.
                if (scannedDetailBarcodes.isEmpty()) {
                    deliveryRefundActivity.deliveryRefundDetailsBarcode?.forEach {
                        if (it != null && currentArtChar != null && it.artCharId == currentArtChar!!.serverID)
                            scannedDetailBarcodes.add(it)
                    }
                }
            }

            // The RecyclerView is set up only after the IO block, so the adapter exists only when
            // its data is ready.
            val recyclerLayoutManager = LinearLayoutManager(parentActivity as Context, RecyclerView.VERTICAL, false)
            getView()!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundScanMarkedItems).layoutManager = recyclerLayoutManager
            adapter = AdapterDeliveryRefundScanMarkedItems(deliveryRefundActivity)
            getView()!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundScanMarkedItems).adapter = adapter

            adapter.setOnListItemShowMenuListener { view, position ->
                showListItemMenu(view, position)
            }

            getView()!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.GONE
            updateContent()
        }

        // Runs at once, before the coroutine above finishes, so the name is shown while the list
        // is still loading.
        getView()!!.findViewById<TextView>(R.id.tvAdapterDeliveryRefundItemName).text = currentArtChar?.name

        getView()!!.findViewById<Switch>(R.id.switchScanMode).setOnCheckedChangeListener { _, isChecked ->
            onScanModeSwitched(isChecked)
        }
    }

    /**
     * Returns without saving when the article cannot be found by serverID. Otherwise it drops this
     * article's entries from the activity list and saves only list entries whose innerID is 0;
     * each saved entry is added back to the activity list in saveDeliveryRefundDetailsBarcode.
     */
    private fun saveScannedItems() {
        val artChar = interactor.getArtCharByServerID(currentArtChar?.serverID ?: 0) ?: return

        deliveryRefundActivity.deliveryRefundDetailsBarcode?.removeAll {
            it != null && it.artCharId == artChar.serverID
        }

        scannedDetailBarcodes.filter {
            it.innerID == 0
        }.forEach { detailBarcode ->
            saveDeliveryRefundDetailsBarcode(detailBarcode, artChar)
        }
    }

    /**
     * Rebuilds the barcode object from its stored strings, finds or creates the refund detail row
     * for the article, and then syncs the quantities in the database and in the activity's
     * docDetails.
     */
    private fun saveDeliveryRefundDetailsBarcode(detailBarcode: DeliveryRefundDetailsBarcode, artChar: ArtChar) {

        /// FIND DeliveryRefundDetailsBarcode

        val newDetailBarcode = getDeliveryRefundDetailsBarcodeById(
            barcodeRaw = detailBarcode.barcodeRaw ?: "",
            barcodeFull = detailBarcode.barcodeFull ?: ""
        )

        /// FIND DeliveryRefundDetail

        var detail = interactor.getDeliveryRefundDetailByArtChar(
            deliveryRefundRowId ?: 0,
            artChar.serverID
        )

        /// SAVE/UPDATE/INSERT DeliveryRefundDetail

        if (detail == null) {
            // A new detail starts with qty 1.0 and takes its price, sale sum and nds from the
            // article.
            detail = DeliveryRefundDetail()
            detail.artChar = artChar
            detail.nds = artChar.nds
            detail.price = artChar.price?.priceValue ?: 0.0
            detail.sumOfSale = artChar.price?.priceSaleValue ?: 0.0
            detail.qty = 1.0
            detail.deliveryRefundID = deliveryRefundRowId ?: 0
            detail.deliveryRefund = deliveryRefund

            // The insert returns the new row id, which later barcodes then use through
            // deliveryRefundDetailRowId.
            detail.innerID = interactor.insertDeliveryRefundDetailInDb(detail)
            deliveryRefundDetailRowId = detail.innerID

        } else {
            deliveryRefundDetailRowId = detail.innerID

            // The barcode row is written to the database only on this branch; null means
            // barcodeFull was not a recognised marking code or had no EAN.
            if (newDetailBarcode != null)
                interactor.insertDeliveryRefundDetailBarcode(newDetailBarcode)

            /// UPDATE QTY

            detail.qty = scannedDetailBarcodes.size.toDouble()

            interactor.updateDeliveryRefundDetailByRowId(detail)

            // Sync-stack entries are queued only when the demo database is off.
            if (Settings.USE_DEMO_DB.not())
                interactor.insertSyncStack(
                    SQLiteDB.TABLE_DeliveryRefundDetails,
                    DMEnums.SyncStackOperations.UPDATE,
                    "",
                    detail.innerID
                )
        }

        /// EVALUATE PRICE FOR SEARCH IN LIST

        val detailPrice = artChar.price?.run {
            // A priceValue of 0.0 counts as no price, so the lookup falls back to the price of the
            // last docDetails entry for the same artChar, and to 0.0 if there is none.
            if (priceValue != 0.0)
                priceValue
            else null
        } ?: deliveryRefundActivity.docDetails.lastOrNull {
            it.artChar == artChar
        }?.price ?: 0.0

        /// UPDATE QTY FOR CHOICE

        deliveryRefundActivity.docDetails.firstOrNull {
            it.artChar.serverID == artChar.serverID
                    && it.price == detailPrice
        }?.selectedQty = scannedDetailBarcodes.size.toDouble()

        /// SAVE IN TEMPORARY LIST

        if (newDetailBarcode != null) deliveryRefundActivity.deliveryRefundDetailsBarcode?.add(newDetailBarcode)
    }

    /**
     * Redraws the list, count and empty-state text from scannedDetailBarcodes; the empty-state
     * text is visible only when the list is empty.
     */
    override fun updateContent() {
        view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvDeliveryRefundItemsState).visibility = if (scannedDetailBarcodes.isEmpty())
            View.VISIBLE
        else View.GONE

        view!!.findViewById<TextView>(R.id.tvScannedRefundBarcodesCount).text = String.format(
            getString(R.string.res_marked_barcode_scanned_count),
            scannedDetailBarcodes.size
        )

        adapter.updateList(view!!.findViewById<RecyclerView>(R.id.rvDeliveryRefundScanMarkedItems), scannedDetailBarcodes)
        view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.GONE
    }

    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs?) {
        // Scans are dropped until the adapter exists, because updateContent would otherwise access
        // the lateinit adapter.
        if (barcodeArgs == null || !::adapter.isInitialized) return
        view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.VISIBLE

        // Example: with maxQty 3.0 and three codes already listed, 3 >= 3.0 blocks the scan;
        // Delete mode skips this limit.
        if (scanMode == ScanMode.Add && scannedDetailBarcodes.size >= maxQty) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_max_qty))
            SoundInstruments.instance.play(DMEnums.SoundType.Error)
            view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.GONE
            return
        }

        /// ***CHECK BARCODE FOR MARKING TYPE

        val markingData = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)

        // A null result means the barcode is not a known marking format and leads to the
        // not-a-marking-code error at the end.
        if (markingData != null) {

            /// ***PARSE

            val kiz = Kiz(markingData.parseBarcode())

            /// ***BUILD BARCODE ITEM

            val newBarcode = getDeliveryRefundDetailsBarcodeById(barcodeArgs, kiz)

            // Null when the Kiz has no EAN or no article id can be resolved; the scan is then
            // ignored without any message.
            if (newBarcode == null) {
                view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.GONE
                return
            }

            /// CHECK ALREADY SCANNED

            if (scanMode == ScanMode.Add) {
                // In Add mode a code that is already in the activity's list is rejected, including
                // codes recorded by earlier visits to this screen.
                deliveryRefundActivity.deliveryRefundDetailsBarcode?.forEach {
                    if (it?.barcodeFull?.isBarcodeEquals(barcodeArgs, kiz) == true) {
                        Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                        SoundInstruments.instance.play(DMEnums.SoundType.UnknownBC)
                        view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.GONE
                        return
                    }
                }
            }

            // Returning right after deleteDeliveryRefundDetailsBarcode means the iterator is never
            // advanced over the changed list, so no ConcurrentModificationException is thrown.
            with(scannedDetailBarcodes.iterator()) {
                forEach {
                    if (it.barcodeFull?.isBarcodeEquals(barcodeArgs, kiz) == true) {
                        if (scanMode == ScanMode.Add) {
                            Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                            SoundInstruments.instance.play(DMEnums.SoundType.UnknownBC)
                        } else
                            deleteDeliveryRefundDetailsBarcode(it)

                        view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.GONE
                        return
                    }
                }
            }

            // Reached only when no list entry matched, so Delete mode reports that the code was
            // not scanned.
            if (scanMode == ScanMode.Delete) {
                Utils.showSnackbar(getString(R.string.res_action_km_not_scanned))
                SoundInstruments.instance.play(DMEnums.SoundType.UnknownBC)

            } else {

                addBarcodeItem(newBarcode)
            }

            view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.GONE
            return
        }

        // Reached only when MarkingLocator did not recognise the barcode.
        Utils.showSnackbar(getString(R.string.res_error_barcode_not_km))
        SoundInstruments.instance.play(DMEnums.SoundType.Error)
        view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.GONE
    }

    /**
     * Removes the entry from memory and from the database at once, unlike additions, which wait
     * for saveScannedItems.
     */
    private fun deleteDeliveryRefundDetailsBarcode(detailBarcode: DeliveryRefundDetailsBarcode) {
        scannedDetailBarcodes.remove(detailBarcode)
        interactor.deleteDeliveryRefundDetailsBarcode(detailBarcode)
        hasChanges = true
        updateContent()
    }

    override fun showListItemMenu(view: View, position: Int) {
        try {
            // Any error while building or showing the menu is caught and shown to the user instead
            // of crashing the screen.
            val popupMenu = PopupMenu(parentActivity as Context, view)
            popupMenu.inflate(R.menu.popup_delivery_marked)

            popupMenu.gravity = Gravity.RIGHT
            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.popupitem_delivery_marked_item_delete -> {
                        deleteAtPosition(position)
                        return@setOnMenuItemClickListener true
                    }

                    else -> {}
                }
                return@setOnMenuItemClickListener false
            }

            popupMenu.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    private fun deleteAtPosition(position: Int) {
        // position indexes scannedDetailBarcodes, the same list that updateContent passes to
        // adapter.updateList.
        deleteDeliveryRefundDetailsBarcode(scannedDetailBarcodes[position])
    }

    private fun onScanClicked() {
        // Same limit as in onBarcodeScanned, checked before opening the camera scanner.
        if (scanMode == ScanMode.Add && scannedDetailBarcodes.size >= maxQty) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_max_qty))
            view!!.findViewById<ProgressBar>(R.id.pgDeliveryRefundItemsState).visibility = View.GONE
            return
        }

        DMPhotoScanner.Open(parentActivity as Activity, Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE)
    }

    private fun addBarcodeItem(barcode: DeliveryRefundDetailsBarcode) {
        scannedDetailBarcodes.add(barcode)
        hasChanges = true
        updateContent()
    }

    /**
     * Finds the marking format again from barcodeFull and wraps barcodeRaw in BarcodeArgs; returns
     * null when the format is not recognised.
     */
    private fun getDeliveryRefundDetailsBarcodeById(
        barcodeRaw: String,
        barcodeFull: String
    ): DeliveryRefundDetailsBarcode? {
        val markingData = MarkingLocator.getMarkingInstanceByBarcode(barcodeFull)

        markingData?.let {
            val kiz = Kiz(markingData.parseBarcode())
            return getDeliveryRefundDetailsBarcodeById(BarcodeArgs(barcodeRaw), kiz)
        }
        return null
    }

    private fun getDeliveryRefundDetailsBarcodeById(
        barcodeArgs: BarcodeArgs,
        kiz: Kiz
    ): DeliveryRefundDetailsBarcode? {
        // A Kiz without an EAN cannot be matched to an article, so no barcode object is built.
        if (kiz.ean.isEmpty())
            return null

        // The article found by EAN comes first; if none is found, the article on this screen is
        // used, and null is returned only when both are missing.
        val artCharId = interactor.getArtCharByBarcode(kiz.ean)?.serverID ?: currentArtChar?.serverID ?: return null

        // Built with zeros in its first two positions, the current deliveryRefundDetailRowId, and
        // the GS1 tags parsed from the raw barcode.
        return DeliveryRefundDetailsBarcode(0, 0, deliveryRefundDetailRowId,
            artCharId, barcodeArgs.barcodeRaw, barcodeArgs.barcode, kiz.fullBarcode, parseGs1TagsFromBarcode(barcodeArgs.barcodeRaw))
    }

    companion object {
        /**
         * Packs the arguments read in onCreateView into a Bundle and has the activity show a new
         * instance of this fragment.
         */
        fun open(
            activity: DMBaseFragmentActivity, deliveryServerId: Int,
            deliveryRowId: Int, deliveryRefundDetailRowId: Int, artChar: ArtChar?, maxQty: Double) {
            val bundle = Bundle().apply {
                putInt(Core.BUNDLE_DELIVERY_REFUND_DETAIL_ID, deliveryRefundDetailRowId)
                putInt(Core.BUNDLE_DELIVERY_SERVER_ID, deliveryServerId)
                putInt(Core.BUNDLE_DELIVERY_ID, deliveryRowId)
                putParcelable(Core.BUNDLE_MARKED_ART_CHAR, artChar)
                putDouble(Core.BUNDLE_DELIVERY_DETAIL_QTY, maxQty)
            }

            activity.setFragment(
                FragmentDeliveryRefundScanMarkedDetails(),
                bundle, null, true
            )
        }
    }
}
