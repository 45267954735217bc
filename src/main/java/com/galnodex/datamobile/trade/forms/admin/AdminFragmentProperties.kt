/*
 * Loads the properties list from AdminPropertiesInteractor and shows it in a RecyclerView, with a
 * progress bar and a status text standing in while loading or when nothing is found. onCreateView
 * binds the views, and onActivityCreated must follow it because it uses them to attach the adapter
 * before starting the first load. updateContent switches to the loading state, then launches a
 * coroutine that fetches on the IO dispatcher and hands the result to setContent back on the main
 * thread. onDestroy cancels the fragment's coroutine scope.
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
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterProperties
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Property
import com.galnodex.datamobile.trade.interactors.admin.AdminPropertiesInteractor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

class AdminFragmentProperties : DMBaseFragment(), CoroutineScope {

    private lateinit var rvAdminProperties: RecyclerView
    private lateinit var tvAdminPropertiesState: TextView
    private lateinit var pgAdminPropertiesState: ProgressBar
    private val interactor = AdminPropertiesInteractor()
    /**
     * The Main dispatcher lets code after loadContent touch views directly. SupervisorJob keeps
     * one failed child coroutine from cancelling the scope for later calls to updateContent.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private var isCoroutineCanceled: Boolean = false
    private var Properties: MutableList<Property>? = ArrayList()
    internal lateinit var mAdapter: AdapterProperties

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater!!.inflate(R.layout.admin_fragment_properties, container, false)
        parentActivity.initToolbar(Utils.getResourcesString(R.string.admin_sidebar_directories_properties), null, R.menu.toolbar_empty, R.mipmap.ic_menu_white)

        rvAdminProperties = v.findViewById(R.id.rvAdminProperties) as RecyclerView
        tvAdminPropertiesState = v.findViewById(R.id.tvAdminPropertiesState) as TextView
        pgAdminPropertiesState = v.findViewById(R.id.pgAdminPropertiesState) as ProgressBar

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // RecyclerView
        val linearLayoutManager = LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        rvAdminProperties.layoutManager = linearLayoutManager
        // Properties is still the initial empty ArrayList here, so the adapter starts empty until
        // setContent passes it a loaded list.
        mAdapter = AdapterProperties(this, this.Properties!!)
        rvAdminProperties.adapter = mAdapter

        updateContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        isCoroutineCanceled = true
        // Cancelling the Job in the context stops a load still in progress. The coroutine then
        // does not resume after withContext and will not touch views that are gone.
        coroutineContext.cancel()
    }

    override fun updateContent() {
        pgAdminPropertiesState.visibility = View.VISIBLE
        tvAdminPropertiesState.visibility = View.VISIBLE
        rvAdminProperties.visibility = View.GONE
        tvAdminPropertiesState.text = Utils.getResourcesString(R.string.res_state_get_properties)
        launch {
            val result = loadContent()
            // A null result keeps the previous list, so the first failed load leaves the empty
            // initial list and setContent shows the empty state.
            if (result != null) {
                this@AdminFragmentProperties.Properties = result
            }
            pgAdminPropertiesState.visibility = View.GONE
            setContent()
        }
    }

    override fun setContent() {
        try {
            // This covers both a null list and a loaded list with no items.
            if (Properties.isNullOrEmpty()) {
                tvAdminPropertiesState.visibility = View.VISIBLE
                rvAdminProperties.visibility = View.GONE
                tvAdminPropertiesState.text = Utils.getResourcesString(R.string.res_state_properties_is_empty)
            } else {
                rvAdminProperties.visibility = View.VISIBLE
                tvAdminPropertiesState.visibility = View.GONE

                // This passes the newly loaded list, since Properties may now be a different
                // object from the one the adapter was built with.
                mAdapter.updateList(rvAdminProperties, Properties!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Errors from the view or adapter updates are shown to the user rather than crashing
            // the fragment.
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), e.message)
        }
    }

    private suspend fun loadContent(): ArrayList<Property>? {
        return withContext(Dispatchers.IO) {
            // The filter string is passed to the interactor together with a null second argument.
            return@withContext interactor.getProperties("WHERE IsTitle = 0", null)
        }
    }
}
