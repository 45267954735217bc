/*
 * Shows the seller's current orders and order refunds in a list that can be refreshed by swiping,
 * and lets the user open, create or delete them. Loading, creating and deleting run as coroutines
 * launched on the main dispatcher, and their database work moves to the IO dispatcher through
 * FragmentOrdersInteractor. updateContent fetches rows, stores them in docItems and calls
 * setContent, which either shows the empty-state text or passes the list to AdapterDocs.
 * updateContent runs on every resume, on every swipe and after each successful delete. Creating or
 * deleting a document also queues sync-stack records unless the demo database is in use, and
 * onDestroy cancels the coroutine scope.
 */
package com.galnodex.datamobile.trade.forms.seller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewListDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocFiscalTags
import com.galnodex.datamobile.trade.common.objects.DocItem
import com.galnodex.datamobile.trade.common.objects.DocItems
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.common.objects.SyncStack
import com.galnodex.datamobile.trade.interactors.seller.FragmentOrdersInteractor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own CoroutineScope, so every bare launch in this class uses coroutineContext below.
 */
class FragmentOrdersListCurrent : DMBaseFragment(), CoroutineScope {
    private lateinit var mParentSellerFragment: FragmentOrders
    private lateinit var rvSellerOrders: RecyclerView
    private lateinit var srlSellerOrders: SwipeRefreshLayout
    private lateinit var tvSellerOrdersState: TextView
    private lateinit var pgSellerOrdersState: ProgressBar
    private lateinit var adapterDocs: AdapterDocs
    /**
     * Starts as an empty list and is replaced by each load. Click and menu handlers index into it
     * by adapter position, so it must match what the adapter shows.
     */
    private var docItems: ArrayList<DocItem<*>>? = ArrayList()

    val interactor = FragmentOrdersInteractor()
    /**
     * Launched blocks start on the main thread, so they can touch views. Thanks to SupervisorJob,
     * a failing child does not cancel its siblings or the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    /**
     * Set in onDestroy. Every launch checks it first and returns at once, skipping work for a
     * destroyed fragment.
     */
    var isCoroutineCanceled = false

    //region OverriddenMethods

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        parentActivity = activity as DMBaseFragmentActivity
        // A retained instance survives configuration changes, so docItems and the coroutine scope
        // are kept when the activity is recreated.
        retainInstance = true
        val view = inflater!!.inflate(R.layout.seller_fragment_orders_current, container, false)

        setToolbarOnMenuItemClickListener { item ->
            if (item!!.itemId == R.id.seller_toolbar_sales_create_order) {
                // The ASK setting lets the user pick the document type in a dialog. Otherwise
                // USUAL maps to USUALL, and any other setting maps to AGENT.
                if (Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS == Enums.SettingsCreateOrderWithFiscalTags.ASK)
                    showDialogChoiceCreateDoc()
                else {
                    launch {
                        if (isCoroutineCanceled) return@launch

                        val type = when (Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS) {
                            Enums.SettingsCreateOrderWithFiscalTags.USUAL -> DMEnums.TypeCreateOrderWithFiscalTags.USUALL
                            else -> DMEnums.TypeCreateOrderWithFiscalTags.AGENT
                        }

                        // createOrder suspends while the row is inserted on the IO dispatcher, so
                        // the order screen opens only after the new innerID exists.
                        val order = createOrder(type)
                        try {
                            // The track service is initialised with this context before the new
                            // order screen opens. Any failure here or while opening is only
                            // printed.
                            val trackService = App.getTrackService()
                            trackService.init(context)

                            ActivitySellerOrder.open(parentActivity, order.innerID, DMEnums.SellerOrderViewMode.USUALL)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // The listener returns false in every case, including after handling the create item.
            false
        }

        // The fragment must be hosted inside FragmentOrders, or this cast throws.
        mParentSellerFragment = parentFragment as FragmentOrders
        rvSellerOrders = view!!.findViewById<View>(R.id.rvSellerOrders) as RecyclerView
        srlSellerOrders = view.findViewById<View>(R.id.srlSellerOrders) as SwipeRefreshLayout
        tvSellerOrdersState = view.findViewById<View>(R.id.tvSellerOrdersState) as TextView
        pgSellerOrdersState = view.findViewById<View>(R.id.pgSellerOrdersState) as ProgressBar

        srlSellerOrders.setOnRefreshListener {
            updateContent()
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val mLayoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        rvSellerOrders.setLayoutManager(mLayoutManager)
        // The adapter is built around the list docItems holds at this moment. Later loads swap the
        // list in through updateList in setContent.
        adapterDocs = AdapterDocs(this, docItems)

        rvSellerOrders.adapter = adapterDocs
        adapterDocs.setOnListItemShowMenuListener { v, position ->
            showListItemMenu(v, position)
        }

        adapterDocs.setOnItemClickListener { v, position ->
            val docItem = docItems!![position]

            // Section header rows are not documents, so clicks on them do nothing.
            if (docItem.typeListItem == DMEnums.TypeListItem.HEADER) return@setOnItemClickListener

            // Dispatches on document type: orders open the order screen and refunds open the
            // refund screen, each by innerID. Other types are ignored.
            if (docItem.docType == DMEnums.DocType.ORDER)
                ActivitySellerOrder.open(parentActivity, (docItem.doc as Order).innerID, DMEnums.SellerOrderViewMode.USUALL)
            else if (docItem.docType == DMEnums.DocType.ORDER_REFUND)
                ActivityOrderRefund.open(parentActivity, (docItem.doc as OrderRefund).innerID, DMEnums.SellerOrderViewMode.USUALL)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so changes made on an order screen show up when the user
        // returns.
        updateContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        // Cancels every coroutine still running in this scope, so no callback touches views after
        // destruction.
        coroutineContext.cancel()
    }
    //endregion OverriddenMethods

    //region Methods

    override fun updateContent() {
        // Paired with setCanUpdateData(true) in the finally block below, which runs after the load
        // returns.
        setCanUpdateData(false)
        srlSellerOrders.isRefreshing = true

        launch {
            if (isCoroutineCanceled) return@launch

            val items = loadOrders()
            try {
                // Replaces the whole list with the fresh query result. The finally block then
                // restores the refresh state and redraws, even if the assignment fails.
                docItems = items.list
            } finally {
                setCanUpdateData(true)
                srlSellerOrders.isRefreshing = false
                pgSellerOrdersState.visibility = View.GONE
                setContent()
            }
        }
    }

    override fun setContent() {
        try {
            // A null or empty list hides the RecyclerView and shows the empty-orders text instead.
            if (docItems == null || docItems!!.isEmpty()) {
                tvSellerOrdersState.visibility = View.VISIBLE
                rvSellerOrders.visibility = View.GONE
                tvSellerOrdersState.text = Utils.getResourcesString(R.string.res_state_orders_is_empty)
            } else {
                rvSellerOrders.visibility = View.VISIBLE
                tvSellerOrdersState.visibility = View.GONE
                adapterDocs.updateList(rvSellerOrders, docItems)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while filling views is printed and reported with the exception message,
            // not rethrown.
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), e.message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Core.ACTIVITY_FOR_RESULT_OPEN_ORDER) {
            if (resultCode == Activity.RESULT_OK) {
                // An OK result without an intent shows no message.
                if (data == null) return

                if (data.getBooleanExtra(Core.INTENT_ORDER_WAS_FINISHED, false)) {
                    Utils.showSnackbar(Utils.getResourcesString(R.string.seller_state_order_was_finishing_success))
                }
            } else {
                // A result that is not OK goes to Core.onInvalidGUID only when the returned intent
                // carries the invalid-GUID flag.
                if (data != null && data.getBooleanExtra(Core.INTENT_CLOSED_BY_INVALID_GUID, false))
                    Core.onInvalidGUID(false, true)
            }
        }
    }

    private fun showDialogChoiceCreateDoc() {
        val title = Utils.getResourcesString(R.string.res_settings_seller_type_create_order_with_fiscal_tags)
        val inputData = parentActivity.resources.getStringArray(R.array.res_type_create_doc_with_fiscal_tags)
        val dialog = DMNewListDialog.createInstance(context, title, inputData, 0, { _, selectedPosition ->
            launch {
                if (isCoroutineCanceled) return@launch

                // The chosen row index is used as an enum ordinal, so the string array must list
                // the types in the same order as the enum constants. For example, row 0 picks the
                // first constant.
                val type = DMEnums.TypeCreateOrderWithFiscalTags.values()[selectedPosition]
                val order = createOrder(type)
                try {
                    val trackService = App.getTrackService()
                    trackService.init(context)

                    ActivitySellerOrder.open(parentActivity, order.innerID, DMEnums.SellerOrderViewMode.USUALL)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        dialog.show()
    }

    override fun showListItemMenu(mView: View, position: Int) {
        val menu = PopupMenu(parentActivity, mView)
        menu.inflate(R.menu.popup_row_order_in_list)
        menu.gravity = Gravity.RIGHT

        menu.setOnMenuItemClickListener { item ->
            val docItem = docItems!![position]
            // The menu also ignores header rows and reports the click as not handled.
            if (docItem.typeListItem == DMEnums.TypeListItem.HEADER) return@setOnMenuItemClickListener false

            // Удаление заказа с сообщением о подтверждении.
            if (item.itemId == R.id.popupitem_orders_in_list_delete) {
                try {
                    var message = ""
                    if (docItem.docType == DMEnums.DocType.ORDER)
                        // The document number is formatted into the localized confirmation text. A
                        // type that is neither order nor refund leaves the message empty.
                        message = String.format(Utils.getResourcesString(R.string.res_dialog_delete_order), (docItem.doc as Order).number)
                    else if (docItem.docType == DMEnums.DocType.ORDER_REFUND)
                        message = String.format(Utils.getResourcesString(R.string.res_dialog_delete_order_refund), (docItem.doc as OrderRefund).number)

                    val dialog = DMYesNoDialog.newInstance(null, message)
                    dialog.setPositiveButtonClick { _, _ ->
                        if (docItem.docType == DMEnums.DocType.ORDER)
                            launch {
                                if (isCoroutineCanceled) return@launch
                                val innerID = (docItem.doc as Order).innerID
                                // Comparing with true turns a null result (document not found)
                                // into false, so nothing is shown.
                                val isDeleted = deleteOrder(innerID) == true
                                if (isDeleted) {
                                    Utils.showSnackbar(Utils.getResourcesString(R.string.seller_state_order_was_deleting_success))
                                    updateContent()
                                }
                            }
                        else if (docItem.docType == DMEnums.DocType.ORDER_REFUND)
                            launch {
                                if (isCoroutineCanceled) return@launch
                                val innerID = (docItem.doc as OrderRefund).innerID
                                val isDeleted = deleteOrderRefund(innerID) == true
                                if (isDeleted) {
                                    Utils.showSnackbar(Utils.getResourcesString(R.string.seller_state_order_refund_was_deleting_success))
                                    updateContent()
                                }
                            }
                    }
                    dialog.setNegativeButtonClick { _, _ -> }
                    // The tag names this confirmation dialog in the activity's fragment manager.
                    dialog.show(parentActivity.supportFragmentManager, "YES_NO_DIALOG_DELETE_ORDER")

                } catch (e: Exception) {
                    e.printStackTrace()
                    Utils.showError(Utils.getResourcesString(R.string.res_error_dialog))
                }
                // Returns true only for the delete item. All other items fall through to false.
                return@setOnMenuItemClickListener true
            }

            return@setOnMenuItemClickListener false
        }

        menu.show()
    }

    private fun showWaiting(title: String?, message: String?, cancelText: String?, tag: String) {
        // Builds a spinner-style wait dialog and hands it, with the tag, to the base class's
        // showWaitProgressDialog.
        val waitDialog = DMWaitDialog.newInstanceSpinner(title, message, cancelText)
        showWaitProgressDialog(waitDialog, tag)
    }

    //endregion Methods

    //region Asynchronous

    private suspend fun loadOrders(): DocItems {
        return withContext(Dispatchers.IO) {
            // Passes SQL fragments to the interactor: rows whose IsUnloaded is null or 0, ordered
            // by Date.
            return@withContext interactor.getItemsForCurrentUser(DMEnums.DocMode.SELLER, "IFNULL(IsUnloaded, 0) = 0 ", "ORDER BY Date ")
        }
    }

    suspend fun createOrder(typeDoc: DMEnums.TypeCreateOrderWithFiscalTags): Order {
        val cancelText = Utils.getResourcesString(R.string.res_cancel)
        val message = Utils.getResourcesString(R.string.seller_state_order_creating_new)
        // The wait dialog is shown on the calling main-thread coroutine before the work moves to
        // the IO dispatcher.
        showWaiting(null, message, cancelText, "CREATE_ORDER_DIALOG")

        return withContext(Dispatchers.IO) {
            var tags: String? = ""
            // Only AGENT documents get fiscal tags, filled from the default tags 1057 and 1171 in
            // Settings and stored as JSON. Every other type gets an empty string.
            if (typeDoc === DMEnums.TypeCreateOrderWithFiscalTags.AGENT) {
                val objTags = DocFiscalTags()
                objTags.TAG_1057 = Settings.ORDER_DEFAULT_TAG_1057
                objTags.TAG_1171 = Settings.ORDER_DEFAULT_TAG_1171

                tags = objTags.toJson()
            }

            // With no current shop the address is empty. A shop with a null address also ends up
            // empty through the elvis operator below.
            val address = if (Settings.CURRENT_SHOP != null) Settings.CURRENT_SHOP?.address else ""
            val order = interactor.createNewOrder(
                    address ?: "",
                    tags ?: "",
                    Settings.ORDER_TYPE_PAY_DEFAULT)

            // Outside the demo database, the new order is queued for sync twice, both keyed by its
            // local innerID: once as an INSERT, and once as an UPDATE of the pay-type field.
            if (!Settings.USE_DEMO_DB) {
                interactor.insertSyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.INSERT, "", order.innerID)
                interactor.insertSyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.UPDATE, SyncStack.FIELD_ORDER_TYPE_PAY, order.innerID)
            }

            return@withContext order
        }
    }

    suspend fun deleteOrder(innerID: Int): Boolean? {
        val cancelText = Utils.getResourcesString(R.string.res_cancel)
        val message = Utils.getResourcesString(R.string.seller_state_order_deleting)
        showWaiting(null, message, cancelText, "DELETE_ORDER_DIALOG")

        return withContext(Dispatchers.IO) {
            var result = false
            try {
                // Returns null without showing an error when no order has this row id.
                val objOrder = interactor.getOrderByRowId(innerID) ?: return@withContext null

                // An order whose receipt was printed, or which has received payments, is refused.
                // The throw is caught below, shown to the user, and the result stays false.
                if (objOrder.isCheckPrinted)
                    throw Exception(Utils.getResourcesString(R.string.res_error_delete_order_check_is_printed))

                if (interactor.getOrderReceivedPayments(objOrder).size > 0)
                    throw Exception(Utils.getResourcesString(R.string.res_error_delete_order_payments_not_empty))

                // The server-side DELETE is queued by serverID and only when serverID is positive.
                // For example, a serverID of 0 skips the queue and only the local row is deleted.
                if (!Settings.USE_DEMO_DB && objOrder.serverID > 0)
                    interactor.insertSyncStack(SQLiteDB.TABLE_Orders, DMEnums.SyncStackOperations.DELETE, "", objOrder.serverID)

                // The result is whatever the interactor's delete returns. It is false if any step
                // above threw.
                result = interactor.deleteOrder(objOrder)
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showError(e)
            }

            return@withContext result
        }
    }

    suspend fun deleteOrderRefund(innerID: Int): Boolean? {
        val cancelText = Utils.getResourcesString(R.string.res_cancel)
        val message = Utils.getResourcesString(R.string.seller_state_order_refund_deleting)
        showWaiting(null, message, cancelText, "DELETE_ORDER_REFUND_DIALOG")

        return withContext(Dispatchers.IO) {
            var result: Boolean? = false
            try {
                // Like deleteOrder, a missing refund gives null, which the caller treats as not
                // deleted.
                val objOrder = interactor.getOrderRefundByRowID(innerID) ?: return@withContext null

                // A refund with a printed receipt or any refund payments is refused through a
                // caught exception.
                if (objOrder.isCheckPrinted)
                    throw Exception(Utils.getResourcesString(R.string.res_error_delete_order_refund_check_is_printed))

                if (interactor.getRefundPayments(objOrder).size > 0)
                    throw Exception(Utils.getResourcesString(R.string.res_error_delete_order_refund_payments_not_empty))

                if (!Settings.USE_DEMO_DB && objOrder.serverID > 0)
                    // Refund deletions go to the OrderRefunds sync table under the same rule: only
                    // with a positive serverID and only outside the demo database.
                    interactor.insertSyncStack(SQLiteDB.TABLE_OrderRefunds, DMEnums.SyncStackOperations.DELETE, "", objOrder.serverID)

                result = interactor.deleteOrderRefund(objOrder)
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showError(e)
                // The catch sets the result back to false so a failed delete is never reported as
                // a success.
                result = false
            }

            return@withContext result
        }
    }

    //endregion Asynchronous
}
