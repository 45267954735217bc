/*
 * Backs an admin screen of delivery settings. It republishes values read from `Settings` and
 * `Core` through LiveData fields, and it turns each click or switch change into a string key
 * posted on `dialogManagerEvent` for the observing view to act on. `getData` loads the pay-status
 * and doc-status lists through the interactor and resolves the selected entries by server ID.
 * `refreshItems` then republishes everything, so status names only appear after both calls, in
 * that order.
 */
package com.galnodex.datamobile.trade.viewmodels.admin

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.interactors.admin.AdminDeliverySettingsInteractor
import com.galnodex.dmcashbox.helpers.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class AdminFragmentDeliverySettingsViewModel : ViewModel(), CoroutineScope {

    /**
     * Work in this scope runs on the IO dispatcher, and the `SupervisorJob` keeps a failing child
     * coroutine from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()

    private val interactor = AdminDeliverySettingsInteractor()
    /**
     * Carries only keys such as "DIALOG_SELECT_TYPE_OF_SALE"; the handlers below change no setting
     * themselves.
     */
    var dialogManagerEvent = SingleLiveEvent<String>()

    /**
     * Filled only by `getData`, with the default pay status at index 0 ahead of the interactor's
     * entries.
     */
    internal var listPayStatuses = ArrayList<PayStatus>()
    /**
     * Points at an element of `listPayStatuses` once `getData` finds a matching server ID; until
     * then it is null and the screen shows the "Нет" fallback.
     */
    internal var currentPayStatusWithoutPay: PayStatus? = null
    internal var currentPayStatusAfterSuccessPay: PayStatus? = null

    /**
     * Built the same way as `listPayStatuses`, with the default doc status first.
     */
    internal var listDocStatuses = ArrayList<DocStatus>()
    internal var currentFinishDocStatus: DocStatus? = null

    var isAdmin = MutableLiveData<Boolean>()
    var settingsDeliveryDelayInterval = MutableLiveData<String>()
    var settingsDeliveryChangeDocStatus = MutableLiveData<String>()
    var settingsDeliveryPayStatusWithoutPay = MutableLiveData<String>()
    var settingsDeliveryNavigationService = MutableLiveData<String>()
    var settingsDeliveryTypeOfSale = MutableLiveData<String>()
    var settingsDeliveryChangePayStatusAfterSuccessPay = MutableLiveData<String>()
    var settingsDeliveryOrderBy = MutableLiveData<String>()
    var settingsDeliveryCanOpenArtCardInDoc = MutableLiveData<Boolean>()
    var settingsDeliveryCanChangeOwner = MutableLiveData<Boolean>()
    var settingsDeliveryCanCancelItems = MutableLiveData<Boolean>()
    var settingsDeliveryAcceptMarkedArtWithoutKm = MutableLiveData<Boolean>()

    /**
     * Runs before `getData` can have filled the lists, so the three status fields always start as
     * "Нет" here; `postValue` delivers the values to observers later on the main thread.
     */
    init {
        isAdmin.postValue(Core.currentAdminUser?.isAdmin)
        settingsDeliveryDelayInterval.postValue(Settings.DELAY_DELIVERIES_UPDATE.toString())
        settingsDeliveryChangeDocStatus.postValue(currentFinishDocStatus?.value ?: "Нет")
        settingsDeliveryPayStatusWithoutPay.postValue(currentPayStatusWithoutPay?.value ?: "Нет")
        settingsDeliveryNavigationService.postValue(Settings.DELIVERY_NAVIGATION_SERVICE.toTitleString(Core.context))
        settingsDeliveryTypeOfSale.postValue(Settings.TYPE_OF_SALE.toTitleString(Core.context))
        settingsDeliveryChangePayStatusAfterSuccessPay.postValue(currentPayStatusAfterSuccessPay?.value
                ?: "Нет")
        settingsDeliveryOrderBy.postValue(Settings.DELIVERIES_ORDER_BY.toTitleString(Core.context))
        settingsDeliveryCanOpenArtCardInDoc.postValue(Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC)
        settingsDeliveryCanChangeOwner.postValue(Settings.DELIVERY_CAN_CHANGE_OWNER_DOC)
        settingsDeliveryCanCancelItems.postValue(Settings.DELIVERY_CAN_CANCEL_POSITIONS)
        settingsDeliveryAcceptMarkedArtWithoutKm.postValue(Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM)
    }

    fun onDelayIntervalClick() {
        dialogManagerEvent.postValue("DIALOG_EDIT_DELAY_INTERVAL")
    }

    fun onChangeDocStatusClick() {
        dialogManagerEvent.postValue("DIALOG_SELECT_ORDER_STATUS")
    }

    fun onChangePayStatusWithoutPayClick() {
        dialogManagerEvent.postValue("DIALOG_SELECT_PAY_STATUS_WITHOUT_PAY")
    }

    fun onChangeTypeOfSaleClick() {
        dialogManagerEvent.postValue("DIALOG_SELECT_TYPE_OF_SALE")
    }

    fun onNavigationServiceClick() {
        dialogManagerEvent.postValue("DIALOG_SELECT_NAVIGATION_SERVICE")
    }

    fun onChangePayStatusAfterSuccessPayClick() {
        dialogManagerEvent.postValue("DIALOG_SELECT_PAY_STATUS_AFTER_SUCCESS_PAY")
    }

    fun onDeliveryOrderByClick() {
        dialogManagerEvent.postValue("DIALOG_SELECT_DELIVERIES_ORDER_BY")
    }

    /**
     * Posts only a key, not the switch's new state, so the observer must read or flip the setting
     * itself.
     */
    fun onDeliveryCanOpenArtCardInDocChanged() {
        dialogManagerEvent.postValue("SWITCH_DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC")
    }

    fun onDeliveryCanChangeOwnerChanged() {
        dialogManagerEvent.postValue("SWITCH_DELIVERY_CAN_CHANGE_OWNER_DOC")
    }

    fun onDeliveryCanCancelItemsChanged() {
        dialogManagerEvent.postValue("SWITCH_DELIVERY_CAN_CANCEL_POSITIONS")
    }

    fun onDeliveryAcceptMarkedArtWithoutKmChanged() {
        dialogManagerEvent.postValue("SWITCH_DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM")
    }


    /**
     * Repeats the `init` postings except `isAdmin`. Call it after `getData` or after a dialog
     * changes `Settings`, or the status fields keep their earlier text.
     */
    internal fun refreshItems() {
        settingsDeliveryDelayInterval.postValue(Settings.DELAY_DELIVERIES_UPDATE.toString())
        settingsDeliveryChangeDocStatus.postValue(currentFinishDocStatus?.value ?: "Нет")
        settingsDeliveryPayStatusWithoutPay.postValue(currentPayStatusWithoutPay?.value ?: "Нет")
        settingsDeliveryNavigationService.postValue(Settings.DELIVERY_NAVIGATION_SERVICE.toTitleString(Core.context))
        settingsDeliveryTypeOfSale.postValue(Settings.TYPE_OF_SALE.toTitleString(Core.context))
        settingsDeliveryChangePayStatusAfterSuccessPay.postValue(currentPayStatusAfterSuccessPay?.value
                ?: "Нет")
        settingsDeliveryOrderBy.postValue(Settings.DELIVERIES_ORDER_BY.toTitleString(Core.context))
        settingsDeliveryCanOpenArtCardInDoc.postValue(Settings.DELIVERY_CAN_OPEN_ART_CARD_FROM_DOC)
        settingsDeliveryCanChangeOwner.postValue(Settings.DELIVERY_CAN_CHANGE_OWNER_DOC)
        settingsDeliveryCanCancelItems.postValue(Settings.DELIVERY_CAN_CANCEL_POSITIONS)
        settingsDeliveryAcceptMarkedArtWithoutKm.postValue(Settings.DELIVERY_ACCEPT_MARKED_ART_WITHOUT_KM)
    }

    /**
     * Returns true when both lists were loaded and false on any exception, whose stack trace is
     * printed; callers decide whether to call `refreshItems`.
     */
    internal suspend fun getData(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // Both lists are fetched before either is cleared, so if a fetch throws, the
                // previous contents and selections stay as they were.
                val payStatuses = interactor.payStatusList
                val docStatuses = interactor.docStatusList
                listPayStatuses.clear()
                listDocStatuses.clear()

                // Because the default entries take part in the ID matching below, a stored server
                // ID equal to a default's `serverID` selects that default.
                listPayStatuses.add(PayStatus.defaultPayStatus)
                listPayStatuses.addAll(payStatuses)
                listDocStatuses.add(DocStatus.defaultDocStatus)
                listDocStatuses.addAll(docStatuses)
                // There is no break, since each entry is checked against both settings; a later
                // match overwrites an earlier one. With no match, the current field keeps its
                // earlier value and is not reset to null.
                for (s in listPayStatuses) {
                    if (s.serverID == Settings.DELIVERY_PAY_STATUS_WITHOUT_PAY_SERVER_ID) {
                        currentPayStatusWithoutPay = s
                    }
                    if (s.serverID == Settings.DELIVERY_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID) {
                        currentPayStatusAfterSuccessPay = s
                    }
                }
                // Stops at the first doc status whose server ID matches, so with duplicate IDs the
                // earliest entry wins, which is the default when it matches.
                for (s in listDocStatuses) {
                    if (s.serverID == Settings.DELIVERY_DOC_STATUS_AFTER_FINISH_SERVER_ID) {
                        currentFinishDocStatus = s
                        break
                    }
                }
                return@withContext true
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext false
            }
        }
    }
}
