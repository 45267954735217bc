/*
 * Backs an admin screen of seller settings with LiveData values shown as text or switches, plus a
 * one-shot event that names the dialog or switch the user touched. getData loads the pay and
 * document status lists through the interactor on the IO dispatcher, puts a default entry at the
 * front of each, and picks the current statuses whose server IDs match those stored in Settings.
 * refreshItems then reposts every value from those picks and from Settings, so it must run after
 * getData for the loaded statuses to appear. The values posted at construction read the picks
 * while they are still null, so the status fields start as "Нет".
 */
package com.galnodex.datamobile.trade.viewmodels.admin

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.objects.DocStatus
import com.galnodex.datamobile.trade.common.objects.PayStatus
import com.galnodex.datamobile.trade.interactors.admin.AdminSellerSettingsInteractor
import com.galnodex.dmcashbox.helpers.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class AdminFragmentSellerSettingsViewModel : ViewModel(), CoroutineScope {

    /**
     * Coroutines launched in this scope run on IO, and the SupervisorJob keeps one failed child
     * from cancelling its siblings.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + SupervisorJob()
    private val interactor = AdminSellerSettingsInteractor()

    internal var isCoroutineCanceled = false
    /**
     * These picks stay null until getData finds a status whose serverID equals the stored setting,
     * and they display as "Нет" while null.
     */
    internal var currentPayStatusWithoutPay: PayStatus? = null
    internal var currentFinishDocStatus: DocStatus? = null
    internal var currentPayStatusAfterSuccessPay: PayStatus? = null

    /**
     * Carries one fixed key string per user action, and the observer decides which dialog to open
     * or how to handle the switch.
     */
    var dialogManagerEvent = SingleLiveEvent<String>()
    /**
     * getData fills both lists with the default entry first, followed by the server items.
     */
    internal var listPayStatuses = ArrayList<PayStatus>()
    internal var listDocStatuses = ArrayList<DocStatus>()

    /**
     * postValue delivers on the main thread later, and the value is null when there is no current
     * admin user.
     */
    var isAdmin: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply {
        postValue(Core.currentAdminUser?.isAdmin())
    }
    var settingsSellerChangeDocStatus = MutableLiveData<String>().apply {
        // Property initializers run in order and currentFinishDocStatus was just set to null, so
        // this always posts "Нет".
        postValue(currentFinishDocStatus?.value ?: "Нет")
    }
    var settingsSellerUsePayments = MutableLiveData<Boolean>().apply {
        postValue(Settings.SELLER_NEED_PAYMENT)
    }
    var settingsSellerChangePayStatusAfterSuccessPay = MutableLiveData<String>().apply {
        postValue(currentPayStatusAfterSuccessPay?.value ?: "Нет")
    }
    var settingsSellerPayStatusWithoutPay = MutableLiveData<String>().apply {
        postValue(currentPayStatusWithoutPay?.value ?: "Нет")
    }

    /**
     * Converts the stored default pay type to a seller TypePay and shows its localized title.
     */
    var settingsSellerTypePayDefault = MutableLiveData<String>().apply {
        postValue(
            DMEnums.TypePay
            .toTypeSeller(Settings.ORDER_TYPE_PAY_DEFAULT)
            .toTitleString(Core.context)
        )
    }

    var settingsSellerTypeCreateDocWithFiscalTags = MutableLiveData<String>().apply {
        postValue(
            Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS.toTitleString(Core.context)
        )
    }

    var settingsAccountingRequestCommentOnCheckout = MutableLiveData<Boolean>().apply {
        postValue(Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT)
    }

    var settingsAcceptMarkedArtWithoutKM = MutableLiveData<Boolean>().apply {
        postValue(Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM)
    }

    /**
     * Reposts every displayed value from the current picks and Settings, so call it after getData
     * or after a setting has been changed.
     */
    internal fun refreshItems() {
        settingsSellerChangeDocStatus.postValue(currentFinishDocStatus?.value ?: "Нет")
        settingsSellerUsePayments.postValue(Settings.SELLER_NEED_PAYMENT)
        settingsSellerChangePayStatusAfterSuccessPay.postValue(
            currentPayStatusAfterSuccessPay?.value ?: "Нет"
        )
        settingsSellerPayStatusWithoutPay.postValue(
            currentPayStatusWithoutPay?.value ?: "Нет"
        )

        settingsSellerTypePayDefault.postValue(
            DMEnums.TypePay
            .toTypeSeller(Settings.ORDER_TYPE_PAY_DEFAULT)
            .toTitleString(Core.context)
        )

        settingsSellerTypeCreateDocWithFiscalTags.postValue(
            Settings.TYPE_CREATE_ORDER_WITH_FISCAL_TAGS.toTitleString(Core.context)
        )

        settingsAccountingRequestCommentOnCheckout.postValue(
            Settings.ORDER_REQUEST_COMMENT_ON_CHECKOUT
        )

        settingsAcceptMarkedArtWithoutKM.postValue(
            Settings.ORDER_ACCEPT_MARKED_ART_WITHOUT_KM
        )

    }

    fun onSellerChangeDocStatusClick() {
        dialogManagerEvent.postValue("DIALOG_SELECT_ORDER_STATUS")
    }

    fun onSellerChangePayStatusAfterSuccessPayClick() {
        dialogManagerEvent.postValue("DIALOG_SELECT_PAY_STATUS_AFTER_SUCCESS_PAY")
    }

    fun onSellerPayStatusWithoutPayClick() {
        dialogManagerEvent.postValue("DIALOG_SELECT_PAY_STATUS_WITHOUT_PAY")
    }

    fun onSellerTypePayDefaultClick() {
        dialogManagerEvent.postValue("DIALOG_SELECT_TYPE_PAY")
    }

    fun onSellerTypeCreateDocWithFiscalTagsClick() {
        dialogManagerEvent.postValue("DIALOG_SELECT_TYPE_CREATE_DOC")
    }

    fun onSellerUsePaymentsChanged() {
        dialogManagerEvent.postValue("SWITCH_USE_PAYMENTS")
    }

    fun onAccountingRequestCommentOnCheckoutChanged() {
        dialogManagerEvent.postValue("SWITCH_ACCOUNTING_REQUEST_COMMENT_ON_CHECKOUT")
    }

    fun onAcceptMarkedArtWithoutKMChanged() {
        dialogManagerEvent.postValue("SWITCH_ACCEPT_MARKED_ART_WITHOUT_KM")
    }

    /**
     * Both lists are fetched before anything is cleared, so if either fetch throws, the old lists
     * and picks stay as they were and the result is false.
     */
    internal suspend fun getData(): Boolean = withContext(Dispatchers.IO) {
        try {
            val listPayStatuses = interactor.getPayStatusList()
            val listDocStatuses = interactor.getDocStatusList()

            this@AdminFragmentSellerSettingsViewModel.listPayStatuses.clear()
            this@AdminFragmentSellerSettingsViewModel.listDocStatuses.clear()

            // The default entry is matched as well, so a stored ID equal to the default's serverID
            // selects the default.
            this@AdminFragmentSellerSettingsViewModel.listPayStatuses.add(PayStatus.CREATOR.getDefaultPayStatus())
            this@AdminFragmentSellerSettingsViewModel.listPayStatuses.addAll(listPayStatuses)
            this@AdminFragmentSellerSettingsViewModel.listDocStatuses.add(DocStatus.CREATOR.getDefaultDocStatus())
            this@AdminFragmentSellerSettingsViewModel.listDocStatuses.addAll(listDocStatuses)
            // There is no break here, so with duplicate serverIDs the last match wins, and a
            // stored ID with no match leaves the earlier pick in place instead of resetting it to
            // null.
            for (item in this@AdminFragmentSellerSettingsViewModel.listPayStatuses) {
                if (item.serverID == Settings.SELLER_PAY_STATUS_WITHOUT_PAY_SERVER_ID) {
                    currentPayStatusWithoutPay = item
                }
                if (item.serverID == Settings.SELLER_PAY_STATUS_AFTER_SUCCESS_PAY_SERVER_ID) {
                    currentPayStatusAfterSuccessPay = item
                }
            }
            for (item in this@AdminFragmentSellerSettingsViewModel.listDocStatuses) {
                if (item.serverID == Settings.SELLER_DOC_STATUS_AFTER_FINISH_SERVER_ID) {
                    currentFinishDocStatus = item
                    // Unlike the pay loop, the first matching document status wins.
                    break
                }
            }
            return@withContext true
        } catch (ex: Exception) {
            ex.printStackTrace()
            return@withContext false
        }
    }

}
