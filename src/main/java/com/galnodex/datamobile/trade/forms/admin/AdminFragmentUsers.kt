/*
 * Shows the admin list of users with a loading state, an empty-state message and a list.
 * onCreateView sets the toolbar and binds the list, the status text and the progress bar.
 * onActivityCreated attaches a vertical layout manager and an adapter built over Users, then calls
 * updateContent. updateContent shows the loading state and launches a coroutine on the main
 * thread; loadContent fetches users on the IO dispatcher, and setContent then shows either the
 * empty message or the list. onDestroy cancels the scope's job.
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
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterUsers
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.User
import com.galnodex.datamobile.trade.interactors.admin.AdminUsersInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdminFragmentUsers : DMBaseFragment(), CoroutineScope {
    private var isCoroutineCanceled = false

    private val interactor = AdminUsersInteractor()

    /**
     * Launched blocks run on the main thread, so they can touch views after loading. The
     * SupervisorJob keeps a failed child from cancelling the scope, so later updateContent calls
     * can still launch.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private lateinit var rvAdminUsers: RecyclerView
    private lateinit var tvAdminUsersState: TextView
    private lateinit var pgAdminUsersState: ProgressBar

    internal var Users: MutableList<User>? = mutableListOf()
    internal lateinit var mAdapter: AdapterUsers

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val mView = inflater!!.inflate(R.layout.admin_fragment_users, container, false)

        parentActivity.initToolbar(
                Utils.getResourcesString(R.string.admin_sidebar_directories_users),
                null,
                R.menu.toolbar_empty,
                R.mipmap.ic_menu_white
        )

        rvAdminUsers = mView.findViewById(R.id.rvAdminUsers) as RecyclerView
        tvAdminUsersState = mView.findViewById(R.id.tvAdminUsersState) as TextView
        pgAdminUsersState = mView.findViewById(R.id.pgAdminUsersState) as ProgressBar

        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val layoutManager = LinearLayoutManager(parentActivity, RecyclerView.VERTICAL, false)
        rvAdminUsers.layoutManager = layoutManager

        // Users is not null here because it starts as an empty list and is only ever replaced by a
        // non-null response.
        mAdapter = AdapterUsers(this, Users!!)
        rvAdminUsers.adapter = mAdapter

        updateContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        coroutineContext.cancel()
    }

    // <editor-fold desc="Static content ...">
    override fun updateContent() {
        // Loading state: the spinner and status text are shown and the list is hidden until
        // setContent decides what to display.
        pgAdminUsersState.visibility = View.VISIBLE
        tvAdminUsersState.visibility = View.VISIBLE
        rvAdminUsers.visibility = View.GONE
        tvAdminUsersState.text = Utils.getResourcesString(R.string.res_state_get_users)

        launch {
            val response = loadContent()
            // A null result keeps the previous list, and setContent still runs, showing that list
            // or the empty message.
            if (response != null) Users = response as MutableList<User>
            pgAdminUsersState.visibility = View.GONE
            setContent()
        }
    }

    override fun setContent() {
        try {
            // A null or empty list shows the empty-state text and returns before the adapter is
            // touched.
            if (Users.isNullOrEmpty()) {
                tvAdminUsersState.visibility = View.VISIBLE
                rvAdminUsers.visibility = View.GONE
                tvAdminUsersState.text = Utils.getResourcesString(R.string.res_state_users_is_empty)
                return
            }

            rvAdminUsers.visibility = View.VISIBLE
            tvAdminUsersState.visibility = View.GONE

            mAdapter.updateList(rvAdminUsers, Users!!)

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), e.message)
        }
    }

    /**
     * The interactor call runs on the IO dispatcher; the caller suspends and resumes on the main
     * thread with the result.
     */
    private suspend fun loadContent(): List<User>? = withContext(Dispatchers.IO) {
        return@withContext interactor.getUsers()
    }

    // </editor-fold>

}
