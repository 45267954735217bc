/*
 * Hosts the deliveries screen as three pager tabs for free, taken and finished deliveries, each
 * with a count badge, and keeps their shared data fresh from the server. The view pager adapter
 * caches the three child fragments in fields of this fragment and gives each a back-reference to
 * it. A load starts from onViewCreated, onResume or a Timer tick and goes through updateContent,
 * then the mutex, then loadDataFromServerInternal, which posts UpdateState values to a LiveData
 * that onLoadingStateChanged observes on the main thread. The flag isCanUpdateData must be true
 * before a load can run, and each finished load restarts the timer only while the fragment is
 * resumed. A filter picked in the dialog is saved to Settings, drives the badge count queries and
 * refreshes the selected tab.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.dialogs.DMFilterDialog
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog
import com.galnodex.datamobile.trade.common.exception.ExceptionModel
import com.galnodex.datamobile.trade.common.exception.Failure
import com.galnodex.datamobile.trade.common.exception.FailureHandler
import com.galnodex.datamobile.trade.common.functional.Either
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.LogManager
import com.galnodex.datamobile.trade.common.helpers.LogTag
import com.galnodex.datamobile.trade.common.helpers.SQLQuery
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs
import com.galnodex.datamobile.trade.common.objects.BaseFilter
import com.galnodex.datamobile.trade.forms.common.MainActivity
import com.galnodex.datamobile.trade.interactors.GetSettingsFromServerUseCase
import com.galnodex.datamobile.trade.interactors.delivery.DeliveriesInteractor

import java.util.Timer
import java.util.TimerTask

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.delivery_fragment_deliveries.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FragmentDeliveries : DMBaseFragment(), CoroutineScope {

    /**
     * Coroutines launched from this fragment run on the main thread, and the SupervisorJob keeps
     * one failed child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private val interactor = DeliveriesInteractor()
    private val getDeviceSettingsFromServerUseCase = GetSettingsFromServerUseCase()

    /**
     * Each assignment, including the one from saved Settings on view creation, refreshes the
     * activated state of the toolbar filter icon.
     */
    var currentFilter: BaseFilter? = null
        set(value) {
            field = value
            checkViewFilterMenuItem()
        }

    /**
     * Holds the device check result of the latest load; any value other than OK stops that load
     * before documents are requested.
     */
    var licenseState: DMEnums.GUIDState? = null
    private var timer: Timer? = null
    private var fragmentDeliveriesListFree: FragmentDeliveriesListFree? = null
    private var fragmentDeliveriesListTaken: FragmentDeliveriesListTaken? = null
    private var fragmentDeliveriesListFinished: FragmentDeliveriesListFinished? = null
    private lateinit var orderTabsAdapter: OrderTabsAdapter
    /**
     * Set to true when the device check returns ERROR or a document load fails, and back to false
     * after a successful load.
     */
    var serverIsNotAvailable = false

    private lateinit var tabTakenBadge: TextView
    private lateinit var tabFinishedBadge: TextView
    private lateinit var tabFreeBadge: TextView

    /**
     * Counts written on the IO thread by updateBadgesCoroutine and copied into the badge views on
     * the main thread by updateBadges.
     */
    private var qtyTaken = 0
    private var qtyUnloaded = 0

    /**
     * postValue lets any thread publish a state, while observers receive it on the main thread;
     * the screen starts in Idle.
     */
    var dataLoadingState = MutableLiveData<UpdateState>().apply { postValue(UpdateState.Idle) }
    /**
     * isFromStack defaults to true for Idle and Loading; Loaded and Failed carry the flag of the
     * load that produced them, which decides whether onLoadingStateChanged notifies the user.
     */
    sealed class UpdateState(val isFromStack: Boolean = true) {
        object Idle: UpdateState()
        object Loading : UpdateState()
        class Loaded(isFromStack: Boolean) : UpdateState(isFromStack)
        class Failed(val failure: Failure, isFromStack: Boolean) : UpdateState(isFromStack)
    }


    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater?.inflate(R.layout.delivery_fragment_deliveries, container, false)
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBarElevation(0)
        parentActivity.setAppBarElevation(0)

        parentActivity.initToolbar(
            getString(R.string.delivery_sidebar_main_operations_deliveries),
            null,
            R.menu.toolbar_deliveries,
            R.mipmap.ic_menu_white
        )
        setToolbarOnMenuItemClickListener(onMenuItemClickListener)
        setToolbarNavigationOnClickListener { (parentActivity as MainActivity).toggleDrawer() }
        usePhotoScanner = false

        orderTabsAdapter = OrderTabsAdapter(childFragmentManager)
        vpDeliveryOrders.adapter = orderTabsAdapter
        tlDeliveryOrders.setupWithViewPager(vpDeliveryOrders)
        // Tabs exist only after setupWithViewPager, and indices 0 to 2 match the adapter positions
        // for free, taken and finished.
        val tabFree = tlDeliveryOrders.getTabAt(0)
        val tabTaken = tlDeliveryOrders.getTabAt(1)
        val tabFinished = tlDeliveryOrders.getTabAt(2)

        val nameTabFree = getString(R.string.delivery_orders_tab_free)
        val imgTabFree = getTabViewWithBadge(nameTabFree, R.drawable.tab_notification_free_deliveries)
        val nameTabTaken = getString(R.string.delivery_orders_tab_taken)
        val imgTabTaken = getTabViewWithBadge(nameTabTaken, R.drawable.tab_notification_deliveries)

        val nameTabFinished = getString(R.string.delivery_orders_tab_closed)
        val imgTabFinished = getTabViewWithBadge(nameTabFinished, R.drawable.tab_notification_deliveries)

        tabFree?.customView = imgTabFree
        tabFreeBadge = imgTabFree.getBadgeTextView()
        tabTaken?.customView = imgTabTaken
        tabTakenBadge = imgTabTaken.getBadgeTextView()
        tabFinished?.customView = imgTabFinished
        tabFinishedBadge = imgTabFinished.getBadgeTextView()

        // Must be set before updateContent, because loadDataFromServerInternal returns at once
        // while this flag is false.
        isCanUpdateData = true
        checkViewFilterMenuItem()
        updateContent()

        // A saved filter is restored only when it is marked to apply on open; the setter then
        // updates the filter icon.
        if (Settings.DELIVERY_DOCS_FILTER != null && Settings.DELIVERY_DOCS_FILTER.isApplyOnOpen) {
            currentFilter = Settings.DELIVERY_DOCS_FILTER
        }

        // Removing earlier observers keeps a recreated view from adding a second observer and
        // handling each state twice.
        dataLoadingState.removeObservers(this)
        dataLoadingState.observe(this) {
            onLoadingStateChanged(it)
        }
        initTimer()
    }

    /**
     * Stops periodic refreshes while paused; onResume starts a load whose end calls initTimer
     * again.
     */
    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }

    /**
     * A cancelled Timer cannot be rescheduled, so a new one is created each time. With
     * DELAY_DELIVERIES_UPDATE set to 30, the first tick comes after 30000 ms and then every 30000
     * ms. Ticks run on the timer thread and only launch work on the main scope.
     */
    private fun initTimer() {
        if(timer != null) {
            timer?.cancel()
            timer = null
        }
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                updateContent()
            }
        }, Settings.DELAY_DELIVERIES_UPDATE * 1000L, Settings.DELAY_DELIVERIES_UPDATE * 1000L)
    }

    /**
     * Always asks for the stacked load (isLoadFromStack = true), so routine refreshes show no
     * success toast or license error.
     */
    override fun updateContent() {
        launch {
            loadDataFromServer(true)
        }
    }

    /**
     * Guards against overlapping loads: a caller that finds the lock held returns at once instead
     * of waiting, so a timer tick during a running load is dropped.
     */
    private val mutex = Mutex()
    suspend fun loadDataFromServer(isLoadFromStack: Boolean) {
        if (mutex.isLocked) return
        mutex.withLock {
            loadDataFromServerInternal(isLoadFromStack)
        }
    }

    /**
     * Posts Loading, clears isCanUpdateData and cancels the timer so no other load starts
     * meanwhile. Every outcome (license problem, failed load, success or exception) sets
     * isCanUpdateData back to true and posts a Loaded or Failed state. It returns without posting
     * anything when updates are blocked or the demo database is in use.
     */
    suspend fun loadDataFromServerInternal(isLoadFromStack: Boolean) {
        if (!isCanUpdateData || Settings.USE_DEMO_DB) return
        LogManager.writeLogIfNeed(LogTag.APP, "loadDataFromServerInternal() isLoadFromStack=$isLoadFromStack")
        dataLoadingState.postValue(UpdateState.Loading)
        isCanUpdateData = false
        timer?.cancel()
        try {
            licenseState = interactor.checkDeliveryDevice()
            if (licenseState != DMEnums.GUIDState.OK) {
                isCanUpdateData = true
                if (licenseState == DMEnums.GUIDState.ERROR) {
                    serverIsNotAvailable = true
                }
                dataLoadingState.postValue(UpdateState.Failed(Failure.Deliveries.LoadFromServer.License, isLoadFromStack))
            } else {
                // -1 is passed when there is no current user or it has no server ID.
                val userId = Core.currentUser?.serverID ?: -1
                // The flag picks the source: loadDeviceDeliveryDocs with the user id, or
                // loadDeviceDeliveryDocsDirectly without it.
                val result = if (isLoadFromStack) {
                    interactor.loadDeviceDeliveryDocs(userId)
                } else {
                    interactor.loadDeviceDeliveryDocsDirectly()
                }
                // Comparing with true treats both false and null as a failed load.
                if (result == true) {
                    dataLoadingState.postValue(UpdateState.Loaded(isLoadFromStack))
                    serverIsNotAvailable = false
                    isCanUpdateData = true
                    // Server settings are fetched only after the documents loaded successfully.
                    updateSettingsFromServer()
                } else {
                    serverIsNotAvailable = true
                    dataLoadingState.postValue(UpdateState.Failed(Failure.Deliveries.LoadFromServer.Error, isLoadFromStack))
                    isCanUpdateData = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dataLoadingState.postValue(UpdateState.Failed(Failure.Deliveries.LoadFromServer.Unknown, isLoadFromStack))
            isCanUpdateData = true
        }
        // Reached on success, on failure and after an exception, so periodic updates resume
        // whatever the outcome while the fragment is resumed.
        if (isResumed) initTimer()
    }

    /**
     * Runs the settings use case on the IO dispatcher; Right holds whether new settings arrived
     * and Left holds a failure. UI messages are launched as main-thread children, and withContext
     * waits for them before returning.
     */
    private suspend fun updateSettingsFromServer() {
        withContext(Dispatchers.IO) {
            val result = getDeviceSettingsFromServerUseCase.run(null)
            if (result is Either.Right) {
                val isReceivedNewSettings = result.b
                launch(Dispatchers.Main) {
                    if (isReceivedNewSettings) {
                        Utils.showSnackbar(getString(R.string.settings_was_updated_from_server))
                    }
                }
            }
            if (result is Either.Left) {
                // The failure is turned into readable text once and used both for the web service
                // exception log and for the error shown.
                val errorText = FailureHandler.toMessage(context, result.a)
                ExceptionModel.logException(DMEnums.ExceptionSource.WEBSERVICE, errorText)
                launch(Dispatchers.Main) {
                    Utils.showError(errorText)
                }
            }
            result
        }
    }


    /**
     * Shows feedback only where useful. A Loaded state toasts only after a direct load, a license
     * failure shows an error only after a direct load, a web service error is shown always, and
     * Unknown, Idle and Loading are ignored. For example, a timer tick (isFromStack true) that
     * fails the license check shows nothing.
     */
    private fun onLoadingStateChanged(updateState: UpdateState) {
        when (updateState) {
            is UpdateState.Loaded -> {
                if(!updateState.isFromStack){
                    Utils.showToastAsync(getString(R.string.state_orders_list_updated))
                }
            }
            is UpdateState.Failed -> {
                when (updateState.failure) {
                    is Failure.Deliveries.LoadFromServer.License ->
                        if(!updateState.isFromStack) {
                            Utils.showError(
                                getString(R.string.res_error),
                                getString(R.string.error_load_deliveries_license_error)
                            )
                        }
                    is Failure.Deliveries.LoadFromServer.Error ->
                        Utils.showError(
                            getString(R.string.res_error),
                            getString(R.string.error_load_deliveries_web_service_error)
                        )
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * The chosen filter is saved and written to Settings so it can be restored on the next open,
     * then only the selected tab's fragment is refreshed. Errors while building or showing the
     * dialog are printed and otherwise ignored.
     */
    private fun showFilterDialog() {
        try {
            val filterDialog = DMFilterDialog.newInstance(getFilterFields(), currentFilter)
            filterDialog.setOnFilterListener { filter ->
                Settings.DELIVERY_DOCS_FILTER = filter
                Settings.writeSettings()
                currentFilter = filter
                val fr = orderTabsAdapter.getItem(tlDeliveryOrders.selectedTabPosition)
                if (fr is DMBaseFragment) {
                    fr.updateContent()
                }
            }
            filterDialog.show(fragmentManager, "FILTER_DIALOG")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The icon is activated while the filter has a non-empty value. If the toolbar menu is not
     * ready yet, no view is found and nothing changes.
     */
    private fun checkViewFilterMenuItem() {
        try {
            val menuItemView = initViewFilterMenuItem()
            menuItemView?.findViewById<ImageView>(R.id.ivDocsFilter)?.isActivated = !Utils.nullOrEmpty(currentFilter?.value)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Also attaches the click listener that opens the filter dialog, each time it is called.
     * Returns null when the menu item or its action view is absent.
     */
    private fun initViewFilterMenuItem(): View? {
        var view: View? = null
        try {
            val menuItem = parentActivity.toolbar.menu.findItem(R.id.deliveries_toolbar_filter)
            if (menuItem != null) {
                val actionView = menuItem.actionView
                if (actionView != null) {
                    actionView.findViewById<ImageView>(R.id.ivDocsFilter).setOnClickListener {
                        showFilterDialog()
                    }
                    view = actionView
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return view
    }

    /**
     * Activity results go to the fragment of the selected tab only.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(orderTabsAdapter.getItem(tlDeliveryOrders.selectedTabPosition) != null) {
            val fr = orderTabsAdapter.getItem(tlDeliveryOrders.selectedTabPosition)
            fr?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * On the free tab the back press result comes from hideMultiChoice; other tabs use the default
     * handling.
     */
    override fun onBackPressed(): Boolean {
        if (orderTabsAdapter.getItem(tlDeliveryOrders.selectedTabPosition)  is FragmentDeliveriesListFree) {
            val fr = orderTabsAdapter.getItem(tlDeliveryOrders.selectedTabPosition) as FragmentDeliveriesListFree
            return fr.hideMultiChoice()
        } else {
            return super.onBackPressed()
        }
    }

    /**
     * Scans are ignored on the finished tab. Otherwise the lookup runs in a coroutine, and the
     * sentinel -1 means the barcode matched nothing or the lookup failed.
     */
    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs) {
        try {
            if (orderTabsAdapter.getItem(tlDeliveryOrders.selectedTabPosition)  is FragmentDeliveriesListFinished) {
                return
            }
            launch {
                val deliveryId = onBarcodeScanned(barcodeArgs.barcode)
                if (deliveryId != -1) {
                    ActivityDeliveryOrder.open(parentActivity, deliveryId, mode)
                } else {
                    Utils.showSnackbar(String.format(getString(R.string.delivery_state_delivery_delivery_not_found_by_bc), barcodeArgs.barcode))
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Counts are queried on the IO dispatcher and written to the views on the main thread once
     * withContext returns; the free badge is not touched here.
     */
    suspend fun updateBadges() {
        withContext(Dispatchers.IO) {
            updateBadgesCoroutine()
        }
        setValueBadgeTakenDeliveries(qtyTaken)
        setValueBadgeFinishedDeliveries(qtyUnloaded)
    }

    /**
     * Each resume starts a load, which later restarts the timer, and refreshes the taken and
     * finished badges.
     */
    override fun onResume() {
        super.onResume()
        updateContent()
        launch {
            updateBadges()
        }
    }

    /**
     * Shows a spinner dialog with an optional button, registered under the given tag.
     */
    private fun showWaiting(title: String?, message: String?, buttonText: String?, tag: String?) {
        showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(title, message, buttonText), tag)
    }

    /**
     * Written by the barcode lookup before ActivityDeliveryOrder.open reads it: USUALL for an
     * already taken delivery, TO_TAKEN otherwise, including when no local record is found.
     */
    private var mode: DMEnums.DeliveryViewMode = DMEnums.DeliveryViewMode.USUALL

    /**
     * Shows the waiting dialog on the caller's thread, then resolves the barcode to a server id on
     * the IO dispatcher; any exception yields -1.
     */
    private suspend fun onBarcodeScanned(barcode: String): Int {
        showWaiting(null, getString(R.string.delivery_state_delivery_on_barcode_scan), getString(R.string.res_cancel), "OnBarcodeScanned")
        return withContext(Dispatchers.IO) {
            try {
                val deliveryId = interactor.getServerIdByBarcode(barcode)
                if (deliveryId != -1) {
                    val delivery = interactor.getDeliveryByServerId(deliveryId)
                    mode = if (delivery != null && delivery.isTaken) DMEnums.DeliveryViewMode.USUALL else DMEnums.DeliveryViewMode.TO_TAKEN
                    deliveryId
                } else -1
            } catch (ex: Exception) {
                ex.printStackTrace()
                -1
            }
        }
    }

    /**
     * A positive count shows the badge with its number, for example 3 shows "3", while 0 or a
     * negative value hides it. Calls made before onViewCreated assigns the badge views fail with
     * an uninitialized property exception, which is caught here.
     */
    fun setValueBadgeFreeDeliveries(qty: Int) {
        try {
            if (qty > 0) {
                tabFreeBadge.visibility = View.VISIBLE
                tabFreeBadge.text = qty.toString()
            } else {
                tabFreeBadge.visibility = View.GONE
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setValueBadgeTakenDeliveries(qty: Int) {
        try {
            if (qty > 0) {
                tabTakenBadge.visibility = View.VISIBLE
                tabTakenBadge.text = qty.toString()
            } else {
                tabTakenBadge.visibility = View.GONE
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setValueBadgeFinishedDeliveries(qty: Int) {
        try {
            if (qty > 0) {
                tabFinishedBadge.visibility = View.VISIBLE
                tabFinishedBadge.text = qty.toString()
            } else {
                tabFinishedBadge.visibility = View.GONE
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Inflates the custom tab layout without a parent and sets the badge background, which differs
     * for the free tab.
     */
    private fun getTabViewWithBadge(title: String, backResId: Int): View {
        val tabItem = LayoutInflater.from(parentActivity).inflate(R.layout.custom_tab_layout_item, null)
        val tvBadge = tabItem.findViewById<TextView>(R.id.tvCustomDeliveryTabBadge)
        tvBadge.setBackgroundResource(backResId)
        val tvTitle = tabItem.findViewById<TextView>(R.id.tvCustomDeliveryTabTitle)
        tvTitle.text = title
        return tabItem
    }

    private fun View.getBadgeTextView(): TextView {
        return findViewById(R.id.tvCustomDeliveryTabBadge)
    }

    /**
     * Same tab layout as getTabViewWithBadge but keeps the badge's default background.
     */
    fun getTabView(title: String): View {
        val tabItem = LayoutInflater.from(parentActivity).inflate(R.layout.custom_tab_layout_item, null)
        val tvTitle = tabItem.findViewById<TextView>(R.id.tvCustomDeliveryTabTitle)
        tvTitle.text = title
        return tabItem
    }

    /**
     * Each entry pairs a database column name with its display label; the chosen column is
     * inserted directly into the badge count query.
     */
    private fun getFilterFields(): ArrayList<BaseFilter> {
        val filterFields = ArrayList<BaseFilter>()
        filterFields.add(BaseFilter("Number", "Номер"))
        filterFields.add(BaseFilter("Barcode", "Штрихкод"))
        filterFields.add(BaseFilter("ClientName", "Клиент"))
        filterFields.add(BaseFilter("Address", "Адрес"))
        filterFields.add(BaseFilter("Comment", "Комментарий"))
        return filterFields
    }

    /**
     * Builds an optional LIKE clause from the filter and counts taken documents (IsUnloaded = 0)
     * and finished ones (IsUnloaded = 1). For column Address and value O'Neil, the fragment is "
     * AND Address like '%O''Neil%' ". On an exception the counts keep their previous values, and
     * the return value is always null.
     */
    private fun updateBadgesCoroutine(): Boolean? {
        try {
            var filterQueryPart: String? = null
            if (currentFilter != null && !Utils.nullOrEmpty(currentFilter?.value)) {
                // single quotes in the user's filter value are escaped for the SQL literal
                filterQueryPart = " AND " + currentFilter?.column + " like '%" + currentFilter?.value?.replace("'", "''") + "%' "
            }
            // Taken
            qtyTaken = SQLQuery.getQtyTakenDeliveryDocs(" AND IsUnloaded = 0 " + (filterQueryPart ?: ""))
            // Unloaded
            qtyUnloaded = SQLQuery.getQtyFinishedDeliveryDocs(" AND IsUnloaded = 1 " + (filterQueryPart ?: ""))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * The filter item opens the dialog and reports false; any other item goes to the toolbar
     * listener of the selected tab's fragment, if it has one.
     */
    private var onMenuItemClickListener: Toolbar.OnMenuItemClickListener =
        Toolbar.OnMenuItemClickListener { item ->
            var result = false
            if (item.itemId == R.id.deliveries_toolbar_filter) {
                showFilterDialog()
            } else if ((orderTabsAdapter.getItem(tlDeliveryOrders.selectedTabPosition) as DMBaseFragment).getToolbarOnMenuItemClickListener() !=
                null) {
                result = (orderTabsAdapter.getItem(tlDeliveryOrders.selectedTabPosition) as DMBaseFragment)
                    .getToolbarOnMenuItemClickListener().onMenuItemClick(item)
            }
            return@OnMenuItemClickListener result
        }

    /**
     * Caches the three child fragments in the outer fragment's fields so that badges, barcode
     * scans and back presses can reach them by tab position.
     */
    inner class OrderTabsAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val tabs: Array<String> = arrayOf(
            getString(R.string.delivery_orders_tab_free),
            getString(R.string.delivery_orders_tab_taken),
            getString(R.string.delivery_orders_tab_closed))

        /**
         * Creates each child on first request. Positions 0 and 1 set the back-reference on every
         * call, position 2 only when it is created, and any other position returns null.
         */
        override fun getItem(position: Int): Fragment? {
            return when (position) {
                0 -> {
                    if (fragmentDeliveriesListFree == null) {
                        fragmentDeliveriesListFree = FragmentDeliveriesListFree()
                    }
                    fragmentDeliveriesListFree?.apply {
                        parentDeliveryFragment = this@FragmentDeliveries
                    }
                }
                1 -> {
                    if (fragmentDeliveriesListTaken == null) {
                        fragmentDeliveriesListTaken = FragmentDeliveriesListTaken()
                    }
                    fragmentDeliveriesListTaken?.apply {
                        parentDeliveryFragment = this@FragmentDeliveries
                    }
                }
                2 -> {
                    if (fragmentDeliveriesListFinished == null) {
                        fragmentDeliveriesListFinished = FragmentDeliveriesListFinished().apply {
                            parentDeliveryFragment = this@FragmentDeliveries
                        }
                    }
                    fragmentDeliveriesListFinished
                }
                else -> null
            }
        }

        /**
         * FragmentPagerAdapter may reuse a fragment the FragmentManager restored instead of
         * calling getItem, so the cached field is replaced with the instance actually shown; the
         * safe cast stores null if the type does not match.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            when (position) {
                0 -> fragmentDeliveriesListFree = fragment as? FragmentDeliveriesListFree
                1 -> fragmentDeliveriesListTaken = fragment as? FragmentDeliveriesListTaken
                2 -> fragmentDeliveriesListFinished = fragment as? FragmentDeliveriesListFinished
            }
            return fragment
        }

        /**
         * Three pages, matching the three tab titles.
         */
        override fun getCount(): Int {
            return tabs.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabs[position]
        }
    }
}
