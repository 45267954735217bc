/*
 * Lets a seller scan marking codes for one order detail row, keeping new codes in memory and
 * writing them to the local database only when the accept button is pressed. The open function
 * passes in the row id, an optional code scanned before the screen opened and the current article.
 * onActivityCreated stores that optional code before the first updateContent loads all stored
 * codes for the row into scannedList. Each scan is parsed through MarkingLocator and Kiz, checked
 * against the current article, then added or removed depending on the base class scanMode.
 * Database changes are mirrored into the sync stack unless Settings.USE_DEMO_DB is set.
 */
package com.galnodex.datamobile.trade.forms.seller.detail

import android.annotation.SuppressLint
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
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterOrderScanMarkedItems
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
import com.galnodex.datamobile.trade.forms.common.BaseScanMarkedDetailsFragment
import com.galnodex.datamobile.trade.forms.common.DMPhotoScanner
import com.galnodex.datamobile.trade.forms.seller.ActivitySellerOrder
import com.galnodex.datamobile.trade.interactors.seller.FragmentOrderScanMarkedDetailsInteractor

import kotlinx.coroutines.launch

/**
 * Фрагмент сканирования кодов маркированной продукции
 */
class FragmentOrderScanMarkedDetails : BaseScanMarkedDetailsFragment() {

    /**
     * Order detail row that the codes belong to. It stays 0 when the fragment gets no arguments.
     */
    private var orderDetailRowId: Int = 0
    /**
     * Code scanned before this screen opened. It is stored once on entry and never enters
     * recentScannedList.
     */
    private var markedBarcode: BarcodeArgs? = null
    /**
     * Article being scanned. Its photo and name are shown, and codes whose article differs from it
     * are rejected. Its serverID and coef are fallbacks when a code's EAN has no article of its
     * own.
     */
    private var currentArtChar: ArtChar? = null

    private lateinit var pgOrderItemsState: ProgressBar
    private lateinit var tvOrderItemsState: TextView
    private lateinit var tvScannedBarcodesCount: TextView
    private lateinit var rvScanMarkedItems: RecyclerView
    private lateinit var btnOrderDetailsBarcodeAccept: Button
    private lateinit var switchScanMode: Switch
    private lateinit var ivAdapterOrderItemMainPhoto: ImageView
    private lateinit var tvAdapterOrderItemName: TextView
    private lateinit var orderActivity: ActivitySellerOrder

    //Все отсканированные на данный момент
    private var scannedList = mutableListOf<OrderDetailsBarcode>()
    //Только добавленные за время сеанса сканирования
    private var recentScannedList = mutableListOf<OrderDetailsBarcode>()
    /**
     * Created in onActivityCreated, so updateContent must not run before that. It is always given
     * scannedList, so deleteAtPosition treats adapter positions as indexes into that list.
     */
    internal lateinit var adapter: AdapterOrderScanMarkedItems


    /**
     * All database reads and writes of this screen go through this object.
     */
    val interactor = FragmentOrderScanMarkedDetailsInteractor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Without arguments, both parcelables stay null. In that case no photo or name is shown
        // and no entry code is stored.
        arguments?.let {
            orderDetailRowId = it.getInt(Core.BUNDLE_ORDER_DETAIL_ID)
            markedBarcode = it.getParcelable(Core.BUNDLE_MARKED_BARCODE)
            currentArtChar = it.getParcelable(Core.BUNDLE_MARKED_ART_CHAR)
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

        // The image view is made visible only when setImage returns a bitmap. The article name is
        // set either way.
        launch{
            currentArtChar?.let {
                val bitMap = setImage(it)
                if (bitMap != null) {
                    ivAdapterOrderItemMainPhoto.setImageBitmap(bitMap)
                    ivAdapterOrderItemMainPhoto.visibility = View.VISIBLE
                }
                tvAdapterOrderItemName.text = it.name
            }
        }

        // Only the add-scan item is handled, by opening the photo scanner with the barcode request
        // code. Returning false leaves every click unconsumed.
        setToolbarOnMenuItemClickListener {
            when (it.itemId) {
                R.id.delivery_toolbar_marked_add_scan -> {
                    DMPhotoScanner.Open(parentActivity, Core.ACTIVITY_FOR_RESULT_PHOTOSCANNER_BARCODE)
                }
            }
            return@setToolbarOnMenuItemClickListener false
        }

        // The switch state goes to the base class. onBarcodeScanned reads scanMode to choose
        // between adding and deleting.
        switchScanMode.setOnCheckedChangeListener { _, isChecked -> onScanModeSwitched(isChecked) }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any other host activity makes this cast throw. The reference is needed for navigation
        // and for the adapter.
        orderActivity = parentActivity as ActivitySellerOrder

        parentActivity.initToolbar(
            getString(R.string.title_scan_mark_code),
            null,
            R.menu.delivery_toolbar_marked,
            R.mipmap.ic_close_white
        )
        // The close icon goes through the same back handling, so codes on screen trigger the
        // confirmation dialog.
        setToolbarNavigationOnClickListener { onBackPressed() }

        // Accepting writes recentScannedList to the database and queues sync records, then adds
        // its count to the row quantity. insertScannedItems runs before changeQty, and both run
        // after the navigation call.
        btnOrderDetailsBarcodeAccept.setOnClickListener {
            orderActivity.onBackPressed(true)
            insertScannedItems()
            changeQty()
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // При входе в экран сразу добавляем отсканированный код в БД, не меняя кол-во.
        markedBarcode?.let {
            val barcode = getOrderDetailsBarcodeById(it)
            barcode?.run {
                // This code is not added to recentScannedList, so changeQty does not count it and
                // deleteAllItems does not remove it. updateContent runs after this insert, so the
                // first load can include it.
                interactor.insertOrUpdateOrderDetailsBarcode(this)
            }
        }


        val linearLayoutManager =
            LinearLayoutManager(parentActivity, RecyclerView.VERTICAL, false)
        rvScanMarkedItems.layoutManager = linearLayoutManager
        adapter = AdapterOrderScanMarkedItems(orderActivity)
        rvScanMarkedItems.adapter = adapter
        adapter.setOnListItemShowMenuListener { view, position ->
            showListItemMenu(view, position)
        }
        // On this first call scannedList is empty, so updateContent fills it from the database.
        updateContent()
    }

    /**
     * Returns null when the argument is null or no marking recognizes the code. Otherwise it
     * parses the code into a Kiz and defers to the overload below.
     */
    private fun getOrderDetailsBarcodeById(barcode: BarcodeArgs?): OrderDetailsBarcode? {
        barcode?.let {
            MarkingLocator.getMarkingInstanceByBarcode(barcode.barcode)?.let { marking ->
                val gs1 = marking.parseBarcode()
                val kiz = Kiz(gs1)
                return getOrderDetailsBarcodeById(it, kiz)
            }
        }

        return null
    }

    /**
     * Builds an OrderDetailsBarcode for this row, with 0 as its first two constructor values. An
     * empty EAN gives null. The article id comes from the EAN lookup, falling back to
     * currentArtChar. For example, an unknown EAN with currentArtChar serverID 17 gives 17; with
     * no currentArtChar either, the result is null.
     */
    private fun getOrderDetailsBarcodeById(barcode: BarcodeArgs, kiz: Kiz): OrderDetailsBarcode? {
        val kizArtikul = kiz.ean
        if (kizArtikul.isEmpty()) {
            return null
        }

        val artChar = interactor.getArtCharByBarcode(kizArtikul)
        val artcharId: Int =
            artChar?.serverID
                ?: currentArtChar?.serverID
                ?: return null

        return OrderDetailsBarcode(
            0,
            0,
            orderDetailRowId,
            artcharId,
            barcode.barcodeRaw,
            barcode.barcode,
            kiz.fullBarcode,
            parseGs1TagsFromBarcode(barcode.barcodeRaw),
            artChar?.coef ?: currentArtChar?.coef
        )
    }

    /**
     * Checks only the database, so codes added this session but not yet accepted are not found
     * here. A null argument is checked as an empty string.
     */
    private fun isAlreadyScanned(barcode: BarcodeArgs?): Boolean {
        return interactor
            .getRowExistByOrderDetailAndBarcode(
                orderDetailRowId,
                barcode?.barcode ?: ""
            )
    }

    /**
     * Checks run in order: no marking, an article other than currentArtChar, then in add mode a
     * code already stored for this row. Each failure shows a snackbar, plays a sound, hides the
     * progress bar and stops.
     */
    override fun onBarcodeScanned(barcode: BarcodeArgs?) {
        barcode ?: return
        pgOrderItemsState.visibility = View.VISIBLE

        val marking = MarkingLocator.getMarkingInstanceByBarcode(barcode.barcode)
        if (marking==null) {
            Utils.showSnackbar(getString(R.string.res_error_barcode_not_km))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            pgOrderItemsState.visibility = View.GONE
            return
        }

        val gs1 = marking.parseBarcode()
        val kiz = Kiz(gs1)
        val clickedBarcode = getOrderDetailsBarcodeById(barcode, kiz)

        // With no built barcode the lookup uses id 0. A null article skips this check, and the
        // missing barcode is reported further down.
        val clickedArtChar = interactor.getArtCharByServerID(clickedBarcode?.artChar_ID ?: 0)
        if (clickedArtChar!=null && clickedArtChar!=currentArtChar){
            Utils.showSnackbar(getString(R.string.res_error_barcode_not_belong_this_art))
            SoundInstruments.getInstance().play(DMEnums.SoundType.Error)
            pgOrderItemsState.visibility = View.GONE
            return
        }

        if (scanMode == ScanMode.Add && isAlreadyScanned(barcode)){
            Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
            SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
            pgOrderItemsState.visibility = View.GONE
            return
        }

        // This flag is set for every list item that does not match. A match returns before
        // reaching it, so after a full loop over a non-empty list it is always true.
        var isScaned = false
        // Every return inside this block leaves onBarcodeScanned itself, not just the let.
        clickedBarcode?.let {
            if (scannedList.count() > 0) {
                for (item in scannedList) {
                    val itemBarcodeFull = item.barcodeFull
                    // Compares each stored full code against the scanned code and its Kiz, so
                    // in-memory session codes are caught even though isAlreadyScanned misses them.
                    if (itemBarcodeFull != null && isBarcodeEquals(itemBarcodeFull, barcode, kiz)) {
                        pgOrderItemsState.visibility = View.GONE
                        if (scanMode == ScanMode.Add) {
                            Utils.showSnackbar(getString(R.string.res_action_km_already_scanned))
                            SoundInstruments.getInstance()
                                .play(DMEnums.SoundType.UnknownBC)
                        } else {
                            // The stored row is looked up by the detail id and full code of the
                            // freshly built object, not of the matched list item.
                            val orderDetailID = it.orderDetails_ID
                            val barcodeFull = it.barcodeFull ?: ""
                            val deletedItem = interactor
                                .getByRowIDAndDataMatrix(orderDetailID, barcodeFull)

                            // If a stored row exists, it is deleted and queued for sync. Without
                            // one, the code lives only in memory, and the built object is removed
                            // from both lists through their equality check.
                            if (deletedItem != null) {
                                interactor.deleteOrderDetailBarcodeByRowID(deletedItem.innerID)
                                //No need if scan in demo mode
                                if (!Settings.USE_DEMO_DB) {
                                    interactor.insertSyncStack(SQLiteDB.TABLE_OrderDetailsBarcode, DMEnums.SyncStackOperations.DELETE, "", deletedItem.serverID)
                                }
                                scannedList.remove(deletedItem)
                                recentScannedList.remove(deletedItem)
                            } else {
                                scannedList.remove(it)
                                recentScannedList.remove(it)
                            }

                            updateContent()
                        }
                        pgOrderItemsState.visibility = View.GONE
                        return
                    }
                    isScaned = true
                }
                // Reached only when no item matched. Delete mode reports the code as not scanned,
                // and add mode appends it.
                if (isScaned) {
                    if (scanMode == ScanMode.Delete) {
                        Utils.showSnackbar(getString(R.string.res_action_km_not_scanned))
                        SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
                        pgOrderItemsState.visibility = View.GONE
                        return
                    } else {
                        addBarcodeItem(it)
                    }
                }

            } else {
                // With an empty list there is nothing to delete, so delete mode reports the code
                // as not scanned.
                if (scanMode == ScanMode.Delete) {
                    Utils.showSnackbar(getString(R.string.res_action_km_not_scanned))
                    SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
                    pgOrderItemsState.visibility = View.GONE
                    return
                } else {
                    addBarcodeItem(it)
                }
            }
        } ?: {
            // Runs only when clickedBarcode is null, because of an empty EAN or no article.
            // Otherwise let yields Unit, which is non-null, so this immediately invoked lambda is
            // skipped.
            Utils.showSnackbar(getString(R.string.res_error_barcode_not_found))
            SoundInstruments.getInstance().play(DMEnums.SoundType.UnknownBC)
        }()
        pgOrderItemsState.visibility = View.GONE
    }

    /**
     * Only the in-memory lists change here. The database is written later by insertScannedItems.
     */
    private fun addBarcodeItem(value: OrderDetailsBarcode) {
        scannedList.add(value)
        recentScannedList.add(value)
        updateContent()
    }

    /**
     * The new quantity is the stored quantity plus the session count. For example, 3 in the
     * database and 2 recent codes give 5. With no recent codes, nothing is written or queued.
     */
    private fun changeQty(){
        if (recentScannedList.count() > 0) {
            interactor.changeQtyOrderDetail(orderDetailRowId, interactor.getQtyInDB(orderDetailRowId) + recentScannedList.count())
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(SQLiteDB.TABLE_OrderDetails, DMEnums.SyncStackOperations.UPDATE, "", orderDetailRowId)
            }
        }
    }

    /**
     * For each session code, deletes a stored row with the same detail id and full code, skipping
     * codes with no such row. It then clears recentScannedList and leaves scannedList as it is.
     */
    private fun deleteAllItems() {
        //Use by back pressed
        if (recentScannedList.count() > 0) {
            for (item in recentScannedList) {
                val storedItem = interactor.getByRowIDAndDataMatrix(item.orderDetails_ID, item.barcodeFull ?: "") ?: continue
                interactor.deleteOrderDetailBarcodeByRowID(storedItem.innerID)
                //No need if scan in demo mode
                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(SQLiteDB.TABLE_OrderDetailsBarcode, DMEnums.SyncStackOperations.DELETE, "", storedItem.serverID)
                }
            }
            recentScannedList.clear()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun showListItemMenu(view: View, position: Int) {
        try {
            val menu = PopupMenu(parentActivity, view)
            menu.inflate(R.menu.popup_delivery_marked)
            menu.gravity = Gravity.RIGHT

            menu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.popupitem_delivery_marked_item_delete -> {
                        deleteAtPosition(position); true
                    }
                    else -> {
                        false
                    }
                }
            }
            menu.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_show_menu), e.message)
        }
    }

    /**
     * position must be a valid index into scannedList; removeAt throws otherwise.
     */
    private fun deleteAtPosition(position: Int) {
        val item = scannedList[position]
        val itemID = item.orderDetails_ID
        val itemDatMat = item.barcodeFull ?: ""
        val deletedItem = interactor.getByRowIDAndDataMatrix(itemID, itemDatMat )

        // A stored row is deleted and queued for sync only when one matches the item.
        if (deletedItem != null) {
            interactor.deleteOrderDetailBarcodeByRowID(deletedItem.innerID)
            //No need if scan in demo mode
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(SQLiteDB.TABLE_OrderDetailsBarcode, DMEnums.SyncStackOperations.DELETE, "", deletedItem.serverID)
            }
        }
        // The list entry is removed whether or not a stored row existed. Removing it from
        // recentScannedList too keeps it out of a later insert, quantity change or delete.
        val removedItem = scannedList.removeAt(position)

        if (recentScannedList.isNotEmpty()) {
            recentScannedList.remove(removedItem)
        }
        // If the last entry was just removed, updateContent reloads the list from the database.
        updateContent()
    }

    /**
     * Yes leaves without saving; No only closes the dialog. Errors while showing it are logged and
     * reported rather than thrown.
     */
    private fun showDialogAskDeleteAll() {
        try {
            val dialog = DMYesNoDialog.newInstance(null, getString(R.string.res_dialog_question_delete_all_km))
            dialog.setPositiveButtonClick { d, w -> returnWithoutSave() }
            dialog.setNegativeButtonClick { d, w -> }
            dialog.show(fragmentManager, "DialogConnectToDevice")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_dialog), e.message)
        }
    }

    /**
     * The sync record reads the last autoincrement id right after each insert. The two calls must
     * stay paired in this order for the record to point at the row just written.
     */
    private fun insertScannedItems() {
        if (recentScannedList.count() > 0) {
            for (item in recentScannedList) {
                interactor.insertInOrderDetailsBarcode(item)
                //No need if scan in demo mode
                if (!Settings.USE_DEMO_DB) {
                    interactor.insertSyncStack(SQLiteDB.TABLE_OrderDetailsBarcode, DMEnums.SyncStackOperations.INSERT, "", SQLQuery.getLastAutoincrementID(SQLiteDB.TABLE_OrderDetailsBarcode))
                }
            }
        }
    }

    /**
     * An empty scannedList is refilled from the database, so the first call loads stored codes and
     * a non-empty list is never reloaded. The accept button is hidden while the list is empty, and
     * the count label always shows the list size.
     */
    override fun updateContent() {
        pgOrderItemsState.visibility = View.VISIBLE

        if (scannedList.isEmpty())
            // The later add and remove calls need the interactor's result to really be mutable.
            @Suppress("UNCHECKED_CAST")
            scannedList = interactor
                .getOrderDetailBarcodesByOrderDetailId(orderDetailRowId)
                    as MutableList<OrderDetailsBarcode>

        if (scannedList.isEmpty()) {
            tvOrderItemsState.text = getString(R.string.res_state_delivery_data_matrix_is_empty)
            btnOrderDetailsBarcodeAccept.visibility = View.GONE
        } else {
            tvOrderItemsState.text = ""
            btnOrderDetailsBarcodeAccept.visibility = View.VISIBLE
        }

        tvScannedBarcodesCount.text = String.format(
            getString(R.string.res_marked_barcode_scanned_count),
            scannedList.count()
        )
        adapter.updateList(rvScanMarkedItems, scannedList)
        pgOrderItemsState.visibility = View.GONE
    }

    /**
     * Returns true in both cases, so the back press is always consumed here. With any code on
     * screen, stored or new, it asks first.
     */
    override fun onBackPressed(): Boolean {
        if (scannedList.count() > 0) {
            //Use by back pressed
            showDialogAskDeleteAll()
        } else {
            returnWithoutSave()
        }
        return true
    }

    /**
     * Navigates back, then deletes stored rows matching this session's codes. The row quantity is
     * not changed.
     */
    fun returnWithoutSave() {
        orderActivity.onBackPressed(true)
        deleteAllItems()
    }

    companion object {

        /**
         * The bundle keys match those read in onCreateView, and both parcelables may be null.
         */
        fun open(
            activity: DMBaseFragmentActivity,
            orderDetailID: Int,
            markedBarcode: BarcodeArgs?,
            artChar: ArtChar?
        ) {
            val bundle = Bundle()
            bundle.putInt(Core.BUNDLE_ORDER_DETAIL_ID, orderDetailID)
            bundle.putParcelable(Core.BUNDLE_MARKED_BARCODE, markedBarcode)
            bundle.putParcelable(Core.BUNDLE_MARKED_ART_CHAR, artChar)

            activity.setFragment(
                FragmentOrderScanMarkedDetails(),
                bundle,
                null,
                true
            )
        }

    }
}
