/*
 * Shows the partner list in a RecyclerView in one of two modes: a directory view opened from the
 * admin sidebar, or a chooser that returns the tapped partner to the calling activity.
 * onCreateView reads the mode flag, sets up the toolbar and finds the views. onActivityCreated
 * then binds the adapter to the shared partners list and calls updateContent. updateContent shows
 * a loading state and launches a coroutine that fetches partners on the IO dispatcher, after which
 * setContent shows either an empty-state message or the list. The coroutine scope belongs to the
 * fragment, and onDestroy cancels it.
 */
package com.galnodex.datamobile.trade.forms.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterPartners
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Partner
import com.galnodex.datamobile.trade.forms.admin.AdminMainActivity
import com.galnodex.datamobile.trade.interactors.common.CommonFragmentPartnersInteractor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommonFragmentPartners : DMBaseFragment(), CoroutineScope {

    /**
     * Main dispatcher lets the launched block touch views once withContext returns. SupervisorJob
     * keeps one failed child from cancelling the scope.
     */
    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    private lateinit var rvAdminPartners: RecyclerView
    private lateinit var tvAdminPartnersState: TextView
    private lateinit var pgAdminPartnersState: ProgressBar

    /**
     * Starts empty so the adapter gets a non-null list before loading. updateContent replaces the
     * list instead of filling it, and the click listener always indexes the current field value.
     */
    private var partners: MutableList<Partner>? = mutableListOf()
    private var isChoice: Boolean = false
    private var isCoroutineCanceled: Boolean = false

    private val interactor = CommonFragmentPartnersInteractor()

    private lateinit var adapter: AdapterPartners

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.admin_fragment_partners, container, false)

        // When there are no arguments, isChoice stays false, which means directory mode.
        if (arguments != null) {
            isChoice = arguments!!.getBoolean(Core.BUNDLE_ORDER_CHOICE_PARTNER)
        }

        if (!isChoice) {
            getParentActivity().initToolbar(
                Utils.getResourcesString(R.string.admin_sidebar_directories_partners),
                null,
                R.menu.toolbar_empty,
                R.mipmap.ic_menu_white
            )
        } else {
            getParentActivity().initToolbar(
                Utils.getResourcesString(R.string.res_toolbar_choice_partner),
                null,
                R.menu.toolbar_empty,
                R.mipmap.ic_close_white
            )
        }

        // In directory mode the host is cast to AdminMainActivity, so that mode needs that
        // activity as its host.
        getParentActivity().setToolbarNavigationOnClickListener {
            if (isChoice) {
                // Closing the chooser returns no partner.
                getParentActivity().setResult(Activity.RESULT_CANCELED)
                getParentActivity().finish()
            } else {
                (getParentActivity() as AdminMainActivity).checkDrawerState()
            }
        }

        rvAdminPartners = view.findViewById(R.id.rvAdminPartners)
        tvAdminPartnersState = view.findViewById(R.id.tvAdminPartnersState)
        pgAdminPartnersState = view.findViewById(R.id.pgAdminPartnersState)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        with(rvAdminPartners) {
            layoutManager = LinearLayoutManager(
                getParentActivity(),
                LinearLayoutManager.VERTICAL,
                false
            )
            // At this point the adapter holds the initial empty list. The real data arrives later
            // through updateList in setContent.
            this@CommonFragmentPartners.adapter = AdapterPartners(this@CommonFragmentPartners, partners!!)
            adapter = this@CommonFragmentPartners.adapter
            // In directory mode, taps are ignored.
            this@CommonFragmentPartners.adapter.setOnItemClickListener { _, position ->
                if (isChoice) {
                    // Возвращаем результат
                    val partner = partners!![position]
                    val intent = Intent()
                    // The cast selects the Parcelable overload of putExtra. In choice mode,
                    // position 0 is the reset row built in loadContent, so tapping it returns that
                    // placeholder.
                    intent.putExtra(Core.INTENT_PARTNER_OBJECT, partner as Parcelable)
                    getParentActivity().setResult(Activity.RESULT_OK, intent)
                    getParentActivity().finish()
                }
            }
        }

        updateContent()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Checked at the start of the block launched in updateContent. Once cancelled, the scope
        // no longer runs new launches.
        isCoroutineCanceled = true
        coroutineContext.cancel()

    }

    override fun updateContent() {
        // Spinner and status text stay visible and the list stays hidden until setContent picks
        // the final state.
        pgAdminPartnersState.visibility = View.VISIBLE
        tvAdminPartnersState.visibility = View.VISIBLE
        rvAdminPartners.visibility = View.GONE
        tvAdminPartnersState.text = Utils.getResourcesString(R.string.res_state_get_partners)

        launch {
            if (isCoroutineCanceled)
                return@launch

            // Suspends while the query runs on IO, then resumes on Main, so the view changes below
            // run on the UI thread.
            partners = loadContent()

            pgAdminPartnersState.visibility = View.GONE

            setContent()
        }
    }

    override fun setContent() {
        try {
            // In choice mode this branch is never taken after a load, because the reset row is
            // always added. With zero partners in the source, the list shows that single row.
            if (partners == null || partners!!.isEmpty()) {
                tvAdminPartnersState.visibility = View.VISIBLE
                rvAdminPartners.visibility = View.GONE
                tvAdminPartnersState.text =
                    Utils.getResourcesString(R.string.res_state_partners_is_empty)
                return
            }

            rvAdminPartners.visibility = View.VISIBLE
            tvAdminPartnersState.visibility = View.GONE

            // The new list must be passed in, since the adapter still holds the list it was built
            // with.
            adapter.updateList(rvAdminPartners, partners!!)
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(Utils.getResourcesString(R.string.res_error_set_content), e.message)
        }
    }

    private suspend fun loadContent(): ArrayList<Partner> {
        return withContext(Dispatchers.IO) {
            // Passes a null first argument plus a sort clause. The result must support add, since
            // the reset row may be inserted.
            val partners = interactor.getPartnerList(null, "ORDER BY Name")

            // для экрана выбора контрагента, добавим пустую строку
            if (isChoice) {
                val clearPartner = Partner()
                clearPartner.name = "Сбросить выбор"
                clearPartner.information = ""
                clearPartner.serverID = 0

                // Inserting at index 0 shifts every queried partner down one position. For
                // example, the first name alphabetically ends up at position 1.
                partners.add(0, clearPartner)
            }

            partners
        }
    }
}
