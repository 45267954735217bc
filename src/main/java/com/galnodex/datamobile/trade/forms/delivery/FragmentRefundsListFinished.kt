/*
 * Shows the current user's delivery refunds that are marked as unloaded, with the highest RowID
 * first. On resume or pull-to-refresh, updateContent shows the refresh spinner and starts a
 * coroutine on the main thread. The rows are read on the IO dispatcher through the interactor. The
 * finally block then clears the indicators and calls setContent, which shows either the
 * empty-state text or the recycler. Tapping a row opens ActivityRefund for that refund in
 * SHOW_UNLOADED mode.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryRefunds
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.interactors.delivery.RefundsListInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.delivery_fragment_refunds_current.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentRefundsListFinished : DMBaseFragment(), CoroutineScope {

    private lateinit var adapter: AdapterDeliveryRefunds
    /**
     * Launched blocks run on Main, so they can update views directly. SupervisorJob keeps one
     * failed load from cancelling the scope, so later refreshes can still launch.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private val interactor = RefundsListInteractor()
    /**
     * Each load replaces this field with a new list. The adapter got the first instance, so later
     * lists reach it only through adapter.updateList in setContent.
     */
    private var listOfDeliveries: MutableList<DeliveryRefund>? = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setParentActivity(activity as DMBaseFragmentActivity)
        // The fragment instance, with its fields, is kept across configuration changes.
        retainInstance = true
        val view = inflater!!.inflate(R.layout.delivery_fragment_refunds_current, container, false)
        setUsePhotoScanner(false)
        val mSwipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.srlDeliveryRefunds)
        // Pull-to-refresh runs the same load path that onResume uses.
        mSwipeRefreshLayout.setOnRefreshListener { updateContent() }
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mLayoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        view!!.rvDeliveryRefunds.layoutManager = mLayoutManager
        // The lateinit adapter is set here before onResume, so it exists by the time setContent
        // calls updateList.
        adapter = AdapterDeliveryRefunds(this, listOfDeliveries!!)
        view.rvDeliveryRefunds.adapter = adapter

        // The tapped position is looked up in the fragment's own list to get the innerID that is
        // passed on.
        adapter.setOnItemClickListener { v, position ->
            ActivityRefund.open(parentActivity, 0, listOfDeliveries!![position].innerID, DMEnums.DeliveryRefundViewMode.SHOW_UNLOADED)
        }
    }

    override fun onResume() {
        super.onResume()
        updateContent()
    }

    override fun updateContent() {
        // This flag stays false while a load is running. The finally block sets it back to true
        // whether the load succeeds or throws.
        canUpdateData = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.srlDeliveryRefunds).isRefreshing = true
        view!!.tvDeliveryRefundsState.visibility = View.GONE
        launch {
            try {
                // If the load throws, the previous list is kept, and the finally block still shows
                // it.
                listOfDeliveries = loadDeliveryRefunds() as MutableList<DeliveryRefund>
            }
            finally {
                canUpdateData = true
                view!!.findViewById<SwipeRefreshLayout>(R.id.srlDeliveryRefunds).isRefreshing = false
                view!!.pgDeliveryRefundsState.visibility = View.GONE
                setContent()
            }
        }
    }

    override fun setContent() {
        try {
            // A null list and a list with zero rows both lead to the empty-state message.
            if (listOfDeliveries.isNullOrEmpty()) {
                view!!.tvDeliveryRefundsState.visibility = View.VISIBLE
                view!!.rvDeliveryRefunds.visibility = View.GONE
                view!!.tvDeliveryRefundsState.text =
                    Utils.getResourcesString(R.string.res_state_finished_delivery_refunds_is_empty)
            } else {
                view!!.rvDeliveryRefunds.visibility = View.VISIBLE
                view!!.tvDeliveryRefundsState.visibility = View.GONE
                // The adapter gets the recycler view and the newly loaded list.
                adapter.updateList(view!!.rvDeliveryRefunds, listOfDeliveries!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception while updating the views is printed and shown as an error message.
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), e.message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Core.ACTIVITY_FOR_RESULT_OPEN_DELIVERY) {
            if (resultCode == Activity.RESULT_OK) {
                data!!.getIntExtra(Core.INTENT_DELIVERY_SERVER_ID, -1)
            }
        }
    }

    //region Private: Fill data operations --------------------------------------------------------

    /**
     * Загрузка выполняется исключительно для чтения данных
     */
    private suspend fun loadDeliveryRefunds(): List<DeliveryRefund> =
        withContext(Dispatchers.IO) {
            // IFNULL treats a NULL IsUnloaded as 0, so only rows with the flag set to 1 are
            // returned, ordered by RowID descending.
            interactor.getForCurrentUser("IFNULL(dr.IsUnloaded, 0) = 1 ", "ORDER BY RowID DESC")
        }

    //endregion Private: Fill data operations -----------------------------------------------------
}
