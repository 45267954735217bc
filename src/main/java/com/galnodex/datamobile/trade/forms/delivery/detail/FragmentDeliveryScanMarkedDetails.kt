/*
 * Runs a screen where the user scans marking codes for one delivery detail line and sees them in a
 * list. open() puts the row ids, the article and the quantity limit into a bundle, and
 * onCreateView reads them back. onActivityCreated then builds the adapter and fills the list
 * through updateContent. Each scan goes through onBarcodeScanned and, depending on scanMode, adds
 * or removes an entry in the in-memory list scannedDetailBarcodes. Removals are written through
 * the interactor at once, but additions are stored only when the accept button calls
 * saveScannedItems.
 */
package com.galnodex.datamobile.trade.forms.delivery.detail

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
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryScanMarkedItems
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.extensions.isBarcodeEquals
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SoundInstruments
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode
import com.galnodex.datamobile.trade.forms.common.BaseScanMarkedDetailsFragment
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner
import com.galnodex.datamobile.trade.forms.delivery.ActivityDeliveryOrder
import com.galnodex.datamobile.trade.interactors.delivery.FragmentDeliveriesScanMarkedDetailsInteractor
import kotlinx.coroutines.launch

class FragmentDeliveryScanMarkedDetails : BaseScanMarkedDetailsFragment() {
    /**
     * Every read and write of delivery data on this screen goes through this interactor.
     */
    private val interactor = FragmentDeliveriesScanMarkedDetailsInteractor()

    private lateinit var deliveryActivity: ActivityDeliveryOrder
    /**
     * Local row id of the delivery detail; it is used to load existing barcodes and is copied into
     * each new entry.
     */
    private var deliveryDetailRowId: Int = 0
    private var deliveryDetailServerId: Int = 0
    /**
     * Used only to find marking codes already scanned anywhere in the same delivery.
     */
    private var deliveryServerId: Int = 0

    internal lateinit var adapter: AdapterDeliveryScanMarkedItems

    /**
     * The working list shown by the adapter. It holds both loaded and newly scanned entries, and
     * deleteAtPosition indexes into it.
     */
    private var scannedDetailBarcodes = mutableListOf<DeliveryDetailsBarcode>()
    private var currentArtChar: ArtChar? = null
    /**
     * Upper bound on the list size while adding. It compares an Int count with a Double, so 3.0
     * allows exactly three entries.
     */
    private var maxQty: Double = 0.0

    companion object {
        /**
         * Each argument goes into the bundle under the key that onCreateView reads back. A null
         * artChar stays null and leaves the name label empty.
         */
        fun open(
            activity: DMBaseFragmentActivity, deliveryDetailId: Int,
            deliveryDetailsServerId: Int, deliveryId: Int,
            artChar: ArtChar?, maxQty: Double
        ) {
            val bundle = Bundle()
            bundle.putInt(Core.BUNDLE_DELIVERY_DETAIL_ID, deliveryDetailId)
            bundle.putInt(Core.BUNDLE_DELIVERY_DETAIL_SERVER_ID, deliveryDetailsServerId)
            bundle.putInt(Core.BUNDLE_DELIVERY_ID, deliveryId)
            bundle.putParcelable(Core.BUNDLE_MARKED_ART_CHAR, artChar)
            bundle.putDouble(Core.BUNDLE_DELIVERY_DETAIL_QTY, maxQty)
            activity.setFragment(FragmentDeliveryScanMarkedDetails(), bundle, null, true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // If there are no arguments, the ids stay 0 and maxQty stays 0.0, so every add is rejected
        // by the limit check.
        arguments?.let {
            deliveryDetailRowId = it.getInt(Core.BUNDLE_DELIVERY_DETAIL_ID)
            deliveryDetailServerId = it.getInt(Core.BUNDLE_DELIVERY_DETAIL_SERVER_ID)
            deliveryServerId = it.getInt(Core.BUNDLE_DELIVERY_ID)
            currentArtChar = it.getParcelable<ArtChar>(Core.BUNDLE_MARKED_ART_CHAR)
            maxQty = it.getDouble(Core.BUNDLE_DELIVERY_DETAIL_QTY)
        }

        // Throws if the framework passes a null inflater.
        val rootView = inflater!!.inflate(R.layout.delivery_scan_marked_items, container, false)

        setToolbarOnMenuItemClickListener {
            when (it.itemId) {
                R.id.delivery_toolbar_marked_add_scan -> {
                    onScanClicked()
                }
            }

            // The toolbar listener always returns false after it handles the scan item.
            return@setToolbarOnMenuItemClickListener false
        }

        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the host is not ActivityDeliveryOrder; later calls rely on
        // deliveryActivity being set here.
        deliveryActivity = parentActivity as ActivityDeliveryOrder
        parentActivity.initToolbar(
            getString(R.string.title_scan_mark_code),
            null, R.menu.delivery_toolbar_marked, R.mipmap.ic_back_white
        )

        setUsePhotoScanner(true)

        setToolbarNavigationOnClickListener {
            deliveryActivity.onBackPressed()
        }

        // New entries are stored before going back, so the previous screen sees them.
        requireView().findViewById<Button>(R.id.btnDeliveryDetailsBarcodeAccept).setOnClickListener {
            saveScannedItems()

            deliveryActivity.onBackPressed(true)
        }

        // Loads the photo in a coroutine so the view set-up does not wait for it. With no article
        // or no bitmap, the image view is left as it is.
        launch {
            val artChar = currentArtChar ?: return@launch
            val icon = setImage(artChar)
            if (icon != null) {
                requireView().findViewById<ImageView>(R.id.ivAdapterDeliveryItemMainPhoto).setImageBitmap(icon)
                requireView().findViewById<ImageView>(R.id.ivAdapterDeliveryItemMainPhoto).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<TextView>(R.id.tvAdapterDeliveryItemName).text = currentArtChar?.name

        requireView().findViewById<Switch>(R.id.switchScanMode).setOnCheckedChangeListener { _, isChecked ->
            onScanModeSwitched(isChecked)
        }
    }

    /**
     * Inserts only entries whose innerID is 0, so entries loaded with a nonzero innerID are not
     * inserted again.
     */
    private fun saveScannedItems() {
        scannedDetailBarcodes.filter { it.innerID == 0 }.forEach {
            interactor.insertDeliveryDetailsBarcode(it)
        }
    }

    /**
     * Reloads from the interactor only when the list is empty, so in-memory additions are never
     * overwritten; deleting the last entry causes a fresh query.
     */
    override fun updateContent() {
        requireView().findViewById<ProgressBar>(R.id.pgDeliveryItemsState).visibility = View.VISIBLE

        if (scannedDetailBarcodes.isEmpty()) {
            scannedDetailBarcodes =
                interactor.getDeliveryDetailBarcodesByDetailRowId(deliveryDetailRowId).toMutableList()
        }

        // The empty-state label shows only when nothing was loaded or scanned.
        requireView().findViewById<TextView>(R.id.tvDeliveryItemsState).visibility = if (scannedDetailBarcodes.isEmpty())
            View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.tvScannedBarcodesCount).text =
            String.format(getString(R.string.res_marked_barcode_scanned_count), scannedDetailBarcodes.size)

        // Needs adapter, which onActivityCreated sets before its first call to updateContent.
        adapter.updateList(requireView().findViewById(R.id.rvDeliveryScanMarkedItems), scannedDetailBarcodes)

        requireView().findViewById<ProgressBar>(R.id.pgDeliveryItemsState).visibility = View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The layout manager and adapter must be set before updateContent runs, because
        // updateContent pushes the list into the adapter.
        requireView().findViewById<RecyclerView>(R.id.rvDeliveryScanMarkedItems).layoutManager =
            LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)

        adapter = AdapterDeliveryScanMarkedItems(deliveryActivity)
        requireView().findViewById<RecyclerView>(R.id.rvDeliveryScanMarkedItems).adapter = adapter
        adapter.setOnListItemShowMenuListener { view, position -> showListItemMenu(view, position) }

        updateContent()
    }

    /**
     * Builds an unsaved entry: both leading ids are 0, it is tied to this detail row and its
     * server id, and it carries the raw and parsed barcode, the full marking code, and GS1 tags
     * parsed from the raw text.
     */
    private fun getDeliveryDetailsBarcodeById(
        barcodeArgs: BarcodeArgs,
        kiz: Kiz
    ): DeliveryDetailsBarcode {
        return DeliveryDetailsBarcode(
            0,
            0,
            deliveryDetailRowId,
            deliveryDetailServerId,
            barcodeArgs.barcodeRaw,
            barcodeArgs.barcode,
            kiz.fullBarcode,
            parseGs1TagsFromBarcode(barcodeArgs.barcodeRaw)
        )
    }

    /**
     * Checks run in this order: quantity limit, marking recognition, delivery-wide duplicate (add
     * mode only), match in the current list, and then an add or a not-found message.
     */
    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs?) {
        barcodeArgs ?: return

        requireView().findViewById<ProgressBar>(R.id.pgDeliveryItemsState).visibility = View.VISIBLE

        // Only add mode is limited. For example, with maxQty 2.0 and two entries, a third add is
        // refused, while delete mode still passes.
        if (scanMode == ScanMode.Add && scannedDetailBarcodes.size >= maxQty) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_max_qty))
            SoundInstruments.instance.play(DMEnums.SoundType.Error)
            requireView().findViewById<ProgressBar>(R.id.pgDeliveryItemsState).visibility = View.GONE
            return
        }

        // A null result means the code is not a recognised marking code, and the scan is rejected.
        val marking = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs.barcode)
        if (marking == null) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_not_km))
            SoundInstruments.instance.play(DMEnums.SoundType.Error)
            requireView().findViewById<ProgressBar>(R.id.pgDeliveryItemsState).visibility = View.GONE
            return
        }

        val kiz = Kiz(marking.parseBarcode())
        val deliveryDetailsBarcode = getDeliveryDetailsBarcodeById(barcodeArgs, kiz)

        // Если режим добавлекния то убеждаемся что эта маркировка не сканирована ни в одном документе
        if (scanMode == ScanMode.Add) {
            // forEach is inline, so this return leaves onBarcodeScanned entirely and skips all
            // later checks.
            interactor.getDocScanMarkedItemsByDeliveryServerId(deliveryServerId).forEach { mi ->
                mi.dataMatrixList.forEach {
                    if (isBarcodeEquals(it, barcodeArgs, kiz)) {
                        Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                        SoundInstruments.instance.play(DMEnums.SoundType.UnknownBC)
                        requireView().findViewById<ProgressBar>(R.id.pgDeliveryItemsState).visibility = View.GONE
                        return
                    }
                }
            }
        }

        // Выходим если такая маркировка уже сканирована на текущий документ
        scannedDetailBarcodes.forEach { dd ->
            val barcodeFull = dd.barcodeFull
            // A match in add mode is refused as a duplicate. In delete mode, the matching entry is
            // removed and the return that follows stops the loop from going on over the changed
            // list.
            if (barcodeFull != null && isBarcodeEquals(barcodeFull, barcodeArgs, kiz)) {
                if (scanMode == ScanMode.Add) {
                    Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                    SoundInstruments.instance.play(DMEnums.SoundType.UnknownBC)
                } else
                    this.deleteDeliveryDetailsBarcode(dd)

                requireView().findViewById<ProgressBar>(R.id.pgDeliveryItemsState).visibility = View.GONE
                return
            }
        }

        // Reached only when no current entry matched. Delete mode has nothing to remove; add mode
        // goes on to the article check.
        if (scanMode == ScanMode.Delete) {
            Utils.showSnackbar(getString(R.string.res_action_km_not_scanned))
            SoundInstruments.instance.play(DMEnums.SoundType.UnknownBC)
        } else
            addScannedBarcodeToDetail(kiz, deliveryDetailsBarcode)

        requireView().findViewById<ProgressBar>(R.id.pgDeliveryItemsState).visibility = View.GONE
    }


    private fun addScannedBarcodeToDetail(kiz: Kiz, deliveryDetailsBarcode: DeliveryDetailsBarcode) {
        // Looks up the article by the EAN inside the marking code. It accepts the code if the
        // result equals currentArtChar or no article is found, and refuses it if the code belongs
        // to a different article.
        val foundArt = interactor.getArtCharByBarcode(kiz.ean)
        when {
            foundArt == currentArtChar -> {
                addBarcodeItem(deliveryDetailsBarcode)
            }
            foundArt == null -> {
                addBarcodeItem(deliveryDetailsBarcode)
            }
            else -> {
                Utils.showSnackbar(getString(R.string.res_error_barcode_not_belong_this_art))
                SoundInstruments.instance.play(DMEnums.SoundType.UnknownBC)
            }
        }
    }

    private fun deleteDeliveryDetailsBarcode(deliveryDetailsBarcode: DeliveryDetailsBarcode) {
        // Unlike additions, removal is written through the interactor right away, so leaving
        // without accepting still keeps the deletion.
        scannedDetailBarcodes.remove(deliveryDetailsBarcode)
        interactor.deleteDeliveryDetailsBarcode(deliveryDetailsBarcode)
        // Marks the screen as changed for the base fragment.
        hasChanges = true
        updateContent()
    }

    /**
     * The position is captured when the menu opens and is used later by deleteAtPosition. Any
     * failure while building the menu is logged and shown as an error.
     */
    override fun showListItemMenu(view: View, position: Int) {
        try {
            val popupMenu = PopupMenu(parentActivity, view)
            popupMenu.inflate(R.menu.popup_delivery_marked)
            popupMenu.gravity = Gravity.RIGHT
            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.popupitem_delivery_marked_item_delete -> {
                        deleteAtPosition(position)
                        return@setOnMenuItemClickListener true
                    }
                    else -> {
                        return@setOnMenuItemClickListener false
                    }
                }
            }
            popupMenu.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), ex.message)
        }
    }

    private fun deleteAtPosition(position: Int) {
        // Assumes the adapter position matches the index in scannedDetailBarcodes, which holds
        // because updateContent passes this same list to the adapter.
        this.deleteDeliveryDetailsBarcode(scannedDetailBarcodes[position])
    }

    private fun onScanClicked() {
        // Applies the same limit as onBarcodeScanned before opening the photo scanner, but plays
        // no error sound.
        if (scanMode == ScanMode.Add && scannedDetailBarcodes.size >= maxQty) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_max_qty))
            requireView().findViewById<ProgressBar>(R.id.pgDeliveryItemsState).visibility = View.GONE
        } else {
            // Opens the photo scanner with this request code.
            DMPhotoScanner.Open(parentActivity, Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE)
        }
    }

    private fun addBarcodeItem(deliveryDetailsBarcode: DeliveryDetailsBarcode) {
        // Adds to memory only; the entry is persisted later by saveScannedItems when the user
        // accepts.
        scannedDetailBarcodes.add(deliveryDetailsBarcode)
        hasChanges = true
        updateContent()
    }
}
