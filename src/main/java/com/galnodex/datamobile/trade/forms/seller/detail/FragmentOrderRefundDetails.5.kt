package com.galnodex.datamobile.trade.forms.seller.detail

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterOrderRefundItems
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMFiscalInteractionFragment
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.marking.Kiz
import com.galnodex.datamobile.trade.common.marking.MarkingLocator
import com.galnodex.datamobile.trade.common.objects.ArtChar
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.DocRefundChoicedItem
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetailsBarcode
import com.galnodex.datamobile.trade.interactors.seller.SellerOrderRefundDetailsInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the items of the current refund, shows its total, and adds or updates refund rows on a
 * background thread.
 */
class FragmentOrderRefundDetails : DMFiscalInteractionFragment(), CoroutineScope {

    companion object {
        /**
         * Both data-sending waits use this tag, so they share one waiting dialog.
         */
        private const val TAG_DIALOG_PROCESS_WAITING = "AddRefundDetailsDialog"
    }

    //region Parents
    val orderActivity: ActivityOrderRefund
        get() = parentActivity as ActivityOrderRefund
    //endregion

    //region UI
    internal lateinit var rvOrderRefundItems: RecyclerView
    internal lateinit var tvOrderRefundItemsState: TextView
    internal lateinit var pgOrderRefundItemsState: ProgressBar
    private lateinit var llOrderRefundItemsBottomBar: LinearLayout
    private lateinit var mAdapterOrderRefundItems: AdapterOrderRefundItems

    //endregion

    //region Private members

    private val interactor: SellerOrderRefundDetailsInteractor = SellerOrderRefundDetailsInteractor()
    private var isCoroutineCanceled = false
    //endregion

    //region Private functions
    private fun setUIUsuall() {
        BtnOrderRefundItemsBack?.visibility = View.VISIBLE
        BtnOrderRefundMake?.visibility = View.VISIBLE
        BtnOrderRefundMake?.text = Utils.getResourcesString(R.string.res_btn_text_make_refund)
    }

    private fun setUIUnloaded() {
        BtnOrderRefundItemsBack?.visibility = View.VISIBLE
        BtnOrderRefundMake?.visibility = View.VISIBLE
        BtnOrderRefundMake?.text = Utils.getResourcesString(R.string.res_btn_text_select_items_to_refund)
    }

    private fun updateUISumOfRefund() {
        // Two decimals in the default locale, e.g. 1234.5 shows as "1234.50"; the separator may
        // differ by locale.
        tvOrderRefundItemsSum?.text = String.format("%.2f", orderActivity.orderRefundSum)
    }

    /**
     * Shows the waiting dialog first, then runs the database work on the IO dispatcher so the main
     * thread is not blocked.
     */
    private suspend fun setRefundDetails(items: ArrayList<DocRefundChoicedItem>): Boolean {
        showWaiting(null, Utils.getResourcesString(R.string.res_state_sending_data),
                Utils.getResourcesString(R.string.res_cancel), TAG_DIALOG_PROCESS_WAITING
        )

        return withContext(Dispatchers.IO) {
            setRefundDetailsInternal(items)
        }
    }


    /**
     * Adds an article to the refund or adds to its existing row. Returns false on any exception,
     * with the cause dropped.
     */
    private suspend fun addRefundDetail(artChar: ArtChar, qty: Double, barcodeArgs: BarcodeArgs?): Boolean {
        showWaiting(null, Utils.getResourcesString(R.string.res_state_sending_data),
                Utils.getResourcesString(R.string.res_cancel), TAG_DIALOG_PROCESS_WAITING
        )

        return withContext(Dispatchers.IO) {
            try {
                // With no order loaded the lookup uses inner ID 0.
                val docRefundChoicedItems = interactor.getDocRefundChoiceItem(
                        DMEnums.DocRefundMode.SELLER, orderActivity.orderRefund?.order?.innerID
                        ?: 0
                )

                val artByServerID = interactor.getArtByServerId(artChar.artServerID)
                var docRefundChoicedItem = DocRefundChoicedItem()

                // The last matching choice item wins. With no match the fresh DocRefundChoicedItem
                // stays, and the row lookup runs on its values.
                docRefundChoicedItems.forEach {
                    if (it.artChar == artChar)
                        docRefundChoicedItem = it
                }

                // A row matches on refund row, article, price and sale sum, so the same article at
                // another price gets its own row.
                val orderRefundDetailDB = interactor.getOrderRefundDetailByParams(
                        orderActivity.orderRefundRowID,
                        docRefundChoicedItem.artChar.serverID,
                        docRefundChoicedItem.price,
                        docRefundChoicedItem.sumOfSale
                )
                if (orderRefundDetailDB == null) {
                    //add new record

                    val orderRefundDetail = OrderRefundDetail()

                    orderRefundDetail.artChar = docRefundChoicedItem.artChar
                    orderRefundDetail.nds = DMEnums.NDS.doubleToNDS(docRefundChoicedItem.nds)
                    orderRefundDetail.price = docRefundChoicedItem.price
                    orderRefundDetail.sumOfSale = docRefundChoicedItem.sumOfSale
                    orderRefundDetail.qty = qty
                    orderRefundDetail.orderRefund = orderActivity.orderRefund

                    // The inner ID from the insert links the barcode and the sync entries to this
                    // row, so it must be set before they are written.
                    orderRefundDetail.innerID = interactor.insertInDB(orderRefundDetail)

                    // A null article counts as unmarked.
                    if ((artByServerID?.isMarked() ?: 0) > 0) {
                        if (barcodeArgs != null) {
                            // A marking code is stored at once. Any other barcode opens the scan
                            // screen for this row so the code can be scanned there.
                            if (MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs?.barcode) != null) {
                                //insert barcode if it was scanned KM

                                val barcode = getOrderRefundDetailsBarcodeByID(barcodeArgs, orderRefundDetail.innerID)

                                if (barcode != null) {
                                    interactor.insertOrUpdateOrderRefundDetailBarcode(barcode)

                                    // The demo database queues no sync entries. On this path the
                                    // header's INSERT is queued only with a stored barcode. When
                                    // the scan screen opens instead, nothing is queued here.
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
                            // Without a scanned barcode, a marked article needs the scan screen
                            // unless the setting allows it without a marking code.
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

                    interactor.updateInDBByRowID(orderRefundDetailDB)

                    if ((artByServerID?.isMarked() ?: 0) > 0) {
                        if (barcodeArgs != null) {
                            if (MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs?.barcode) != null) {

                                val barcode = getOrderRefundDetailsBarcodeByID(barcodeArgs, orderRefundDetailDB.innerID)

                                if (barcode != null) {
                                    interactor.insertOrUpdateOrderRefundDetailBarcode(barcode)

                                    // The barcode's ID is read as the table's last autoincrement
                                    // ID. This must run right after the insert above, with no
                                    // other insert into that table in between.
                                    interactor.insertSyncStack(
                                            SQLiteDB.TABLE_OrderRefundDetailsBarcode,
                                            DMEnums.SyncStackOperations.INSERT,
                                            "",
                                            innerID = SQLQuery.getLastAutoincrementID(
                                                    SQLiteDB.TABLE_OrderRefundDetailsBarcode
                                            )
                                    )
                                }

                                // For an existing row the quantity grows by the choice item's
                                // selectedQty. The qty argument is used only when a new row is
                                // created.
                                orderRefundDetailDB.qty += docRefundChoicedItem.selectedQty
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
                        orderRefundDetailDB.qty += docRefundChoicedItem.selectedQty
                    }

                    // The UPDATE entry for an existing row is queued on every path here, including
                    // when the scan screen was opened.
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
                // Every failure, database or parsing, collapses to false.
                return@withContext false
            }
        }
    }

    private fun getOrderRefundDetailsBarcodeByID(barcodeArgs: BarcodeArgs?, orderRefundDetailID: Int): OrderRefundDetailsBarcode? {
        if (barcodeArgs != null) {
            val marking = MarkingLocator.getMarkingInstanceByBarcode(barcodeArgs?.barcode)
            if (marking != null) {
                // The article is found by the code's EAN. If none is found, artCharID is 0 and
                // coef is 1.0.
                val kiz = Kiz(marking.parseBarcode())
                val artChar: ArtChar? = interactor.getArtCharByBarcode(kiz.ean)

                return OrderRefundDetailsBarcode(
                        orderRefundDetailID = orderRefundDetailID,
                        artCharID = artChar?.serverID ?: 0,
                        barcodeRaw = barcodeArgs.barcodeRaw,
                        barcode = barcodeArgs.barcode,
                        kiz = kiz.fullBarcode,
                        gs1 = parseGs1TagsFromBarcode(barcodeArgs.barcodeRaw),
                        coef = artChar?.coef ?: 1.0
                )
            }
        }

        // Null when there are no barcode args or the barcode is not a marking code.
        return null
    }
    //endregion

    //region Public override functions
    override fun updateContent() {
        pgOrderRefundItemsState.visibility = View.VISIBLE
        tvOrderRefundItemsState.visibility = View.VISIBLE
        rvOrderRefundItems.visibility = View.GONE

        tvOrderRefundItemsState.text = Utils.getResourcesString(R.string.res_state_get_refund_items)

        // Runs in the fragment's own scope. The progress bar is hidden only after loading
        // finishes, then the list is shown.
        launch {
            if (!isCoroutineCanceled) {
                loadContent()
                pgOrderRefundItemsState.visibility = View.GONE
                setContent()
            }
        }
    }

    override fun setContent() {
        try {
            // A null list and an empty list both show the empty-state text and hide the list and
            // the bottom bar.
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

            // For unloaded refunds the main button asks to select items instead of making the
            // refund.
            if (orderActivity.mode == DMEnums.SellerOrderViewMode.SHOW_UNLOADED)
                setUIUnloaded()
            else
                setUIUsuall()

            updateUISumOfRefund()

        } catch (e: Exception) {
            // Errors are shown to the user and not rethrown, so the screen stays open.
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_get_refund_items), e.message)
        }
    }
    //endregion

}
