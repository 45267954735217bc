/*
 * Lists the current user's refunds that are not yet unloaded, highest RowID first, in a
 * pull-to-refresh RecyclerView. Both onResume and a swipe call updateContent. It shows the refresh
 * indicator and launches a coroutine on the main dispatcher that loads the rows on the IO
 * dispatcher. It then always hides the progress and calls setContent, which shows either the list
 * or an empty-state message. onDestroyView cancels running loads, tapping a row opens
 * ActivityRefund, and onActivityResult shows a snackbar when the opened refund was finished.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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

import java.util.ArrayList

import kotlinx.android.synthetic.main.delivery_fragment_refunds_current.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

class FragmentRefundsListCurrent : DMBaseFragment(), CoroutineScope {
    /**
     * With SupervisorJob, a failing load does not cancel the scope, and cancelChildren in
     * onDestroyView leaves the scope usable for later launches.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private var parentDeliveryFragment: FragmentDeliveries? = null
    /**
     * Starts as an empty list handed to the adapter; each load replaces it with a new list.
     */
    private var listOfDeliveries: MutableList<DeliveryRefund>? = ArrayList()
    private val interactor = RefundsListInteractor()

    private lateinit var adapter: AdapterDeliveryRefunds

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        parentActivity = activity as DMBaseFragmentActivity
        // The retained instance keeps its fields and coroutine scope across configuration changes
        // while the views are re-created.
        retainInstance = true
        return inflater!!.inflate(R.layout.delivery_fragment_refunds_current, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isUsePhotoScanner = false

        srlDeliveryRefunds.setOnRefreshListener { updateContent() }

        rvDeliveryRefunds.layoutManager = LinearLayoutManager(parentActivity, RecyclerView.VERTICAL, false)
        // The !! holds because the field starts non-null and is only replaced by the loaded list.
        adapter = AdapterDeliveryRefunds(this@FragmentRefundsListCurrent, listOfDeliveries!!)
        rvDeliveryRefunds.adapter = adapter

        // pos is used as an index into listOfDeliveries to find the refund's innerID.
        adapter.setOnItemClickListener { _, pos ->
            ActivityRefund.open(
                activity = parentActivity,
                refundInnerId = listOfDeliveries!![pos].innerID,
                viewMode = DMEnums.DeliveryRefundViewMode.USUALL
            )
        }
    }

    override fun onDestroyView() {
        // Cancelling the running load stops the finally block below from touching views that are
        // being destroyed.
        coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        updateContent()
    }

    override fun updateContent() {
        // Cleared for the length of the load and set back to true in finally, whether the load
        // succeeds or throws.
        canUpdateData = false

        srlDeliveryRefunds.isRefreshing = true
        tvDeliveryRefundsState.visibility = View.GONE

        launch {
            try {
                // If loading throws, the field keeps its previous list and the finally block still
                // runs.
                listOfDeliveries = loadDeliveryRefunds() as MutableList<DeliveryRefund>
            } finally {
                canUpdateData = true
                // After cancellation isActive is false, so the views are left untouched.
                if (!isActive) return@launch
                srlDeliveryRefunds.isRefreshing = false
                pgDeliveryRefundsState.visibility = View.GONE
                setContent()
            }
        }
    }

    override fun setContent() {
        try {
            // Both a null list and an empty list show the empty-state message and hide the
            // RecyclerView.
            if (listOfDeliveries.isNullOrEmpty()) {
                tvDeliveryRefundsState.visibility = View.VISIBLE
                rvDeliveryRefunds.visibility = View.GONE
                tvDeliveryRefundsState.text = Utils.getResourcesString(R.string.res_state_current_delivery_refunds_is_empty)
            } else {
                rvDeliveryRefunds.visibility = View.VISIBLE
                tvDeliveryRefundsState.visibility = View.GONE
                adapter.updateList(rvDeliveryRefunds, listOfDeliveries!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception while binding is logged and shown to the user with its message.
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), e.message)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Результат открытия возврата
        if (requestCode == Core.ACTIVITY_FOR_RESULT_OPEN_DELIVERY_REFUND && resultCode == Activity.RESULT_OK) {
            // Without an intent there is no finished flag to read.
            if (data == null) return
            if (data.getBooleanExtra(Core.INTENT_DELIVERY_REFUND_WAS_FINISHED, false)) { // Удалось закрыть возврат
                Utils.showSnackbar(Utils.getResourcesString(R.string.delivery_state_delivery_refund_was_finishing_success))
            }
        }
    }

    private suspend fun loadDeliveryRefunds(): List<DeliveryRefund> = withContext(Dispatchers.IO) {
        // IFNULL treats a null IsUnloaded as 0, so rows that have never been marked also count as
        // current.
        return@withContext interactor.getForCurrentUser("IFNULL(dr.IsUnloaded, 0) = 0 ",
            "ORDER BY RowID DESC")
    }
}
