/*
 * Shows the detail rows of a delivery report as a vertical list, or a status text when there are
 * none. onCreateView inflates the layout, sets up the toolbar and binds the two views, then starts
 * a main-thread coroutine. That coroutine shows a spinner dialog, loads the rows on the IO
 * dispatcher into mReportDetails, dismisses the dialog and calls setContent. setContent reads the
 * loaded list and picks which view to show. onDestroy cancels the coroutine scope.
 */
package com.galnodex.datamobile.trade.forms.common

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryReportItems
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.ReportDetail
import com.galnodex.datamobile.trade.interactors.common.ReportDeliveryDetailsInteractor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ДетализацияОтчетаПоДоставке
 * */
class FragmentReportDeliveryDetails : DMBaseFragment(), CoroutineScope {
    private var isCoroutineCanceled = false
    private val interactor: ReportDeliveryDetailsInteractor = ReportDeliveryDetailsInteractor()
    /**
     * Starts as an empty list, so if loading fails before a value is assigned, setContent shows
     * the status text.
     */
    private var mReportDetails: MutableList<ReportDetail>? = mutableListOf()
    private lateinit var mAdapter: AdapterDeliveryReportItems
    private lateinit var rvDeliveryReportArts: RecyclerView
    private lateinit var tvDeliveryReportArtsState: TextView
    /**
     * Because the dispatcher is Main, launched bodies run on the UI thread. The SupervisorJob is
     * the job that onDestroy cancels.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Stays null if inflation or setup throws, and then the fragment returns no view.
        var rootView: View? = null
        try {
            val view = inflater!!.inflate(R.layout.common_fragment_report_details, container, false)

            //Toolbar
            getParentActivity().initToolbar(
                    Utils.getResourcesString(R.string.delivery_sidebar_report_detail),
                    null,
                    R.menu.toolbar_empty,
                    R.mipmap.ic_back_white
            )
            setToolbarNavigationOnClickListener { getParentActivity().onBackPressed() }

            tvDeliveryReportArtsState = view.findViewById(R.id.tvDeliveryReportArtsState) as TextView
            rvDeliveryReportArts = view.findViewById(R.id.rvDeliveryReportArts) as RecyclerView

            // The load and the view update run in this order inside one coroutine, so setContent
            // only sees the list after the IO work has finished or failed.
            launch {
                if (!isCoroutineCanceled) {
                    buildReportCoroutine()
                    setContent()
                }
            }
            rootView = view
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is checked once, when the coroutine body starts. Cancelling the context also
        // stops a load that is already suspended.
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    override fun setContent() {
        try {
            // A null list or one with zero rows both lead to the status text branch.
            if (mReportDetails != null && (mReportDetails!!.size > 0)) {
                // Specify an adapter and layout manager
                val ctx = getParentActivity() as Context

                var mLayoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
                rvDeliveryReportArts.layoutManager = mLayoutManager
                tvDeliveryReportArtsState.visibility = View.GONE
                rvDeliveryReportArts.visibility = View.VISIBLE

                // Each call to setContent builds a new adapter over the current list.
                mAdapter = AdapterDeliveryReportItems(this@FragmentReportDeliveryDetails, mReportDetails!!)
                rvDeliveryReportArts.adapter = mAdapter
            } else {
                tvDeliveryReportArtsState.visibility = View.VISIBLE
                rvDeliveryReportArts.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showWaiting(title: String?, message: String?, cancelButtonCaption: String?, stopTaskKey: String?) {
        this.showWaitProgressDialog(
            DMWaitDialog.newInstanceSpinner(title, message, cancelButtonCaption),
            stopTaskKey
        )
    }

    /**
     * Сформировать таблицу ведомости в корутине
     */
    private suspend fun buildReportCoroutine(): Boolean {
        // A spinner with a cancel caption and no title, shown while the rows load.
        val dialog = DMWaitDialog.newInstanceSpinner(
                null,
                Utils.getResourcesString(R.string.res_state_delivery_report_details_building),
                Utils.getResourcesString(R.string.res_cancel)
        )
        // The dialog is shown on the main thread before the work moves to IO.
        dialog.show(this.getFragmentManager(), "BuildReportDialog")

        val result = withContext(Dispatchers.IO) {
            try {
                // This runs off the main thread and is the only write to mReportDetails. If the
                // call throws, the earlier value is kept.
                mReportDetails = interactor.getDeliveryReportDetails()
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        // This dismisses even after the fragment's state has been saved, which avoids the
        // exception a plain dismiss would throw at that point.
        dialog.dismissAllowingStateLoss()
        return result
    }
}
