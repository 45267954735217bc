/*
 * Shows a list of document statuses in a RecyclerView, loading them off the main thread through an
 * interactor. onCreateView binds the list, state text and progress bar, and onActivityCreated
 * attaches an adapter over the docStatuses field before calling updateContent. updateContent shows
 * a loading state and launches a coroutine that fetches on the IO dispatcher and keeps the
 * previous list when the fetch gives null. setContent then shows either an empty-state message or
 * the filled list. onDestroy sets a flag and cancels the scope.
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
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocStatuses
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.interactors.admin.AdminDocStasusesInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Форма отображения списка статусов документов.
 */
class AdminFragmentDocStatuses : DMBaseFragment(), CoroutineScope {

    /**
     * Main dispatcher lets launched blocks touch views directly; SupervisorJob keeps a failing
     * child from cancelling the whole scope.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private lateinit var rvAdminDocStatuses: RecyclerView
    private lateinit var tvAdminDocStatusesState: TextView
    private lateinit var pgAdminDocStatusesState: ProgressBar
    internal lateinit var adapter: AdapterDocStatuses
    /**
     * Starts as an empty list so onActivityCreated can build the adapter before any load finishes;
     * a successful load replaces the reference rather than filling this list.
     */
    private var docStatuses: MutableList<DocStatus>? = mutableListOf()
    private val interactor = AdminDocStasusesInteractor()
    /**
     * Set in onDestroy and checked at the start of the coroutine, so a block that starts after
     * destruction returns before loading.
     */
    private var isCoroutineCanceled: Boolean = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater!!.inflate(R.layout.admin_fragment_order_statuses, container, false)

        // Инициализация заголовка
        parentActivity.initToolbar(
            Utils.getResourcesString(R.string.admin_sidebar_directories_doc_statuses),
            null, R.menu.toolbar_empty, R.mipmap.ic_menu_white
        )
        rvAdminDocStatuses = rootView.findViewById<View>(R.id.rvAdminDocStatuses) as RecyclerView
        tvAdminDocStatusesState = rootView.findViewById<View>(R.id.tvAdminDocStatusesState) as TextView
        pgAdminDocStatusesState = rootView.findViewById<View>(R.id.pgAdminDocStatusesState) as ProgressBar

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Инициализация списка статусов документов
        val layoutManager = LinearLayoutManager(parentActivity as Context, LinearLayoutManager.VERTICAL, false)
        rvAdminDocStatuses.layoutManager = layoutManager
        // The adapter only gets the initial empty list here; loaded lists reach it later through
        // updateList in setContent.
        adapter = AdapterDocStatuses(this, this.docStatuses!!)
        rvAdminDocStatuses.adapter = adapter

        updateContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        // Cancelling this job cancels coroutines started by launch; cancellation takes effect at
        // the withContext suspension point in loadContent.
        coroutineContext.cancel()
    }

    override fun updateContent() {
        // Views switch to the loading state before the coroutine starts, and the progress bar
        // stays visible until the load returns.
        pgAdminDocStatusesState.visibility = View.VISIBLE
        tvAdminDocStatusesState.visibility = View.VISIBLE
        rvAdminDocStatuses.visibility = View.GONE
        tvAdminDocStatusesState.text = Utils.getResourcesString(R.string.res_state_get_doc_statuses)

        launch {
            // Загрузка данных
            if (isCoroutineCanceled) return@launch
            val docStatusResult = loadContent()
            // A null result keeps the earlier list, so a reload that yields null after five
            // statuses were shown still displays those five.
            if (docStatusResult != null) {
                docStatuses = docStatusResult
            }
            pgAdminDocStatusesState.visibility = View.GONE
            setContent()
        }
    }

    override fun setContent() {
        try {
            // Проверка заполненности списка
            if (docStatuses.isNullOrEmpty()) {
                tvAdminDocStatusesState.visibility = View.VISIBLE
                rvAdminDocStatuses.visibility = View.GONE
                tvAdminDocStatusesState.text = Utils.getResourcesString(R.string.res_state_doc_statuses_is_empty)
            } else {
                rvAdminDocStatuses.visibility = View.VISIBLE
                tvAdminDocStatusesState.visibility = View.GONE
                adapter.updateList(rvAdminDocStatuses, docStatuses!!)
            }
        } catch (ex: Exception) {
            // Errors from updating views or the adapter are printed and shown through
            // Utils.showError instead of being rethrown.
            ex.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), ex.message)
        }
    }

    /** Асинхронное получение данных */
    private suspend fun loadContent() =
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher, and the result goes back to the main-dispatcher caller in
            // updateContent.
            interactor.getDocStatusList()
        }

}
