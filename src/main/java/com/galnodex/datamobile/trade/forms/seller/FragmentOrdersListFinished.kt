/*
 * Shows the seller's finished orders and refunds as a swipe-refreshable list, lets the user open
 * any of them, and lets the user delete all of them after confirming. Loading starts from
 * onActivityCreated, onResume and swipe-to-refresh through updateContent, which queries the
 * interactor on the IO dispatcher, replaces listOfOrders and then calls setContent to show either
 * the list or an empty-state message. Deletion goes from the toolbar item to a yes/no dialog, then
 * to deleteAllFinishedOrders, and ends with a reload. All work runs in this fragment's own
 * main-thread coroutine scope, which onDestroy cancels.
 */
package com.galnodex.datamobile.trade.forms.seller

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocItem
import com.galnodex.datamobile.trade.common.objects.DocItems
import com.galnodex.datamobile.trade.common.objects.Order
import com.galnodex.datamobile.trade.common.objects.OrderRefund
import com.galnodex.datamobile.trade.interactors.seller.FragmentOrdersInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentOrdersListFinished : DMBaseFragment() , CoroutineScope {

    /**
     * Launched blocks resume on the main thread, so they can touch views directly; with the
     * SupervisorJob, one failed child does not cancel the others.
     */
    override val coroutineContext : CoroutineContext = Dispatchers.Main + SupervisorJob()
    private var isCoroutineCanceled: Boolean = false

    private val interactor = FragmentOrdersInteractor()
    private lateinit var mParentSellerFragment : FragmentOrders
    internal lateinit var adapter : AdapterDocs
    private lateinit var rvSellerOrders: RecyclerView
    private lateinit var srlSellerOrders: SwipeRefreshLayout
    private lateinit var pgSellerOrdersState: ProgressBar
    private lateinit var tvSellerOrdersState: TextView
    /**
     * Each load replaces this list, and the click listener indexes into it, so it must match what
     * the adapter shows; null or empty both show the empty-state text.
     */
    private var listOfOrders: ArrayList<DocItem<*>>? = ArrayList()


    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // The casts here and on the parent fragment throw ClassCastException if the host is not
        // the expected type.
        setParentActivity(activity as DMBaseFragmentActivity)
        // Keeping the instance across configuration changes preserves the loaded list and the
        // coroutine scope.
        retainInstance = true
        val rootView = inflater!!.inflate(R.layout.seller_fragment_orders_current, container, false)
        mParentSellerFragment = parentFragment as FragmentOrders
        rvSellerOrders = rootView.findViewById(R.id.rvSellerOrders) as RecyclerView
        srlSellerOrders = rootView.findViewById(R.id.srlSellerOrders) as SwipeRefreshLayout
        tvSellerOrdersState = rootView.findViewById(R.id.tvSellerOrdersState) as TextView
        pgSellerOrdersState = rootView.findViewById(R.id.pgSellerOrdersState) as ProgressBar

        // Returning true only for the delete-all item marks just that click as handled.
        setToolbarOnMenuItemClickListener { item ->
            if (item!!.itemId == R.id.seller_toolbar_delete_all_finished) showDeleteAllDialog()
            item.itemId == R.id.seller_toolbar_delete_all_finished
        }

        srlSellerOrders.setOnRefreshListener {
            updateContent()
        }

        return rootView
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutManager = LinearLayoutManager(getParentActivity(), RecyclerView.VERTICAL, false)
        rvSellerOrders.layoutManager = layoutManager
        // The adapter is created only here, after the views exist, so setContent depends on this
        // having run.
        adapter = AdapterDocs(this, listOfOrders)
        rvSellerOrders.adapter = adapter

        adapter.setOnItemClickListener { _, position ->
            val item  = listOfOrders!![position]
            if (item.typeListItem == DMEnums.TypeListItem.HEADER) {
                return@setOnItemClickListener
            }
            when {
                item.docType == DMEnums.DocType.ORDER -> {
                    // Orders and refunds open by innerID in the unloaded view mode; other document
                    // types do nothing.
                    ActivitySellerOrder.open(getParentActivity(), (item.doc as Order).innerID, DMEnums.SellerOrderViewMode.SHOW_UNLOADED)
                }
                item.docType == DMEnums.DocType.ORDER_REFUND -> {
                    ActivityOrderRefund.open(getParentActivity(), (item.doc as OrderRefund).innerID, DMEnums.SellerOrderViewMode.SHOW_UNLOADED)
                }
            }

        }
        // This is the first load; onResume right after it starts another one.
        updateContent()
    }


    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        // Cancelling the job stops pending loads and deletes, so they do not reach views after
        // destruction.
        coroutineContext.cancel()
    }


    /***
     * Диалог подтверждения удаления всех завершенных заказов
     */
    fun showDeleteAllDialog(){
        // Any failure while building or showing the dialog is only printed.
        try {
            val dialog: DMYesNoDialog = DMYesNoDialog.newInstance(
                    null,
                    Utils.getResourcesString(R.string.res_dialog_order_delete_all_finished)
            )
            // The snackbar appears only when deletion reports success, but the list reloads in
            // either case.
            dialog.setPositiveButtonClick { _, _ ->
                launch {
                    val success = deleteAllFinishedOrders()
                    if(success) {
                        Utils.showSnackbar(Utils.getResourcesString(R.string.res_order_delete_all_finished_success))
                    }
                    updateContent()
                }
            }
            dialog.setNegativeButtonClick { _, _ -> }
            dialog.show(fragmentManager, "DIALOG_DELETE_ALL_FINISHED")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun showWaiting(title: String?, message: String, cancelText: String, tag: String) {
        val dialog: DMWaitDialog? = DMWaitDialog.newInstanceSpinner(title, message, cancelText)
        showWaitProgressDialog(dialog, tag)
    }

    //-------------------------------------------------------------------
    //---------------------- ОБЩИЕ МЕТОДЫ -------------------------------
    //-------------------------------------------------------------------

    override fun onResume() {
        super.onResume()
        updateContent()
    }


    override fun updateContent(){
        // This flags the fragment as busy until the load finishes and turns on the refresh
        // spinner.
        setCanUpdateData(false)
        srlSellerOrders.isRefreshing  = true

        launch {
            val items = loadOrders()
            try{
                listOfOrders = items.list
            } finally {
                setCanUpdateData(true)
                pgSellerOrdersState.visibility = View.GONE
                srlSellerOrders.isRefreshing  = false
                setContent()
            }
        }
    }


    override fun setContent() {
        try {
            // For example, a null list gives null != false, which is true, and an empty list gives
            // true != false, which is also true; so both show the empty message.
            if(listOfOrders?.isEmpty() != false) {
                tvSellerOrdersState.visibility = View.VISIBLE
                rvSellerOrders.visibility = View.GONE
                tvSellerOrdersState.text = Utils.getResourcesString(R.string.res_state_closed_orders_is_empty)
            } else {
                rvSellerOrders.visibility = View.VISIBLE
                tvSellerOrdersState.visibility = View.GONE
                // Both the RecyclerView and the new list go to the adapter, which refreshes its
                // rows.
                adapter.updateList(rvSellerOrders, listOfOrders)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // A rendering failure is shown to the user, not only logged.
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), ex.message)
        }
    }

    private suspend fun loadOrders(): DocItems{
        // The query runs off the main thread; the filter treats a null IsUnloaded as 0, so only
        // rows marked 1 are returned, sorted by Date ascending and then DateFinish descending.
        return withContext(Dispatchers.IO) {
            interactor.getItemsForCurrentUser(DMEnums.DocMode.SELLER,
                    "IFNULL(IsUnloaded, 0) = 1 ",
                    "ORDER BY Date, DateFinish DESC ")
        }
    }


    private suspend fun deleteAllFinishedOrders(): Boolean {
        // The wait dialog is shown on the caller's main thread before the delete switches to IO.
        showWaiting(null,
                Utils.getResourcesString(R.string.res_state_deleting_data),
                Utils.getResourcesString(R.string.res_cancel), "DeleteAllFinishedOrders")

        return withContext(Dispatchers.IO) {
            // The interactor's boolean result is what the caller uses to decide whether to show
            // the success message.
            interactor.deleteAllFinished()
        }
    }

}
