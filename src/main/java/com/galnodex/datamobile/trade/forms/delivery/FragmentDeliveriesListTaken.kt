/*
 * Shows the taken deliveries, refunds and tasks that are not yet unloaded, read from local storage
 * into a swipe-to-refresh list, and opens the matching screen when a row is tapped. The parent
 * deliveries fragment owns the loading state, current filter, license state and server download.
 * This fragment observes that loading state and re-reads local data when it reports Loaded or when
 * the fragment resumes. The query runs on the IO dispatcher. The resulting list, badge count,
 * empty-state text and restored scroll position are then applied on the main thread. A flag stops
 * reads from overlapping, and pending coroutines are cancelled when the view is destroyed.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums.DeliveryRefundViewMode
import com.galnodex.datamobile.trade.common.helpers.DMEnums.DeliveryTaskViewMode
import com.galnodex.datamobile.trade.common.helpers.DMEnums.DeliveryViewMode
import com.galnodex.datamobile.trade.common.helpers.DMEnums.DocMode
import com.galnodex.datamobile.trade.common.helpers.DMEnums.DocType
import com.galnodex.datamobile.trade.common.helpers.DMEnums.GUIDState
import com.galnodex.datamobile.trade.common.helpers.DMEnums.TypeListItem
import com.galnodex.datamobile.trade.common.helpers.Enums.DeliveriesOrderBy
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocItem
import com.galnodex.datamobile.trade.common.objects.DocItems
import com.galnodex.datamobile.trade.forms.delivery.FragmentDeliveries.UpdateState
import com.galnodex.datamobile.trade.interactors.delivery.DeliveriesInteractor

import kotlinx.android.synthetic.main.delivery_fragment_orders_current.*

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentDeliveriesListTaken : DMBaseFragment(), CoroutineScope {
    /**
     * Must be assigned before the view is created and resumed. While null, no loading state is
     * observed, onResume never refreshes, and filters and badges are skipped.
     */
    var parentDeliveryFragment: FragmentDeliveries? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the scope. onDestroyView cancels only
     * the children, so the scope stays usable for a recreated view.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private val interactor = DeliveriesInteractor()

    /**
     * Shared with the adapter by reference. updateLocalData replaces it with a new list, which
     * then reaches the adapter through updateList in setContent.
     */
    private var listOfDeliveries: ArrayList<DocItem<*>>? = ArrayList()
    private lateinit var adapter: AdapterDocs
    /**
     * Saved in setContent before the list is redrawn and restored by focusToLastPosition, so a
     * reload keeps the user near the same row.
     */
    private var currentScrollYPosition = 0
    /**
     * Cleared while updateLocalData is running. A refresh requested meanwhile is dropped, not
     * queued.
     */
    private var isCanUpdate = true

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        parentActivity = activity as DMBaseFragmentActivity
        // The retained instance keeps the list, scroll position and parent reference across
        // configuration changes, while the view itself is recreated.
        retainInstance = true

        return inflater!!.inflate(R.layout.delivery_fragment_orders_current, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUsePhotoScanner(false)

        // Скрываем кнопку принятия нескольких доставок.
        btnAcceptMultiDelivery.visibility = View.GONE

        // The view can be recreated on the same retained fragment, so old observers are removed
        // first to keep each state change from being handled more than once.
        parentDeliveryFragment?.dataLoadingState?.removeObservers(this)
        parentDeliveryFragment?.dataLoadingState?.observe(this, Observer<UpdateState> { onLoadingStateChanged(it) })

        srlDeliveryOrders.setOnRefreshListener { onSwipeUpdate() }

        val layoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        rvDeliveryOrders.layoutManager = layoutManager

        adapter = AdapterDocs(this, listOfDeliveries)
        rvDeliveryOrders.adapter = adapter

        adapter.setOnItemClickListener { _, position ->
            val doc = listOfDeliveries!![position]
            // Header rows only group the list and open nothing.
            if (doc.typeListItem == TypeListItem.HEADER) return@setOnItemClickListener

            when (doc.docType) {
                DocType.DELIVERY -> {
                    val rowDelivery = doc.doc as Delivery
                    ActivityDeliveryOrder.open(parentActivity, rowDelivery.serverID, DeliveryViewMode.USUALL)
                }
                DocType.DELIVERY_REFUND -> {
                    val rowRefund = doc.doc as DeliveryRefund
                    // A refund whose deliveryServerID is 0 is opened by its innerID. Any other
                    // refund is opened through its delivery's server ID.
                    if (rowRefund.deliveryServerID == 0) {
                        ActivityRefund.open(parentActivity, innerID = rowRefund.innerID, viewMode = DeliveryRefundViewMode.DEFAULT)
                    } else {
                        ActivityRefund.open(parentActivity, rowRefund.deliveryServerID, 0, DeliveryRefundViewMode.DEFAULT)
                    }
                }
                DocType.DELIVERY_TASK -> {
                    val rowTask = doc.doc as DeliveryTask
                    ActivityTask.open(parentActivity, rowTask.serverID, DeliveryTaskViewMode.USUALL)
                }
                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (parentDeliveryFragment != null) {
            updateContent()
        }
    }

    override fun onDestroyView() {
        coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    private fun onLoadingStateChanged(state: UpdateState?) {
        when (state) {
            is UpdateState.Loading -> srlDeliveryOrders.isRefreshing = true
            is UpdateState.Loaded -> updateContent()
            is UpdateState.Failed -> srlDeliveryOrders.isRefreshing = false
            UpdateState.Idle -> srlDeliveryOrders.isRefreshing = false
            else -> {}
        }
    }

    private fun onSwipeUpdate() {
        // When the check passes, the swipe only asks for confirmation. The real server load then
        // shows its own indicator through the Loading state.
        if (isCanUpdateData()) {
            srlDeliveryOrders.isRefreshing = false

            DMYesNoDialog.newInstance(
                null,
                getString(R.string.dialog_update_delivery_orders_list)
                ).run {
                    setPositiveButtonClick { _, _ ->
                        loadDataFromServerDirectly()
                    }
                    setNegativeButtonClick { _, _ -> }
                    show(this@FragmentDeliveriesListTaken.parentActivity.supportFragmentManager, "DialogUpdateDeliveriesFromServer")
                }
        }
    }

    private fun loadDataFromServerDirectly() {
        // The server load runs off the main thread. Its result comes back through
        // dataLoadingState, where Loaded triggers updateContent.
        launch(Dispatchers.IO) { parentDeliveryFragment?.loadDataFromServer(false) }
    }

    private suspend fun updateLocalData() {
        // Runs on the main thread, so the flag check and set cannot interleave with another call.
        if (!isCanUpdate) return

        isCanUpdate = false
        srlDeliveryOrders.isRefreshing = true
        tvDeliveryOrdersState.visibility = View.GONE

        try {
            val docItems = loadLocalDeliveries()
            val tracker = App.getTrackService()
            tracker.init(context)

            // With this license state the list is emptied whatever was read, so the empty-state
            // message is shown.
            if (parentDeliveryFragment?.licenseState == GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                listOfDeliveries?.clear()
                setContent()
            } else {
                listOfDeliveries = docItems.list
                pgDeliveryOrdersState.visibility = View.GONE
                if (parentDeliveryFragment?.currentFilter != null) {
                    // The badge is updated only while a filter is active, so it shows the filtered
                    // count.
                    parentDeliveryFragment?.setValueBadgeTakenDeliveries(docItems.qty)
                }
                setContent()
                tvDeliveryOrdersState.visibility = View.GONE
            }
        } finally {
            isCanUpdate = true
            // If a server load is still running, the indicator stays on until the observer sees
            // Failed, Idle or Loaded.
            if (parentDeliveryFragment?.dataLoadingState?.value != UpdateState.Loading) {
                srlDeliveryOrders.isRefreshing = false
            }
            pgDeliveryOrdersState.visibility = View.GONE
            // Runs even if the read throws, so the view is redrawn from the last list. The
            // exception still propagates out of the coroutine.
            setContent()
        }
    }

    override fun updateContent() {
        // Launched on Main, the scope's default, because updateLocalData touches views around its
        // IO part.
        launch {
            updateLocalData()
        }
    }

    override fun setContent() {
        try {
            // Запоминаем текущую позицию в списке
            val layoutManager = rvDeliveryOrders.layoutManager as LinearLayoutManager
            // Returns -1 when no row is fully visible. focusToLastPosition then skips scrolling.
            currentScrollYPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
            if (listOfDeliveries.isNullOrEmpty()) {
                tvDeliveryOrdersState.visibility = View.VISIBLE
                rvDeliveryOrders.visibility = View.GONE
                tvDeliveryOrdersState.text = getString(R.string.res_state_taken_deliveries_is_empty)
            } else {
                rvDeliveryOrders.visibility = View.VISIBLE
                tvDeliveryOrdersState.visibility = View.GONE
                // Re-passes the list because updateLocalData may have replaced the instance the
                // adapter was built with.
                adapter.updateList(rvDeliveryOrders, listOfDeliveries)
                focusToLastPosition()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Utils.showError(getString(R.string.res_error_set_content), ex.message)
        }
    }

    override fun showListItemMenu(view: View, position: Int) {
    }

    private fun focusToLastPosition() {
        try {
            // Example: with 5 items and a saved position of 8, the position is clamped to 4. With
            // an empty list the size is -1, so no scroll happens.
            val size = listOfDeliveries!!.size - 1

            if (currentScrollYPosition > size) {
                currentScrollYPosition = size
            }

            if (currentScrollYPosition >= 0) {
                rvDeliveryOrders.layoutManager.scrollToPosition(currentScrollYPosition)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a success message is shown here. The list itself is refreshed by onResume when
        // control returns.
        if (requestCode == Core.ACTIVITY_FOR_RESULT_OPEN_DELIVERY) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return

                if (data.getBooleanExtra(Core.INTENT_DELIVERY_WAS_FINISHED, false)) {
                    Utils.showSnackbar(getString(R.string.delivery_state_delivery_was_finishing_success))
                }
            }
        }
    }

    private suspend fun loadLocalDeliveries(): DocItems {
        return withContext(Dispatchers.IO) {
            // Only rows marked taken and not unloaded are listed. IFNULL treats missing flags as
            // 0.
            var where = "IFNULL(IsUnloaded, 0) = 0 AND IFNULL(IsTaken, 0) = 1"

            val currentFilter = parentDeliveryFragment?.currentFilter
            if (currentFilter != null) {
                // Апострофы экранируются, чтобы значение фильтра не ломало SQL-запрос
                where += " AND ${currentFilter.column} LIKE '%${currentFilter.value?.replace("'", "''")}%' "
            }

            // Example: with PRIORITY the clause becomes "ORDER BY Date, Priority DESC". Any other
            // setting gives "ORDER BY Date, DateFrom".
            val orderBy = when (Settings.DELIVERIES_ORDER_BY) {
                DeliveriesOrderBy.PRIORITY -> "Priority DESC"
                else -> "DateFrom"
            }

            interactor.getDocItemsForCurrentUserFull(
                DocMode.DELIVERY,
                where,
                "ORDER BY Date, $orderBy",
                Settings.TYPE_OF_SALE
            )
        }
    }
}
