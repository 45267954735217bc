/*
 * Shows the admin list of pay statuses in a RecyclerView, with a progress bar and a state text for
 * the loading and empty cases. The views are found in onCreateView, and the adapter is attached in
 * onActivityCreated before the first updateContent call. updateContent switches to the loading
 * state and starts a coroutine on the main thread. That coroutine reads the list from the
 * interactor on the IO dispatcher, stores it in payStatuses and lets setContent choose between the
 * empty message and the list. onDestroy cancels the scope.
 */
package com.galnodex.datamobile.trade.forms.admin

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterPayStatuses
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.interactors.admin.AdminPayStatusInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminFragmentPayStatuses : DMBaseFragment(), CoroutineScope {

    /**
     * Set only in onDestroy; a coroutine that starts after that returns before loading anything.
     */
    private var isCoroutineCanceled = false
    /**
     * The main dispatcher lets the code after loadContent touch views directly, and SupervisorJob
     * keeps one failed child from cancelling the scope for later launches.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    internal lateinit var adapter: AdapterPayStatuses
    private lateinit var rvAdminPayStatuses: RecyclerView
    private lateinit var tvAdminPayStatusesState: TextView
    private lateinit var pgAdminPayStatusesState: ProgressBar

    private val interactor: AdminPayStatusInteractor = AdminPayStatusInteractor()
    /**
     * Starts as an empty list so the adapter has a non-null list; a load replaces it only when the
     * response is non-null.
     */
    private var payStatuses: MutableList<PayStatus>? = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater!!.inflate(R.layout.admin_fragment_pay_statuses, container, false)

        parentActivity.initToolbar(
            Utils.getResourcesString(R.string.admin_sidebar_directories_pay_statuses),
            null, R.menu.toolbar_empty, R.mipmap.ic_menu_white
        )
        rvAdminPayStatuses = view.findViewById(R.id.rvAdminPayStatuses) as RecyclerView
        tvAdminPayStatusesState = view.findViewById(R.id.tvAdminPayStatusesState) as TextView
        pgAdminPayStatusesState = view.findViewById(R.id.pgAdminPayStatusesState) as ProgressBar

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val llm = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        rvAdminPayStatuses.layoutManager = llm
        // The adapter gets the initial list here; later lists reach it only through updateList in
        // setContent.
        adapter = AdapterPayStatuses(this, payStatuses!!)
        rvAdminPayStatuses.adapter = adapter

        // Loading starts only after the adapter exists, because setContent calls
        // adapter.updateList.
        updateContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        // Cancels the scope's job, so the UI steps of an unfinished load do not run.
        coroutineContext.cancel()
    }

    override fun updateContent() {
        pgAdminPayStatusesState.visibility = View.VISIBLE
        tvAdminPayStatusesState.visibility = View.VISIBLE
        rvAdminPayStatuses.visibility = View.GONE
        tvAdminPayStatusesState.text = Utils.getResourcesString(R.string.res_state_get_pay_statuses)

        launch {
            if (isCoroutineCanceled) return@launch
            val response = loadContent()
            // A null response keeps the previous list, so setContent shows the old data or, on the
            // first load, the empty message.
            if (response != null) payStatuses = response as MutableList<PayStatus>
            pgAdminPayStatusesState.visibility = View.GONE
            setContent()
        }
    }

    override fun setContent() {
        try {
            // Both null and an empty list lead to the empty-state message.
            if (payStatuses.isNullOrEmpty()) {
                tvAdminPayStatusesState.visibility = View.VISIBLE
                rvAdminPayStatuses.visibility = View.GONE
                tvAdminPayStatusesState.text =
                    Utils.getResourcesString(R.string.res_state_pay_statuses_is_empty)
            } else {
                rvAdminPayStatuses.visibility = View.VISIBLE
                tvAdminPayStatusesState.visibility = View.GONE
                adapter.updateList(rvAdminPayStatuses, payStatuses!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), e.message)
        }
    }

    /**
     * The main-thread caller is suspended while the interactor is read on the IO dispatcher.
     */
    private suspend fun loadContent(): Any? = withContext(Dispatchers.IO) {
        interactor.payStatusList
    }
}
