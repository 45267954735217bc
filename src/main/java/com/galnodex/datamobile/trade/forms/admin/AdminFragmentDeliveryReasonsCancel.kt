/*
 * Shows the list of delivery cancellation reasons. onCreateView binds the views, and
 * onActivityCreated sets up the RecyclerView and its adapter and then starts the first load.
 * updateContent shows a loading state and launches a coroutine on the main dispatcher. That
 * coroutine fetches the list through the interactor on the IO dispatcher, stores it, and calls
 * setContent, which shows either an empty message or the list through the adapter. onDestroy sets
 * a flag and cancels the scope's job so that pending loads stop.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryReasonsCancel
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel
import com.galnodex.datamobile.trade.interactors.admin.AdminDeliveryReasonsCancelInteractor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminFragmentDeliveryReasonsCancel : DMBaseFragment(), CoroutineScope {
    /**
     * The main dispatcher lets the code after a suspension touch views directly. The SupervisorJob
     * keeps one failing load from cancelling the other children of the scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private val interactor = AdminDeliveryReasonsCancelInteractor()
    /**
     * Each launched block checks this flag before it does any work.
     */
    private var isCoroutineCanceled = false

    private lateinit var rvAdminDeliveryReasonsCancel: RecyclerView
    private lateinit var tvAdminDeliveryReasonsCancelState: TextView
    private lateinit var pgAdminDeliveryReasonsCancelState: ProgressBar

    internal lateinit var mAdapter: AdapterDeliveryReasonsCancel
    /**
     * Starts as an empty list and is only ever replaced with a non-null result. That is why the
     * assertion where the adapter is created cannot fail.
     */
    private var DeliveryReasonsCancel: ArrayList<DeliveryReasonCancel>? = ArrayList()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        val view = inflater!!.inflate(R.layout.admin_fragment_delivery_reasons_cancel, container, false)

        parentActivity.initToolbar(Utils.getResourcesString(
                R.string.admin_sidebar_directories_delivery_reason_cancel),
                null, R.menu.toolbar_empty, R.mipmap.ic_menu_white)

        rvAdminDeliveryReasonsCancel = view.findViewById<View>(R.id.rvAdminDeliveryReasonsCancel) as RecyclerView
        tvAdminDeliveryReasonsCancelState = view.findViewById<View>(R.id.tvAdminDeliveryReasonsCancelState) as TextView
        pgAdminDeliveryReasonsCancelState = view.findViewById<View>(R.id.pgAdminDeliveryReasonsCancelState) as ProgressBar

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val linearLayoutManager = LinearLayoutManager(parentActivity as Context,
                LinearLayoutManager.VERTICAL, false)
        rvAdminDeliveryReasonsCancel.layoutManager = linearLayoutManager

        mAdapter = AdapterDeliveryReasonsCancel(this, DeliveryReasonsCancel!!)
        rvAdminDeliveryReasonsCancel.adapter = mAdapter

        // The first load happens here, after the views and the adapter exist, because
        // updateContent and setContent use both.
        updateContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        // Once the job is cancelled, a load still inside withContext throws on return instead of
        // resuming, so it does not update the views.
        coroutineContext.cancel()
    }

    override fun updateContent() {
        // Loading state: the progress bar and status text are visible and the list stays hidden
        // until setContent decides what to show.
        pgAdminDeliveryReasonsCancelState.visibility = View.VISIBLE
        tvAdminDeliveryReasonsCancelState.visibility = View.VISIBLE
        rvAdminDeliveryReasonsCancel.visibility = View.GONE
        tvAdminDeliveryReasonsCancelState.text = Utils.getResourcesString(R.string.res_state_get_delivery_reasons_cancel)

        launch {
            if (isCoroutineCanceled) return@launch

            // A null result keeps the previously stored list, so the screen shows the last data or
            // the empty message.
            loadContent()?.let { DeliveryReasonsCancel = it }
            pgAdminDeliveryReasonsCancelState.visibility = View.GONE
            setContent()
        }
    }

    override fun setContent() {
        try {
            val DeliveryReasonCancelList = DeliveryReasonsCancel
            // A null list or a list with zero entries shows the empty message instead of the
            // RecyclerView.
            if (DeliveryReasonCancelList.isNullOrEmpty()) {
                tvAdminDeliveryReasonsCancelState.visibility = View.VISIBLE
                rvAdminDeliveryReasonsCancel.visibility = View.GONE
                tvAdminDeliveryReasonsCancelState.text = Utils.getResourcesString(
                        R.string.res_state_delivery_reasons_cancel_is_empty)
                return
            }

            rvAdminDeliveryReasonsCancel.visibility = View.VISIBLE
            tvAdminDeliveryReasonsCancelState.visibility = View.GONE
            // The adapter receives the current list, which may be a different instance from the
            // one it was constructed with.
            mAdapter.updateList(rvAdminDeliveryReasonsCancel, DeliveryReasonCancelList)
        } catch (e: Exception) {
            // Any exception while updating the views is printed and shown through Utils.showError
            // rather than thrown further.
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), e.message)
        }
    }

    private suspend fun loadContent() : ArrayList<DeliveryReasonCancel>? {
        // The interactor call runs on the IO pool so that it does not block the main thread. Its
        // result goes back to the coroutine running on the main thread.
        return withContext(Dispatchers.IO){
            interactor.getDeliveryReasonCancelList()
        }
    }
}
