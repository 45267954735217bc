/*
 * Shows the current user's report history as a list and lets the user clear it from the toolbar.
 * onCreateView sets up the toolbar, binds the views and calls updateContent. updateContent runs a
 * coroutine on the main thread: buildHistory shows a spinner and loads the reports on the IO
 * dispatcher into mReports, then setContent shows either the list or the empty-state text. The
 * clear menu item asks for confirmation, deletes the reports on IO and then calls updateContent
 * again. onDestroy sets isCoroutineCanceled and cancels the shared coroutineContext.
 */
package com.galnodex.datamobile.trade.forms.common

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDeliveryReportHistoryItem
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Report
import com.galnodex.datamobile.trade.interactors.common.ReportHistoryInteractor

import java.util.ArrayList

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implementing CoroutineScope lets every launch call here use coroutineContext, so onDestroy can
 * stop them all with one cancel.
 */
class FragmentReportHistory : DMBaseFragment(), CoroutineScope {
    private lateinit var tvDeliveryReportHistoryState: TextView
    private lateinit var rvDeliveryReportHistory: RecyclerView
    private lateinit var mAdapter: AdapterDeliveryReportHistoryItem

    private var isCoroutineCanceled = false
    /**
     * The Main dispatcher lets launched blocks touch views directly. With SupervisorJob, a failing
     * child does not cancel its siblings.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private val interactor = ReportHistoryInteractor()

    /**
     * buildHistory replaces this list as a whole. If it is null or empty, setContent shows the
     * empty-state text instead of the list.
     */
    internal var mReports: MutableList<Report>? = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Any failure during setup is printed and the method returns null instead of a view.
        try {
            // If inflater is null, the !! throws here, and the catch below handles it.
            val view = inflater!!.inflate(R.layout.common_fragment_report_history, container, false)

            // Инициализация тулбара
            getParentActivity().initToolbar(
                Utils.getResourcesString(R.string.res_delivery_report_history),
                null,
                R.menu.delivery_toolbar_report_history,
                R.mipmap.ic_back_white
            )
            // Слушатель нажатий на меню тулбара
            setToolbarOnMenuItemClickListener { item ->
                when (item.itemId) {
                    // Returning true marks the click as handled. Other items return false so they
                    // can be handled elsewhere.
                    R.id.delivery_toolbar_report_clear_history -> {
                        showDialogClearReportHistory()
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
            // Слушатель нажатия на кнопку навигации тулбара
            setToolbarNavigationOnClickListener { getParentActivity().onBackPressed() }

            tvDeliveryReportHistoryState = view.findViewById<View>(R.id.tvDeliveryReportHistoryState) as TextView
            rvDeliveryReportHistory = view.findViewById<View>(R.id.rvDeliveryReportHistory) as RecyclerView

            // Both views must be assigned before this call, because setContent reads them once the
            // launched coroutine runs.
            updateContent()
            return view
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is set before cancelling, so a later updateContent call will skip loading even
        // if its coroutine still starts.
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    override fun updateContent() {
        launch {
            if (!isCoroutineCanceled) {
                // The Boolean result is ignored. If loading fails, mReports keeps its previous
                // value and setContent shows that value.
                buildHistory()
                setContent()
            }
        }
    }

    override fun setContent() {
        try {
            //Установка адаптера списка
            if ((mReports != null) && (mReports!!.size > 0)) {
                // Each refresh builds a new layout manager and adapter, so the list reflects the
                // current mReports.
                rvDeliveryReportHistory.layoutManager =
                    LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false)
                tvDeliveryReportHistoryState.visibility = View.GONE
                rvDeliveryReportHistory.visibility = View.VISIBLE
                mAdapter = AdapterDeliveryReportHistoryItem(this, mReports!!)
                rvDeliveryReportHistory.adapter = mAdapter
            } else {
                tvDeliveryReportHistoryState.visibility = View.VISIBLE
                rvDeliveryReportHistory.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showWaiting(title: String, message: String?, cancelButton: String?, tag: String?) {
        showWaitProgressDialog(
            DMWaitDialog.newInstanceSpinner(title, message, cancelButton), tag
        )
    }

    /**
     * Получение списка отчетов текущего пользователя
     */
    private suspend fun buildHistory(): Boolean {
        // The spinner is built with no title, the progress message and a cancel button label. It
        // is shown before the IO work starts.
        val waitDialog = DMWaitDialog.newInstanceSpinner(
            null,
            Utils.getResourcesString(R.string.res_state_delivery_report_history_building),
            Utils.getResourcesString(R.string.res_cancel)
        )
        waitDialog.show(fragmentManager, "BuildReportDialog")

        // withContext suspends this main-thread coroutine until the IO block returns true on
        // success or false on any exception.
        val result = withContext(Dispatchers.IO) {
            try {
                mReports = interactor.getReportListForCurrentUser(
                    Core.currentUser?.serverID ?: -1
                )
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        // Dismissed on the main thread after both the success and failure paths so the spinner never stays open.
        waitDialog.dismissAllowingStateLoss()
        return result
    }

    /**
     * Диалог подтверждения удаления истории отчетов
     */
    private fun showDialogClearReportHistory() {
        try {
            val dialogYesNo = DMYesNoDialog.newInstance(
                null,
                Utils.getResourcesString(R.string.res_state_delivery_report_history_clear_question)
            )

            // The block runs in the fragment's scope: first the deletion finishes, then the
            // history reloads. After a successful clear, the reload finds no reports and shows the
            // empty-state text.
            dialogYesNo.setPositiveButtonClick { _, _ ->
                launch {
                    deleteAllHistory()
                    updateContent()
                }
            }

            dialogYesNo.setNegativeButtonClick { _, _ -> }
            dialogYesNo.show(fragmentManager, "DialogDeleteReportHistory")
        } catch (ex: Exception) {
            ex.message
        }
    }

    /**
     * Удаление всей истории отчетов
     */
    private suspend fun deleteAllHistory(): Boolean {
        val waitDialog = DMWaitDialog.newInstanceSpinner(
            null,
            Utils.getResourcesString(R.string.res_state_delivery_report_history_deleting),
            Utils.getResourcesString(R.string.res_cancel)
        )
        // This reuses the tag from buildHistory. The two dialogs never overlap, because this one
        // is dismissed before updateContent starts a new load.
        waitDialog.show(fragmentManager, "BuildReportDialog")

        val result = withContext(Dispatchers.IO) {
            try {
                // SQLQuery.clearTable is given the whole reports table. It is not given a user id.
                SQLQuery.clearTable(SQLiteDB.TABLE_Reports)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        waitDialog.dismissAllowingStateLoss()
        // The caller at the confirm button ignores this result, so the history is reloaded whether
        // or not the delete succeeded.
        return result
    }
}
