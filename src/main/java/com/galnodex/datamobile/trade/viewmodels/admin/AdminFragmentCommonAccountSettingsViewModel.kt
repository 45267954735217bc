/*
 * Backs an admin account settings screen: it mirrors several Settings values and the admin flag as
 * LiveData, turns row clicks into command strings, and loads the shop list. The mirrored values
 * are posted once at construction and again by refreshItems, so after Settings changes elsewhere,
 * refreshItems must be called for the screen to show them. The click handlers change no settings;
 * they only emit a command for the observer to carry out. loadShops is a suspend function that
 * moves the work to the IO dispatcher.
 */
package com.galnodex.datamobile.trade.viewmodels.admin

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.galnodex.datamobile.trade.App
import com.galnodex.datamobile.trade.R
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.Settings
import com.galnodex.datamobile.trade.common.objects.Shop
import com.galnodex.datamobile.trade.interactors.admin.AdminCommonAccountingSettingsInteractor
import com.galnodex.dmcashbox.helpers.SingleLiveEvent

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

class AdminFragmentCommonAccountSettingsViewModel : ViewModel(), CoroutineScope {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope or its other
     * children.
     */
    override val coroutineContext: CoroutineContext =
            Dispatchers.Main + SupervisorJob()

    private val interactor: AdminCommonAccountingSettingsInteractor =
            AdminCommonAccountingSettingsInteractor()

    var dialogManagerEvent: SingleLiveEvent<String> = SingleLiveEvent()

    /**
     * postValue delivers asynchronously, and the value is null when there is no current admin
     * user.
     */
    var isAdmin = MutableLiveData<Boolean>().apply { postValue(Core.getCurrentAdminUser()?.isAdmin) }
    /**
     * With no current shop, the screen shows the same fixed placeholder name that loadShops gives
     * its placeholder shop.
     */
    var settingsAccountingCurrentShop = MutableLiveData<String>().apply { postValue(Settings.CURRENT_SHOP?.name ?: "Нет") }
    var settingsAccountingCheckRests = MutableLiveData<Boolean>().apply { postValue(Settings.CHECK_RESTS) }
    var settingsAccountingSaleOnSale = MutableLiveData<Boolean>().apply { postValue(Settings.SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE) }
    var settingsAccountingSendUserDataToKKM = MutableLiveData<Boolean>().apply { postValue(Settings.SEND_USER_DATA_TO_KKM) }
    var settingsAccountingRequestUserDataOnCheckout = MutableLiveData<Boolean>().apply { postValue(Settings.REQUEST_USER_DATA_ON_CHECKOUT) }
    var textSaleOnSale = MutableLiveData<String>().apply {
        // Unlike the others this uses setValue, which LiveData only allows on the main thread, so
        // the view model must be built there.
        value = App.getContext().resources.getString(R.string.res_settings_sale_on_art_sale_title) + "\n" +
                App.getContext().resources.getString(R.string.res_settings_sale_on_art_sale_subtitle)
    }

    /**
     * Empty until loadShops succeeds; afterwards the first entry is the placeholder shop with
     * serverID -1.
     */
    internal var shops: List<Shop> = listOf<Shop>()

    /**
     * Re-posts every Settings-backed value; isAdmin and textSaleOnSale are not refreshed here.
     */
    fun refreshItems() {
        settingsAccountingCurrentShop.postValue(Settings.CURRENT_SHOP?.name ?: "Нет")
        settingsAccountingCheckRests.postValue(Settings.CHECK_RESTS)
        settingsAccountingSaleOnSale.postValue(Settings.SELLER_USE_SALE_BUYER_CARD_ON_ART_SALE)
        settingsAccountingSendUserDataToKKM.postValue(Settings.SEND_USER_DATA_TO_KKM)
        settingsAccountingRequestUserDataOnCheckout.postValue(Settings.REQUEST_USER_DATA_ON_CHECKOUT)
    }

    /**
     * Each click handler posts a fixed command string that the observer must match exactly.
     */
    fun onSelectedShopClick() = dialogManagerEvent.postValue("DIALOG_SELECTED_SHOPS")

    fun onCheckRestsClick() = dialogManagerEvent.postValue("SWITCH_CHECK_RESTS")

    fun onSaleOnSaleClick() = dialogManagerEvent.postValue("SWITCH_SALE_ON_SALE")

    fun onSendUserDataToKKMClick() = dialogManagerEvent.postValue("SWITCH_SEND_USER_DATA_TO_KKM")

    fun onRequestUserDataOnCheckoutClick() = dialogManagerEvent.postValue("SWITCH_REQUEST_USER_DATA_ON_CHECKOUT")


    internal suspend fun loadShops() {
        withContext(Dispatchers.IO) {
            try {
                // Both filter arguments are null; the returned list must be mutable because the
                // placeholder is inserted into it.
                val loadedShops = interactor.getShops(null, null)
                val undefined = Shop()
                undefined.name = "Нет"
                undefined.serverID = -1
                // The placeholder goes first, so three loaded shops yield four entries with the
                // placeholder at index 0.
                loadedShops.add(0, undefined)
                shops = loadedShops
            } catch (e: Exception) {
                // On failure the exception is only printed and shops keeps its previous value.
                e.printStackTrace()
            }
        }
    }

}
