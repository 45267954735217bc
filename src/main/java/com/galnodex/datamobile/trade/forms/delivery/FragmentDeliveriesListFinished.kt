/*
 * Shows the finished deliveries, meaning those whose IsUnloaded column is 1, as a list. onResume
 * calls updateContent, which runs loadDeliveries on the IO dispatcher and stores the result, then
 * calls setContent to show either the list or an empty-state message. The parent fragment's
 * canUpdateData flag is cleared while a load runs and set again in finally. Tapping a row opens a
 * screen chosen by the document type. Launched loads are children of a SupervisorJob and are
 * cancelled when the view is destroyed.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocItem
import com.galnodex.datamobile.trade.common.objects.DocItems
import com.galnodex.datamobile.trade.interactors.delivery.DeliveriesInteractor

import kotlinx.android.synthetic.main.delivery_fragment_orders_current.*

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentDeliveriesListFinished : DMBaseFragment(), CoroutineScope {

    /**
     * The Main dispatcher lets launched blocks touch views directly. SupervisorJob keeps one
     * failed load from cancelling the scope, and because only its children are cancelled in
     * onDestroyView, the scope can launch again after the view is recreated.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private val interactor = DeliveriesInteractor()

    private lateinit var adapter: AdapterDocs
    var parentDeliveryFragment: FragmentDeliveries? = null
    /**
     * The adapter is built with this initial list. Each successful load replaces the reference,
     * and setContent passes the new list to adapter.updateList. The click handler indexes this
     * field by adapter position, so both must show the same list.
     */
    private var listOfDeliveries: MutableList<DocItem<*>>? = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        parentActivity = activity as DMBaseFragmentActivity
        // The retained fragment keeps its loaded list and interactor across configuration changes.
        retainInstance = true
        return inflater.inflate(R.layout.delivery_fragment_orders_current, container, false)
    }

    // адаптер для списка накладных.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.btnAcceptMultiDelivery.visibility = View.GONE
        val srlDeliveries = this.srlDeliveryOrders
        // Swiping is turned off at the end of this method, so the refresh spinner is set only by
        // updateContent.
        srlDeliveries!!.setOnRefreshListener{ updateContent() }
        val layoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        rvDeliveryOrders.layoutManager = layoutManager
        adapter = AdapterDocs(this, listOfDeliveries)
        rvDeliveryOrders.adapter = adapter

        adapter.setOnItemClickListener { _, position ->
            val item = listOfDeliveries!![position]
            // Header rows only group items, so tapping them opens nothing.
            if (item.typeListItem == DMEnums.TypeListItem.HEADER) return@setOnItemClickListener
            when (item.docType){
                DMEnums.DocType.DELIVERY ->{
                    ActivityDeliveryOrder.open(parentActivity, (item.doc as Delivery).serverID, DMEnums.DeliveryViewMode.SHOW_UNLOADED)
                }
                DMEnums.DocType.DELIVERY_TASK ->{
                    ActivityTask.open(parentActivity, (item.doc as DeliveryTask).serverID, DMEnums.DeliveryTaskViewMode.SHOW_UNLOADED)
                }
                DMEnums.DocType.DELIVERY_REFUND ->{
                    val defaultInnerId = (item.doc as DeliveryRefund).innerID
                    // The refund opens as unloaded only when it has a delivery object and a
                    // non-zero delivery server ID. For example, a refund with a delivery but
                    // deliveryServerID 0 opens in DEFAULT mode.
                    val isUnloaded = (item.doc as DeliveryRefund).delivery != null && (item.doc as DeliveryRefund).deliveryServerID != 0
                    val viewMode = if (isUnloaded) DMEnums.DeliveryRefundViewMode.SHOW_UNLOADED
                    else DMEnums.DeliveryRefundViewMode.DEFAULT
                    ActivityRefund.open(parentActivity, innerID = defaultInnerId, viewMode = viewMode)
                }
                else -> {}
            }

        }
        srlDeliveryOrders.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        updateContent()
    }

    override fun onDestroyView() {
        // Cancels any load still running, so it stops at its next suspension point instead of
        // finishing after the view is gone.
        coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    override fun updateContent() {
        // Stops the parent from starting its own update until the finally block sets the flag
        // back.
        parentDeliveryFragment?.canUpdateData = false
        launch {
            srlDeliveryOrders?.isRefreshing = true
            tvDeliveryOrdersState?.visibility = View.GONE

            var deliveriesData: DocItems? = null

            try {
                deliveriesData = loadDeliveries()
                listOfDeliveries = deliveriesData.list
            }
            catch (e: Exception) {
                // Cancellation is rethrown so it can propagate and is not shown to the user as a
                // load error.
                if (e is CancellationException) throw e
                e.printStackTrace()
                Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), e.message)
            }
            finally {
                parentDeliveryFragment?.canUpdateData = true
                srlDeliveryOrders?.isRefreshing = false
                pgDeliveryOrdersState?.visibility = View.GONE
                // The badge is updated only when a search filter is active and the load succeeded.
                // On failure deliveriesData stays null and listOfDeliveries keeps its previous
                // value, so setContent redraws the old list.
                if (parentDeliveryFragment?.currentFilter != null && deliveriesData != null)
                    parentDeliveryFragment?.setValueBadgeFinishedDeliveries(deliveriesData.qty)
                setContent()
            }
        }
    }

    override fun setContent() {
        try {
            if (listOfDeliveries.isNullOrEmpty()) {
                tvDeliveryOrdersState?.visibility = View.VISIBLE
                rvDeliveryOrders.visibility = View.GONE
                tvDeliveryOrdersState?.text = Utils.getResourcesString(R.string.res_state_finished_deliveries_is_empty)
            }
            else {
                rvDeliveryOrders.visibility = View.VISIBLE
                tvDeliveryOrdersState?.visibility = View.GONE
                adapter.updateList(rvDeliveryOrders, listOfDeliveries)
            }
        }
        catch (e: java.lang.Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), e.message)
        }
    }

    private suspend fun loadDeliveries(): DocItems { return withContext(Dispatchers.IO) {
        var filter = "IFNULL(IsUnloaded, 0) = 1"
        val currentFilter = parentDeliveryFragment?.currentFilter
        // quotes in the search value are doubled so they stay inside the SQL literal
        if (currentFilter != null)
            // For example, column Number with value O'Neil produces " AND Number like '%O''Neil%'
            // ", a substring match on that column.
            filter += " AND ${currentFilter.column} like '%${currentFilter.value.toString().replace("'", "''")}%' "

        // Rows are sorted by Date ascending, and rows with the same Date are sorted by DateFinish
        // descending.
        interactor.getDocItemsForCurrentUserFull(DMEnums.DocMode.DELIVERY, filter, "ORDER BY Date, DateFinish DESC", Settings.TYPE_OF_SALE)
    }}
}
