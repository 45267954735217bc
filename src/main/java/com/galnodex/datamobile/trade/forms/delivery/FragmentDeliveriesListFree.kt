/*
 * Shows the free deliveries, refunds and tasks that are neither unloaded nor taken. It reads them
 * from the device database using the parent FragmentDeliveries' filter and the user's sort
 * setting, and lets the user take the rows they check. Coroutines on the main dispatcher drive the
 * flow: updateContent launches updateLocalData, which loads rows on the IO dispatcher through
 * loadLocalDeliveries, stores them in listOfDeliveries and renders them with setContent. The
 * parent fragment is shared state: it supplies the filter, license state and server availability,
 * receives badge counts, and its dataLoadingState LiveData feeds onLoadingStateChanged, whose
 * Loaded state reloads the local list. Swipe refresh asks for confirmation and then starts a
 * server load in the parent, while the take button passes checked rows to takeSelectedDeliveries
 * and then reloads.
 */
package com.galnodex.datamobile.trade.forms.delivery

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.adapters.Recyclers.AdapterDocs
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Enums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.common.objects.Delivery
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund
import com.galnodex.datamobile.trade.common.objects.DeliveryTask
import com.galnodex.datamobile.trade.common.objects.DocItem
import com.galnodex.datamobile.trade.common.objects.DocItems
import com.galnodex.datamobile.trade.interactors.delivery.DeliveriesInteractor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own CoroutineScope: a launch here runs on the main dispatcher unless it is given
 * another one, and the SupervisorJob keeps one failed child from cancelling its siblings until
 * onDestroy cancels them all.
 */
class FragmentDeliveriesListFree : DMBaseFragment(), CoroutineScope {

    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    lateinit var adapter: AdapterDocs
    /**
     * Adapter position of the first completely visible row, saved by setContent and restored by
     * focusToLastPosition; it is a row index, not a pixel offset.
     */
    private var currentScrollYPosition = 0
    private var interactor = DeliveriesInteractor()

    /**
     * Not assigned in this class and checked for null wherever it is read, so without a parent the
     * filter, badge updates and license checks are skipped, and setContent shows the
     * server-unavailable text for an empty list.
     */
    var parentDeliveryFragment: FragmentDeliveries? = null
    /**
     * Rows behind the adapter; updateLocalData replaces this field with a new list instead of
     * filling the old one, and setContent passes the new list to the adapter. Row clicks index
     * into this field by adapter position.
     */
    var listOfDeliveries = mutableListOf<DocItem<*>>()
    /**
     * Replaced on each takeSelectedDeliveries call; the refund and task loops there iterate these
     * fields, which at that moment hold the lists passed in.
     */
    private var deliveriesToTake = ArrayList<Delivery>()
    private var deliveryRefundsToTake = ArrayList<DeliveryRefund>()
    private var tasksToTake = ArrayList<DeliveryTask>()

    /**
     * Флаг отсылки разрешения на загрузку документов из базы устройства
     */
    private var isCanUpdate = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setParentActivity(activity as DMBaseFragmentActivity)
        // retainInstance keeps this object, with its lists and saved scroll position, across
        // configuration changes, while onCreateView inflates a new view each time.
        retainInstance = true
        return inflater.inflate(R.layout.delivery_fragment_orders_current, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        usePhotoScanner = false

        // Builds the three lists on the main thread from checked rows, runs the take calls on the
        // IO dispatcher, and applies UI changes back on Main after withContext returns.
        requireView().findViewById<Button>(R.id.btnAcceptMultiDelivery).setOnClickListener {
            val deliveryList = ArrayList<Delivery>()
            val deliveryRefundsList = ArrayList<DeliveryRefund>()
            val tasksList = ArrayList<DeliveryTask>()
            try {
                // Items whose doc is none of the three types fall through the when and are not
                // sent.
                adapter.deliveries?.forEach { dioItem ->
                    if (dioItem.isChecked) {
                        when (val doc = dioItem.getDoc()) {
                            is Delivery -> deliveryList.add(doc)
                            is DeliveryRefund -> deliveryRefundsList.add(doc)
                            is DeliveryTask -> tasksList.add(doc)
                        }
                    }
                }
            } catch (e: Exception) {
            }
            launch {
                // Holds whatever takeSelectedDeliveries returns, which comes from the last take
                // call it made; true starts the track service below.
                val needToStartTrackService = withContext(Dispatchers.IO) {
                    takeSelectedDeliveries(deliveryList, deliveryRefundsList, tasksList)
                }
                // Selection mode ends before any result handling: checkboxes and the button are
                // hidden, then the list is either cleared or reloaded.
                adapter.chbxVisibility = View.GONE
                requireView().findViewById<Button>(R.id.btnAcceptMultiDelivery).visibility = GONE
                adapter.notifyDataSetChanged()

                // Лицензия недействительна: очищаем список
                if (parentDeliveryFragment?.licenseState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                    listOfDeliveries.clear()
                    setContent()
                } else {
                    // Reopens both guards so that updateLocalData's isCanUpdate check does not
                    // skip the updateContent call below.
                    isCanUpdate = true
                    parentDeliveryFragment?.canUpdateData = true
                    if (needToStartTrackService) {
                        App.getTrackService().init(requireContext()) // Включим сервис
                    }
                    updateContent()
                }
            }
        }

        // Оработчик изменения состояния загрузки
        parentDeliveryFragment?.dataLoadingState?.removeObservers(this)
        // Earlier observers for this owner are removed first, so a view recreated on the retained
        // instance keeps one observer instead of adding another lambda that would reload the list
        // again.
        parentDeliveryFragment?.dataLoadingState?.observe(this,
            Observer<FragmentDeliveries.UpdateState> { state -> onLoadingStateChanged(state) })

        // Обработчик обновления при свайпе
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlDeliveryOrders).setOnRefreshListener { onSwipeUpdate() }
        requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrders).layoutManager = LinearLayoutManager(parentActivity, RecyclerView.VERTICAL, false)
        // A new adapter is built on every view creation over the current listOfDeliveries; adapter
        // is lateinit, so hideMultiChoice and setContent must not run before this line.
        adapter = AdapterDocs(this, listOfDeliveries)
        requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrders).adapter = adapter

        // Обработчик выбора документа по нажатию
        adapter.setOnItemClickListener(AdapterDocs.OnRowClickListener { _, position ->
            val dioItem = listOfDeliveries[position]
            // Order matters: selection mode is checked first so that taps only toggle checkboxes,
            // then header rows are ignored before the doc is cast.
            if (adapter.chbxVisibility == VISIBLE) {
                // Не открываем документов в режиме выбора по чекбоксам
                return@OnRowClickListener
            }
            if (dioItem.typeListItem == DMEnums.TypeListItem.HEADER) {
                // Не открываем документ если выбрана строка заголовка
                return@OnRowClickListener
            }

            when (dioItem.docType) {
                // Each branch casts dioItem.doc to the class matching docType; refunds open by
                // innerID, deliveries and tasks by serverID, all in TO_TAKEN mode.
                DMEnums.DocType.DELIVERY -> ActivityDeliveryOrder.open(parentActivity, (dioItem.doc as Delivery).serverID, DMEnums.DeliveryViewMode.TO_TAKEN)
                DMEnums.DocType.DELIVERY_REFUND -> ActivityRefund.open(parentActivity, 0, (dioItem.doc as DeliveryRefund).innerID, DMEnums.DeliveryRefundViewMode.TO_TAKEN)
                DMEnums.DocType.DELIVERY_TASK -> ActivityTask.open(parentActivity, (dioItem.doc as DeliveryTask).serverID, DMEnums.DeliveryTaskViewMode.TO_TAKEN)
                else -> {
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The snackbar appears only for a successful result from the delivery screen whose
        // INTENT_DELIVERY_WAS_FINISHED extra is true; a null Intent or a false extra does nothing.
        if (requestCode == Core.ACTIVITY_FOR_RESULT_OPEN_DELIVERY) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return
                if (data.getBooleanExtra(Core.INTENT_DELIVERY_WAS_FINISHED, false)) {
                    Utils.showSnackbar(getString(R.string.delivery_state_delivery_was_finishing_success))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the device database each time the fragment comes back to the foreground,
        // for example after a document screen closes.
        updateContent()
    }

    override fun onDestroy() {
        // Cancels every coroutine launched in this scope, including pending reloads and takes,
        // before the fragment is destroyed.
        cancel()
        super.onDestroy()
    }

    private fun onLoadingStateChanged(state: FragmentDeliveries.UpdateState?) {
        // Loading turns the spinner on and Idle or Failed turn it off. Loaded reloads the local
        // list, and updateLocalData stops the spinner once the parent is no longer Loading. A null
        // state falls to else.
        when (state) {
            FragmentDeliveries.UpdateState.Idle -> { // Бездействие
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlDeliveryOrders).isRefreshing = false
            }
            is FragmentDeliveries.UpdateState.Loading -> { // Загрузка данных
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlDeliveryOrders).isRefreshing = true
            }
            is FragmentDeliveries.UpdateState.Loaded -> {  // Загружено без ошибок
                updateContent()
            }
            is FragmentDeliveries.UpdateState.Failed -> { // Загружена с ошибкой
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlDeliveryOrders).isRefreshing = false
            }
            else -> {}
        }
    }

    /**
     * Подтверждения обноления данных
     */
    private fun onSwipeUpdate() {
        // The spinner is switched off at once because the refresh starts only if the user
        // confirms; No just closes the dialog.
        if (isCanUpdateData()) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srlDeliveryOrders).isRefreshing = false
            val updateDialog = DMYesNoDialog.newInstance(null, getString(R.string.dialog_update_delivery_orders_list))
            updateDialog.setPositiveButtonClick { _, _ -> loadDataFromServerDirectly() }
            updateDialog.setNegativeButtonClick { _, _ -> }
            updateDialog.show(parentActivity.supportFragmentManager, "DialogUpdateDeliveriesFromServer")
        }
    }

    /**
     * Старт загрузки данных от сервера напрямую
     * Контролируется через слушателя задач dataLoadingState
     */
    private fun loadDataFromServerDirectly() {
        // Runs on IO without waiting or touching the view; progress reaches this fragment only
        // through dataLoadingState.
        launch(Dispatchers.IO) {
            parentDeliveryFragment?.loadDataFromServer(false)
        }
    }

    /**
     * Загрузка заказов для текущего активного пользователя из локальной базы данных устройства
     */
    private suspend fun updateLocalData() {
        // The guard stops overlapping reloads: a call made while another is between this line and
        // its reset returns at once, so onResume and a Loaded state arriving together query the
        // database only once.
        if(!isCanUpdate) return
        isCanUpdate = false
        // The spinner is shown and the state text hidden before loading; setContent later decides
        // whether the text returns.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srlDeliveryOrders).isRefreshing = true
        requireView().findViewById<TextView>(R.id.tvDeliveryOrdersState).visibility = GONE
        try {
            // The query runs on IO, so the main thread stays free while rows are read.
            val items: DocItems = loadLocalDeliveries()
            App.getTrackService().init(requireContext()) // Включим сервис
            // Лицензия недействительна: очищаем список
            if (parentDeliveryFragment?.licenseState == DMEnums.GUIDState.ERROR_NOT_VALID_DELETE_ALL) {
                listOfDeliveries.clear()
                setContent()
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlDeliveryOrders).isRefreshing = false
                return
            }

                listOfDeliveries = items.list
            // Устанавливаем счетчик бэйджа
            if (parentDeliveryFragment == null || parentDeliveryFragment?.licenseState == DMEnums.GUIDState.ERROR) {
                // Ошибка лицензии: обнуляем счетчик
                parentDeliveryFragment?.setValueBadgeFreeDeliveries(0)
            } else {
                // всё ок
                parentDeliveryFragment?.setValueBadgeFreeDeliveries(items.qty)
                parentDeliveryFragment?.updateBadges()
            }

        } catch (e: Exception) {
            // A failed load reopens the guard and stops the spinner, and the previous list stays
            // on screen; view?. skips the spinner if the view is already gone.
            e.printStackTrace()
            isCanUpdate = true
            view?.findViewById<SwipeRefreshLayout>(R.id.srlDeliveryOrders)?.isRefreshing = false
            return
        }

        try {
            isCanUpdate = true
            // The spinner stays on while the parent's server load is still Loading, so
            // onLoadingStateChanged sets its final state.
            if (parentDeliveryFragment?.dataLoadingState?.value != FragmentDeliveries.UpdateState.Loading) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.srlDeliveryOrders).isRefreshing = false
            }
            requireView().findViewById<ProgressBar>(R.id.pgDeliveryOrdersState).visibility = GONE
            setContent()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun updateContent() {
        // With no dispatcher given, this runs on the scope's main dispatcher, so updateLocalData
        // works with views on Main and only its query moves to IO.
        launch() {
            updateLocalData()
        }
    }

    override fun setContent() {
        try {
            /*Запоминаем текущую позицию скрола списка*/
            val layoutManager = requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrders).layoutManager
            if (layoutManager != null) {
                // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible;
                // focusToLastPosition then skips scrolling.
                currentScrollYPosition = (layoutManager as LinearLayoutManager)
                    .findFirstCompletelyVisibleItemPosition()
            }
            // A non-empty list still hides behind the message when serverIsNotAvailable is true;
            // that case shows the server error text.
            val needAlertMessage = listOfDeliveries.isEmpty() ||
                    parentDeliveryFragment?.serverIsNotAvailable == true
            if (needAlertMessage) {
                requireView().findViewById<TextView>(R.id.tvDeliveryOrdersState).visibility = VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrders).visibility = GONE
                // The empty-list text needs a parent that reports the server available; an empty
                // list with no parent gets the server error text.
                if (parentDeliveryFragment != null &&
                    !parentDeliveryFragment!!.serverIsNotAvailable) {
                    requireView().findViewById<TextView>(R.id.tvDeliveryOrdersState).text =
                        (getString(R.string.res_state_free_deliveries_is_empty))
                } else {
                    requireView().findViewById<TextView>(R.id.tvDeliveryOrdersState).text =
                        (getString(R.string.res_error_server_not_aviable))
                }
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrders).visibility = VISIBLE
                requireView().findViewById<TextView>(R.id.tvDeliveryOrdersState).visibility = GONE
                // Обновляем списочное представление
                adapter.updateList(requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrders), listOfDeliveries)
                // Runs after updateList, so the saved position is applied to the new rows.
                focusToLastPosition()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Utils.showError(getString(R.string.res_error_set_content), e.message)
        }

    }

    /*Восстановление позиции фокуса списка*/
    private fun focusToLastPosition() {
        try {
            // Clamps to the new list: a saved position of 12 with 5 rows gives max 4, so the list
            // scrolls to row 4.
            val max = listOfDeliveries.size - 1
            if (currentScrollYPosition > max) currentScrollYPosition = max
            if (currentScrollYPosition >= 0) {
                requireView().findViewById<RecyclerView>(R.id.rvDeliveryOrders)
                    .layoutManager?.scrollToPosition(currentScrollYPosition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideMultiChoice(): Boolean {
        // If the adapter left selection mode, the list is reloaded and back is consumed with true;
        // otherwise the result comes from the base onBackPressed.
        return if (adapter.hideMultiChoice()) {
            updateContent()
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun showListItemMenu(mView: View, position: Int) {
        // Shows the row menu right-aligned at the tapped view; position is not read here.
        val popup = PopupMenu(parentActivity, mView)
        popup.inflate(R.menu.popup_row_order_in_list)
        popup.gravity = Gravity.RIGHT
        popup.show()
    }

    // Берем отмеченные заказы
    internal suspend fun takeSelectedDeliveries(
        deliveryList: ArrayList<Delivery>,
        deliveryRefundList: ArrayList<DeliveryRefund>,
        taskList: ArrayList<DeliveryTask>
    )
            : Boolean {

        // запоминаем списки документов, которые нужно взять
        deliveriesToTake = deliveryList
        deliveryRefundsToTake = deliveryRefundList
        tasksToTake = taskList
        // Берем заказы из списка на доставку у пользователя...
        var isTaken = false
        // Before each take, the parent's licenseState gets a fresh checkDeliveryDevice result.
        // isTaken is overwritten by every take, so the return value comes from the last item
        // processed: deliveries returning true then false give false, and no items at all give
        // false.
        for (delivery in deliveryList) {
            parentDeliveryFragment?.licenseState = interactor.checkDeliveryDevice()
            isTaken = interactor.takeDelivery(delivery)
        }
        // Берем заказы из списка на возврат у пользователя...
        for (deliveryRefund in deliveryRefundsToTake) {
            parentDeliveryFragment?.licenseState = interactor.checkDeliveryDevice()
            isTaken = interactor.takeDeliveryRefund(deliveryRefund)
        }
        for (task in tasksToTake) {
            // A task is looked up again by serverID. If that lookup returns null, the task is
            // skipped and isTaken keeps its previous value.
            var isTaskTaken: Boolean? = true
            parentDeliveryFragment?.licenseState = interactor.checkDeliveryDevice()
            val deliveryTask = interactor.getDeliveryTaskByServerId(task.serverID)
            if (deliveryTask != null) {
                isTaskTaken = interactor.takeTaskDelivery(deliveryTask)
            }
            // isTaskTaken starts as true, so only a non-true takeTaskDelivery result prevents
            // setDeliveryTaskIsTaken; a null from setDeliveryTaskIsTaken counts as false.
            if (isTaskTaken == true && deliveryTask != null) {
                isTaken = interactor.setDeliveryTaskIsTaken(deliveryTask) ?: false
            }
        }
        return isTaken
    }

    /**
     * Список документов из базы данных устройства с сортировкой в соответствии с настройками пользователя
     */
    private suspend fun loadLocalDeliveries(): DocItems = withContext(Dispatchers.IO) {
        // условие отбора с учетом текущего фильтра
        var whereSql = "IFNULL(IsUnloaded, 0) = 0 AND IFNULL(IsTaken, 0) = 0 "
        val currentFilter = parentDeliveryFragment?.currentFilter
        if (currentFilter != null) {
            // одинарные кавычки экранируются, чтобы значение не нарушало SQL-выражение
            whereSql += " AND " + currentFilter.column + " LIKE '%" + currentFilter.value.toString().replace("'", "''")
            // Example: column Name with value O'Neil adds AND Name LIKE '%O''Neil%' after the base
            // condition, which keeps only rows that are neither unloaded nor taken.
            whereSql += "%' "
        }
        // сортировка
        val orderSql: String = (if (Settings.DELIVERIES_ORDER_BY === Enums.DeliveriesOrderBy.PRIORITY) "Priority DESC" else "DateFrom")

        // Date is always the first sort key and the setting picks only the second: ORDER BY Date,
        // Priority DESC for PRIORITY, otherwise ORDER BY Date, DateFrom. === compares enum
        // constants by identity, which for enums matches ==.
        return@withContext interactor.getDocItemsForCurrentUserFull(DMEnums.DocMode.DELIVERY, whereSql, "ORDER BY Date, $orderSql", Settings.TYPE_OF_SALE)
    }

}
